/*
 * Handles taps on a user row's picture area, checking in this order: a picture message whose file
 * is missing shows a not-found toast; otherwise a failed send (status 1) is passed to the item
 * listener for retry; otherwise the picture popup opens.
 */
package plugin.feedback;

import android.view.View;
import android.widget.Toast;

import com.common.ntesfeedback.document.FeedbackMessage;

class MessageClickListener implements View.OnClickListener {

	final FeedbackAdapter adapter;
	final FeedbackMessage message;

	MessageClickListener(FeedbackAdapter adapter, FeedbackMessage message) {
		this.adapter = adapter;
		this.message = message;
	}

	@Override
	public void onClick(View v) {
		LogUtil.d("setOnClickListener", "SendStatus:" + message.getSendStatus());
		if (message.isSendPic() && !adapter.fileExists(message.getImageUrl())) {
			Toast.makeText(adapter.context, "未找到图片", Toast.LENGTH_SHORT)
					.show();
		}

		else if (message.getSendStatus() == 1) {
			adapter.itemClickListener.onRetry(message);

		} else {
			adapter.showImagePopup(message, v);
		}

	}
}
