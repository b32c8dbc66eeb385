/*
 * Lets the preview popup's send action confirm the image picker's selection, reaching the activity
 * through the handler.
 */
package com.common.ntesfeedback.activities;

import com.common.ntesfeedback.sendpicture.SendListener;

class AllImagePreviewListener implements SendListener {
	final AllImageHandler handler;
	
	AllImagePreviewListener(AllImageHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onSend() {
		handler.activity.confirmSelection();
	}

}
