/*
 * Runs on its own thread. It decodes the thumbnail or the original picture through the cache's
 * decodeFile and stores the result in the cache under cachePath. It then posts the callback to the
 * cache's handler, so the view is touched only on that handler's thread. The callback gets the
 * view it was started for and imagePath, so it can compare the path with the view's current tag.
 */
package com.common.ntesfeedback.sendpicture;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.IOException;

import plugin.feedback.FeedbackLog;

/**
 * Decodes one picture for BitmapCache.display off the main thread and hands it back on the
 * cache's handler.
 */
class LoadBitmapTask extends Thread {
	final BitmapCache cache;
	final boolean isThumbnail;
	final String thumbnailPath;
	final String imagePath;
	final String cachePath;
	final BitmapCallback callback;
	final ImageView view;

	LoadBitmapTask(BitmapCache cache, boolean isThumbnail, String thumbnailPath, String imagePath,
			String cachePath, BitmapCallback callback, ImageView view) {
		this.cache = cache;
		this.isThumbnail = isThumbnail;
		this.thumbnailPath = thumbnailPath;
		this.imagePath = imagePath;
		this.cachePath = cachePath;
		this.callback = callback;
		this.view = view;
	}

	@Override
	public void run() {
		Bitmap bmp = null;
		// A thumbnail that is missing or unreadable falls back to the original picture.
		if (isThumbnail) {
			bmp = decode(thumbnailPath);
		}
		if (bmp == null) {
			bmp = decode(imagePath);
		}
		// bmp is still null here when both decodes failed, and cacheBitmap receives it as it is;
		// caching happens on this thread, before the post.
		cache.cacheBitmap(cachePath, bmp);

		// The anonymous Runnable can capture only a final variable, so the result is copied into
		// one.
		final Bitmap result = bmp;
		cache.handler.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					// imagePath is what the adapters tag the view with.
					callback.onBitmapLoaded(view, result, imagePath);
				}
			}
		});
	}

	private Bitmap decode(String file) {
		// display allows imagePath to be empty when a thumbnail is given.
		if (TextUtils.isEmpty(file)) {
			return null;
		}
		try {
			return cache.decodeFile(file);
		} catch (IOException e) {
			// An unreadable file is logged and handled like a missing one, so a failed thumbnail
			// falls through to the original picture.
			FeedbackLog.warn(cache.logTag, "cannot read " + file);
			return null;
		}
	}
}
