/*
 * Rounds a bitmap's corners by drawing a rounded rectangle into a new ARGB_8888 bitmap, then
 * drawing the source over it in SRC_IN mode. The source is left unchanged. For a 100x100 bitmap,
 * radius 50 gives a circle and radius 0 gives a plain copy.
 */
package plugin.feedback;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class ImageUtil {

	/**
	 * A copy of the bitmap with corners of the given radius; half the width of a square bitmap
	 * gives a circle.
	 */
	public static Bitmap toRoundBitmap(int radius, Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// ARGB_8888 gives the output an alpha channel, so the cut-off corners stay transparent.
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, width, height);
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// Keeps the bitmap's pixels only where the rounded shape was drawn.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
