/*
 * Forwards taps on a view to AllImageActivity.confirmSelection, so a tap confirms the currently
 * picked images.
 */
package com.common.ntesfeedback.activities;

import android.view.View;

class AllImageClickListener 
	implements View.OnClickListener {
	final AllImageActivity activity;
	
	AllImageClickListener(AllImageActivity allImageActivity) {
		activity = allImageActivity;
	}

	@Override
	public void onClick(View v) {
		activity.confirmSelection();
	}
}
