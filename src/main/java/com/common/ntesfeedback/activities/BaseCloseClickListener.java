/*
 * Close-button listener that dismisses the activity's popup window only if one exists and is
 * showing, then always finishes the activity.
 */
package com.common.ntesfeedback.activities;

import android.view.View;

class BaseCloseClickListener 
	implements View.OnClickListener {
	final BaseActivity activity;
	
	BaseCloseClickListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if ((activity.popupWindow != null)
				&& (activity.popupWindow.isShowing())) {
			activity.popupWindow.dismiss();
		}
		activity.finish();

	}
}
