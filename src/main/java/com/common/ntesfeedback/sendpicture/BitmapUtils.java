/*
 * Static helpers that shrink images by power-of-two factors so neither side exceeds 1000 pixels,
 * plus static lists holding the currently selected bitmaps and paths, which other classes read and
 * change.
 */
package com.common.ntesfeedback.sendpicture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述:图片处理工具类
 */

public class BitmapUtils {
	public static int count = 0;
	public static boolean isPreview = true;

	/** current selected photos */
	public static List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	/**
	 * Paths of selected pictures: the album scan marks matching items as selected, and
	 * removeMissingSelected prunes files that no longer exist.
	 */
	public static List<String> paths = new ArrayList<String>();

	public static Bitmap loadScaledBitmap(String path) {
		if (path != null) {
			try {
				BufferedInputStream is1 = new BufferedInputStream(
						new FileInputStream(new File(path)));
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;
				// The bounds-only pass reads the size without pixels, but it uses up the stream,
				// so a second stream is opened for the real decode.
				BitmapFactory.decodeStream(is1, null, o);
				is1.close();

				// choose sample size depending on image size
				int scale = 0;
				// Example: a 4000x3000 file gives scale 2, so inSampleSize is 4 and the result is
				// about 1000x750 pixels.
				int REQUIRED_SIZE = 1000;
				while (o.outWidth >> scale > REQUIRED_SIZE
						|| o.outHeight >> scale > REQUIRED_SIZE) {
					scale++;
				}

				// decode image with sample size
				BufferedInputStream is2 = new BufferedInputStream(
						new FileInputStream(new File(path)));
				o.inSampleSize = (int) Math.pow(2, scale);
				o.inJustDecodeBounds = false;
				Bitmap bitmap = BitmapFactory.decodeStream(is2, null, o);
				is2.close();

				return bitmap;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached for a null path or after a caught file error.
		return null;
	}

	/**
	 * The bitmap must not be null; it comes back scaled by 1/scale with filtering, e.g. 2500x1200
	 * gives scale 4 and becomes 625x300.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap) {
		int scale = 0;
		int REQUIRED_SIZE = 1000;
		while (bitmap.getWidth() >> scale > REQUIRED_SIZE
				|| bitmap.getHeight() >> scale > REQUIRED_SIZE) {
			scale++;
		}

		scale = (int) Math.pow(2, scale);
		Matrix matrix = new Matrix();
		matrix.postScale((float) 1 / scale, (float) 1 / scale);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}
}
