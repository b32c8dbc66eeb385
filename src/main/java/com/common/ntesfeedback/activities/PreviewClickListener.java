/*
 * Preview button handler on the picker. With nothing picked it shows a toast. Otherwise it opens a
 * loading dialog and starts AllImageActivity.loadImages.
 */
package com.common.ntesfeedback.activities;

import android.view.View;
import android.widget.Toast;

import com.common.ntesfeedback.R;
import com.common.ntesfeedback.sendpicture.BitmapUtils;
import com.common.ntesfeedback.sendpicture.LoadingDialog;

/**
 * Preview loads the picked pictures off the main thread; AllImageHandler then shows them.
 */
class PreviewClickListener implements View.OnClickListener {
	final AllImageActivity activity;

	PreviewClickListener(AllImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// An empty pick list starts no load and shows no dialog.
		if (BitmapUtils.paths.size() <= 0) {
			Toast.makeText(activity, R.string.choose_one_pic, Toast.LENGTH_SHORT).show();
		} else {
			// A new dialog each time, stored on the activity so it can be reached once loading
			// ends.
			activity.loadingDialog = new LoadingDialog(activity);
			activity.loadingDialog.show();
			activity.loadImages();
		}
	}
}
