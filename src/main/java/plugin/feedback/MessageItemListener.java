/*
 * Callbacks for a retry of a failed message, a tap on an auto-reply option by its index, and a tap
 * on a row view.
 */
package plugin.feedback;

import android.view.View;

import com.common.ntesfeedback.document.FeedbackMessage;

/**
 * What the chat list reports to its screen.
 */
public interface MessageItemListener {
	void onRetry(FeedbackMessage msg);

	void onAutoReplyClick(int index);

	void onHandleItemClick(View v);
}
