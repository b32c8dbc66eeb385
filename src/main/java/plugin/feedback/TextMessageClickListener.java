/*
 * Passes a tapped text row's message to the adapter's itemClickListener.onRetry, gated on that
 * message's send status.
 */
package plugin.feedback;

import android.view.View;

import com.common.ntesfeedback.document.FeedbackMessage;

class TextMessageClickListener implements View.OnClickListener {

	final FeedbackAdapter adapter;
	final FeedbackMessage message;

	TextMessageClickListener(FeedbackAdapter adapter, FeedbackMessage message) {
		this.adapter = adapter;
		this.message = message;
	}

	@Override
	public void onClick(View v) {
		// Only a failed send (status 1) is resent.
		if (message.getSendStatus() == 1) {
			adapter.itemClickListener.onRetry(message);
		}
	}
}
