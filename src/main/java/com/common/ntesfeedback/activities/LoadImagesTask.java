/*
 * Background job that rebuilds BitmapUtils.bitmaps from BitmapUtils.paths, then signals
 * AllImageActivity's handler with message 1.
 */
package com.common.ntesfeedback.activities;

import com.common.ntesfeedback.sendpicture.BitmapUtils;

/**
 * Decodes the picked pictures for the preview, in pick order. A picture whose file is gone
 * stays as null, which the preview shows as deleted.
 */
class LoadImagesTask implements Runnable {
	final AllImageActivity activity;

	LoadImagesTask(AllImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Cleared first so the two lists line up index for index: the path at position i has its
		// bitmap, or null, at i.
		BitmapUtils.bitmaps.clear();
		for (int i = 0; i < BitmapUtils.paths.size(); i++) {
			BitmapUtils.bitmaps.add(BitmapUtils.loadScaledBitmap(BitmapUtils.paths.get(i)));
		}
		// Message 1 tells the handler on the activity's thread that every picture has been tried.
		activity.handler.sendEmptyMessage(1);
	}
}
