/*
 * Small file helpers: text written as UTF-8 into the app's files folder through FeedbackCore's
 * context, and bitmaps decoded from a path.
 */
package com.common.ntesfeedback.image_loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import plugin.feedback.FeedbackCore;

public class FileStorage {

    /**
     * Writes the text to file name in the app's files folder, after what is there when append is set.
     */
    public static void saveText(String text, String name, boolean append) {
        // The name is resolved inside getFilesDir, so FeedbackCore must already hold a context.
        File file = new File(FeedbackCore.getInstance().getContext().getFilesDir(), name);
        // With append false the file is truncated first; with true the bytes go after the existing
        // ones.
        try (FileOutputStream out = new FileOutputStream(file, append)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // Write errors are only printed, and the caller gets no sign of them.
            e.printStackTrace();
        }
    }

    /**
     * Null when the file is absent or cannot be decoded.
     */
    public static Bitmap loadBitmap(String path) {
        // Checked first: not every BitmapFactory (Robolectric's legacy one) answers null for a
        // missing file.
        if (!new File(path).isFile()) {
            return null;
        }
        // decodeFile also returns null when the file is not an image.
        return BitmapFactory.decodeFile(path);
    }
}
