/*
 * Handles the debug-only "more" entry of auto-response rows by sending the action "help" to the
 * activity listener registered with FeedbackManager, if one is set.
 */
package plugin.feedback;

import android.view.View;

import com.common.ntesfeedback.activities.ActivityListener;
import com.common.ntesfeedback.activities.FeedbackManager;

class HelpClickListener implements View.OnClickListener {

	final FeedbackAdapter adapter;

	HelpClickListener(FeedbackAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		ActivityListener listener = FeedbackManager.getInstance().getActivityListener();
		if (listener != null) {
			listener.onAction("help");

		}

	}
}
