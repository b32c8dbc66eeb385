/*
 * Callback through which LoadBitmapTask returns a decoded bitmap; the bitmap is null when both
 * decodes failed.
 */
package com.common.ntesfeedback.sendpicture;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface BitmapCallback {
	/**
	 * Runs on the main thread. params[0] is the path the view was tagged with.
	 */
	void onBitmapLoaded(ImageView view, Bitmap bmp, Object... params);
}
