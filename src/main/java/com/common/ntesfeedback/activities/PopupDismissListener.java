/*
 * Click handler for the full-screen picture that dismisses the PopupWindow it was built with.
 */
package com.common.ntesfeedback.activities;

import android.view.View;
import android.widget.PopupWindow;

/**
 * A tap on the full-screen picture closes it.
 */
class PopupDismissListener implements View.OnClickListener {
	final ServiceActivity activity;
	/**
	 * The popup this listener closes is fixed at construction, so each popup needs its own
	 * listener.
	 */
	final PopupWindow popup;

	PopupDismissListener(ServiceActivity activity, PopupWindow popup) {
		this.activity = activity;
		this.popup = popup;
	}

	@Override
	public void onClick(View v) {
		popup.dismiss();
	}
}
