/*
 * Redraws the whole chat list once a picture load delivers a bitmap; progress reports are ignored.
 */
package plugin.feedback;

import android.graphics.Bitmap;

import com.common.ntesfeedback.image_loader.ImageLoadCallback;

class PictureLoadCallback implements ImageLoadCallback {

	final FeedbackAdapter adapter;

	PictureLoadCallback(FeedbackAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onProgress(int progress) {

	}

	@Override
	public void onLoaded(Bitmap bitmap) {
		// The redrawn row finds the stored file. A failed download must not redraw, or the row
		// would start the download again.
		if (bitmap != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
