/*
 * Queries the media store's external images for the file path column, sorted by DATE_ADDED newest
 * first, and returns the first row's path. The cursor is closed in finally, so it is released even
 * when reading throws.
 */
package com.common.ntesfeedback.sendpicture;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Images.Media;

/**
 * Finds the picture added to the device last, offered by the chat's picture button.
 */
public class LastImageFinder {

	/**
	 * The file path of the newest picture, or null when there is none.
	 */
	public static String getLastImagePath(Context context) {
		Cursor cursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
				new String[] { Media.DATA }, null, null, Media.DATE_ADDED + " DESC");
		// A null cursor from the resolver is treated the same as an empty result.
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
