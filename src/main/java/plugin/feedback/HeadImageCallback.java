/*
 * Receives the loaded avatar for a user row and shows it through ImageUtil.toRoundBitmap with half
 * the bitmap's width as the first argument. A null or recycled bitmap shows the default head icon,
 * and progress is ignored.
 */
package plugin.feedback;

import android.graphics.Bitmap;

import com.common.ntesfeedback.R;
import com.common.ntesfeedback.image_loader.ImageLoadCallback;

class HeadImageCallback implements ImageLoadCallback {

	final FeedbackAdapter adapter;
	final ViewHolder holder;

	HeadImageCallback(FeedbackAdapter adapter, ViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public void onProgress(int progress) {

	}

	@Override
	public void onLoaded(Bitmap result) {
		if (result != null && !result.isRecycled()) {
			holder.headImg.setImageBitmap(ImageUtil.toRoundBitmap(result.getWidth() / 2, result));
			holder.headImg.invalidate();
		} else {
			holder.headImg.setImageResource(R.drawable.icon_head_default);
		}
	}
}
