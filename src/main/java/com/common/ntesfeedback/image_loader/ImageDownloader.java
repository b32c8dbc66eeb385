/*
 * Downloads an image once for each URL in flight. The first download call for a URL records its
 * callback and starts a background fetch, and later calls for that URL only join the callback
 * list. When the fetch ends, the list is taken out under the lock on the main thread and every
 * callback gets the same bitmap, null on failure. A good image's bytes are written to
 * FeedbackUtil.toFilePath(url), where ImageLoader looks first.
 */
package com.common.ntesfeedback.image_loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import plugin.feedback.FeedbackUtil;
import plugin.feedback.FileUtil;
import plugin.feedback.HttpRequest;
import plugin.feedback.NetworkClient;
import plugin.feedback.TaskExecutor;

/**
 * Fetches an image in the background, keeps it at FeedbackUtil.toFilePath(url) and hands the
 * bitmap to the callback on the main thread.
 */
public class ImageDownloader {

    // Callbacks waiting for each URL being fetched, so a URL is fetched once however often it is
    // asked for meanwhile.
    private static final Map<String, List<ImageLoadCallback>> pending =
            new HashMap<String, List<ImageLoadCallback>>();

    /**
     * Each instance serves one URL; pending is shared by all instances.
     */
    private final String url;

    public ImageDownloader(String url) {
        this.url = url;
    }

    public void download(ImageLoadCallback callback) {
        // The check and the put happen under one lock, so two threads asking for a new URL start
        // only one fetch.
        synchronized (pending) {
            List<ImageLoadCallback> callbacks = pending.get(url);
            if (callbacks != null) {
                callbacks.add(callback);
                return;
            }
            callbacks = new ArrayList<ImageLoadCallback>();
            callbacks.add(callback);
            pending.put(url, callbacks);
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = fetch();
                // Posted to the main looper so callbacks run on the UI thread, as
                // ImageLoadCallback states.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        List<ImageLoadCallback> callbacks;
                        synchronized (pending) {
                            // The entry is removed before calling back, so a download asked for
                            // during the callbacks starts a new fetch rather than joining a
                            // finished one.
                            callbacks = pending.remove(url);
                        }
                        // Never null here, since only this runnable removes a URL's entry and
                        // there is one runnable per entry.
                        for (ImageLoadCallback callback : callbacks) {
                            callback.onLoaded(bitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap fetch() {
        try {
            HttpRequest request = new HttpRequest();
            request.setSubject(url);
            request.setNetDiagnoseAllowed(false);
            InputStream in = NetworkClient.getInstance().openStream(request);
            byte[] bytes;
            try {
                // The whole body is read into memory before decoding, and the stream is closed
                // even when reading throws.
                bytes = FileUtil.readAll(in);
            } finally {
                in.close();
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // Only bytes that decode are kept on disk, so a failed or non-image response is never
            // cached.
            if (bitmap != null) {
                FileUtil.writeFile(bytes, FeedbackUtil.toFilePath(url));
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
