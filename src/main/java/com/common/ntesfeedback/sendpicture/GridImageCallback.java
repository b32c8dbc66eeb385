/*
 * Applies a finished grid-cell load only if the path it was loaded for equals the path currently
 * tagged on the cell's view, because grid cells are reused for other items; mismatches and null
 * results are logged.
 */
package com.common.ntesfeedback.sendpicture;

import android.graphics.Bitmap;
import android.widget.ImageView;

import plugin.feedback.FeedbackLog;

class GridImageCallback implements BitmapCallback {

	final ImageGridAdapter adapter;
	GridImageCallback(ImageGridAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onBitmapLoaded(final ImageView view, final Bitmap bmp, Object... params) {
		if (view != null && bmp != null) {
			String oriPath = (String) params[0];
			if(oriPath != null && oriPath.equals(view.getTag())) {
				view.setImageBitmap(bmp);// 显示对应的图片
			} else {
				FeedbackLog.warn(adapter.logTag, "callback, bmp not match");
			}
		} else {
			FeedbackLog.warn(adapter.logTag, "callback, bmp null");
		}
	}
}
