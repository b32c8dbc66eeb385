/*
 * Answers queries to the provider registered under authority "media". add() writes a small PNG
 * into the files dir and records a row. query() turns the recorded rows into a MatrixCursor with
 * exactly the requested columns, newest first when the sort order ends in " DESC". Both lists are
 * static and outlive a test, so PictureTest clears them in setUp. cursors keeps every cursor
 * handed out, so a test can check afterwards that all were closed.
 */
package com.common.ntesfeedback;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the device's picture store (MediaStore, authority "media"): its images and
 * thumbnails queries answer from {@link #pictures}, with the columns asked for.
 */
public class MediaStoreStandIn extends ContentProvider {

    /** {id, path, album, date added}, in the order added. */
    public static final List<Object[]> pictures = new ArrayList<>();

    /** Every cursor handed out, so a test can see that each was closed. */
    public static final List<Cursor> cursors = new ArrayList<>();

    /** A small PNG whose blue channel is id, so a shown pixel tells which picture it is. */
    public static byte[] png(int id) {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Color.rgb puts id in the blue byte, so only ids from 0 to 255 can be read back intact by
        // masking with 0xFF.
        bitmap.eraseColor(Color.rgb(0, 0, id));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the pixel survives compress and decode exactly; the quality argument
        // of 100 does not affect PNG output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Writes picture id into the app's files dir and stores it in album, added at time id. */
    public static String add(int id, String album) throws IOException {
        File file = new File(Harness.app().getFilesDir(), "pic" + id + ".png");
        Files.write(file.toPath(), png(id));
        // The date added equals the id, so a DESC sort puts higher ids first.
        pictures.add(new Object[] {id, file.getPath(), album, id});
        return file.getPath();
    }

    @Override
    public Cursor query(Uri uri, String[] columns, String selection, String[] args, String sortOrder) {
        // Sorting a copy leaves pictures in the order added; selection and args are not applied,
        // so every query gets every picture.
        List<Object[]> rows = new ArrayList<>(pictures);
        if (sortOrder != null && sortOrder.endsWith(" DESC")) {
            // The comparison subtracts the dates, so pictures added as ids 1, 2, 3 come out as 3,
            // 2, 1; any other sort order keeps the order added.
            rows.sort((a, b) -> (Integer) b[3] - (Integer) a[3]);
        }
        // columns must be non-null: it sizes the cursor and drives the per-row loop below.
        MatrixCursor cursor = new MatrixCursor(columns);
        cursors.add(cursor);
        for (Object[] p : rows) {
            MatrixCursor.RowBuilder row = cursor.newRow();
            for (String column : columns) {
                switch (column) {
                    // The thumbnails' image_id and the images' _id both give the picture id, so
                    // each thumbnail row matches its image row.
                    case "_id":
                    case "image_id":
                        row.add(p[0]);
                        break;
                    case "_data":
                        row.add(p[1]);
                        break;
                    case "bucket_id":
                    // Both album columns hold the same album string, so albums are told apart by
                    // name alone.
                    case "bucket_display_name":
                        row.add(p[2]);
                        break;
                    case "date_added":
                        row.add(p[3]);
                        break;
                    default:
                        // Any column not listed gets null in every row.
                        row.add(null);
                }
            }
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        // Returning true reports the provider as loaded; the write methods below change nothing
        // and report no rows.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
