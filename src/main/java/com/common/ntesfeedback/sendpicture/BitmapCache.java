package com.common.ntesfeedback.sendpicture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;

import plugin.feedback.FeedbackLog;

/**
 * 功能描述:图片异步加载(包括图片的缓存显示和缓存)
 */
public class BitmapCache extends Activity {

	/**
	 * Shared by display and the loader thread, so cache hits and loads log under the same name.
	 */
	public final String logTag = getClass().getSimpleName();

	/**
	 * Keyed by the path that was actually loaded. An entry can outlive its bitmap once the GC
	 * clears the soft reference, so a present key does not guarantee a hit.
	 */
	private HashMap<String, SoftReference<Bitmap>> softCache = new HashMap<String, SoftReference<Bitmap>>();
	public Handler handler = new Handler();


	/**
	 * 功能描述: 将 bitmap 缓存到内存中
	 * 
	 * 软引用：当一个对象只有软引用存在时，system GC不一定会回收该对象。JVM会确保在抛出OutOfMemory 异常之前，
	 * 清理软引用对象。该特性一般用在缓存。 使用软引用能够防止内存泄露。
	 */
	public void cacheBitmap(String path, Bitmap bitmap) {
		if (!TextUtils.isEmpty(path) && bitmap != null) {
			softCache.put(path, new SoftReference<Bitmap>(bitmap));
		}
	}

	/**
	 * 功能描述: 异步加载图片
	 * 
	 * @param view
	 *            图片所在的容器 ( 如: ImageView )
	 * @param thumbnailPath
	 *            优先使用的图片路径
	 * @param imagePath
	 *            thumbnailPath 为空时使用的图片路径
	 * @param callback
	 *            加载图片后的回调
	 * 
	 */

	public void display(ImageView view, String thumbnailPath, String imagePath,
			BitmapCallback callback) {

		// thumbnailPath is preferred. imagePath is used only when thumbnailPath is empty, and then
		// isThumbnail is false.
		if (!TextUtils.isEmpty(thumbnailPath) || !TextUtils.isEmpty(imagePath)) {
			String cachePath = thumbnailPath;
			boolean isThumbnail = true;
			if (!TextUtils.isEmpty(thumbnailPath)) {
				cachePath = thumbnailPath;
				isThumbnail = true;
			} else if (!TextUtils.isEmpty(imagePath)) {
				cachePath = imagePath;
				isThumbnail = false;
			} else {
				return;
			}

			// check cache
			if (softCache.containsKey(cachePath)) {
				SoftReference<Bitmap> ref = softCache.get(cachePath);
				Bitmap bitmap = ref.get();
				// A null here means the GC reclaimed the bitmap, so it falls through to a fresh
				// load.
				if (bitmap != null) {
					if (callback != null) {
						// cachePath goes as params[0]; callbacks compare it with the view's tag
						// before showing the bitmap.
						callback.onBitmapLoaded(view, bitmap, cachePath);
					}
					view.setImageBitmap(bitmap);
					return;
				}
			}

			// Clears the previous bitmap so a recycled view does not show another item's image
			// while loading.
			view.setImageBitmap(null);
			LoadBitmapTask task = new LoadBitmapTask(this, isThumbnail, thumbnailPath, imagePath,
					cachePath, callback, view);
			task.start();
			
		} else {
			FeedbackLog.warn(logTag, "no paths pass in");
			return;
		}
	}

	/**
	 * 功能描述: 对图片进行重新压缩
	 * 
	 * @param pathName
	 *            压缩图片的目录路径
	 * @return 处理后的图片，如果返回为null，则证明该文件已损坏
	 * @throws IOException
	 */

	public Bitmap decodeFile(String pathName) throws IOException {

		// decode image size
		BufferedInputStream is1 = new BufferedInputStream(new FileInputStream(
				new File(pathName)));
		BitmapFactory.Options o = new BitmapFactory.Options();
		// The first pass reads only the dimensions, without allocating pixels. The stream is
		// reopened below because this pass consumed it.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(is1, null, o);
		is1.close();

		// choose sample size depending on image size
		int scale = 0;
		int REQUIRED_SIZE = 256;
		// Finds the smallest shift that brings both sides to 256 or less. For example, 3000x2000
		// needs shift 4 (3000>>4=187), so inSampleSize is 16.
		while (o.outWidth >> scale > REQUIRED_SIZE
				|| o.outHeight >> scale > REQUIRED_SIZE) {
			scale++;
		}

		// decode image with sample size
		BufferedInputStream is2 = new BufferedInputStream(new FileInputStream(
				new File(pathName)));
		o.inSampleSize = (int) Math.pow(2, scale);
		o.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeStream(is2, null, o);
		is2.close();

		return bitmap;
	}

}
