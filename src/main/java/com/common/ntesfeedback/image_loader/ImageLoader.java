/*
 * Entry point for images by URL. An empty URL gives null at once, and a decodable kept file is
 * returned at once. Otherwise ImageDownloader fetches the image.
 */
package com.common.ntesfeedback.image_loader;

import android.graphics.Bitmap;

import plugin.feedback.FeedbackUtil;

public class ImageLoader {

    /**
     * Calls back at once with the kept copy of url, else downloads it.
     */
    public static void load(String url, ImageLoadCallback callback) {
        // A user without an avatar has no URL: the callback shows its default.
        if (FeedbackUtil.isEmpty(url)) {
            callback.onLoaded(null);
            return;
        }
        // On this path onLoaded runs on the calling thread; only the download path goes through
        // the main looper.
        Bitmap bitmap = FileStorage.loadBitmap(FeedbackUtil.toFilePath(url));
        if (bitmap != null) {
            callback.onLoaded(bitmap);
        } else {
            new ImageDownloader(url).download(callback);
        }
    }
}
