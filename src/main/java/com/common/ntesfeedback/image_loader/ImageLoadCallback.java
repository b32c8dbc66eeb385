/*
 * Receives a requested image from ImageLoader or ImageDownloader, with onProgress for progress
 * reports.
 */
package com.common.ntesfeedback.image_loader;

import android.graphics.Bitmap;

public interface ImageLoadCallback {
    void onProgress(int progress);

    /**
     * Called on the main thread; the bitmap is null when the image could not be had.
     */
    void onLoaded(Bitmap bitmap);
}
