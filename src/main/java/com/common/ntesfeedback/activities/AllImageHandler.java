/*
 * Runs on the looper of the thread that creates it and handles two message codes from the image
 * picker. Code 0 shows a toast saying at most 9 pictures may be picked. Code 1 closes the loading
 * dialog and builds the preview popup over the grid.
 */
package com.common.ntesfeedback.activities;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.common.ntesfeedback.R;
import com.common.ntesfeedback.sendpicture.PreviewPopup;

import plugin.feedback.ToastUtil;

class AllImageHandler extends Handler {
	final AllImageActivity activity;
	
	AllImageHandler(AllImageActivity allImageActivity) {
		super();
		activity = allImageActivity;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		default:
			break;
		case 0:
			ToastUtil.showMessage(activity, "最多选择9张图片");
			break;
		case 1:
			activity.loadingDialog.dismiss();
			View view = View.inflate(activity, R.layout.activity_image_preview,
					null);
			activity.previewPopup = new PreviewPopup(activity, activity.gridView, view, new AllImagePreviewListener(
					this));
		}
		super.handleMessage(message);
	}

}
