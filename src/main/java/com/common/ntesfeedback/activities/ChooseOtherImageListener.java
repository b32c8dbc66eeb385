/*
 * Dialog button handler that hands off to ServiceActivity.openAllImages.
 */
package com.common.ntesfeedback.activities;

import android.content.DialogInterface;

/**
 * The last-image dialog's other button opens the full picker.
 */
class ChooseOtherImageListener implements DialogInterface.OnClickListener {
	final ServiceActivity activity;

	ChooseOtherImageListener(ServiceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The button index is not checked, so any button this is set on opens the picker.
		activity.openAllImages();
	}
}
