/*
 * Finishes one poll: stores each reply, passes them to the chat screen or adds them to the unread
 * count, then queues PollHandler's next message 1 unless polling has stopped.
 */
package com.common.ntesfeedback.activities;

import com.common.ntesfeedback.document.FeedbackMessage;

import java.util.List;

import plugin.feedback.BaseResponse;
import plugin.feedback.MessageStore;
import plugin.feedback.ResponseMessage;
import plugin.feedback.ResultListener;
import plugin.feedback.UserInfoStore;

/**
 * Keeps the replies of one poll and schedules the next one.
 */
class PollCallback implements ResultListener {
	final FeedbackManager manager;

	PollCallback(FeedbackManager manager) {
		this.manager = manager;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onResult(ResponseMessage result) {
		if (result.getRetcode() == 200) {
			// Each reply is saved before delivery, so replies are stored even when no screen is
			// listening.
			List<FeedbackMessage> msgs = (List<FeedbackMessage>) ((BaseResponse) result).getData();
			for (FeedbackMessage msg : msgs) {
				MessageStore.getInstance().saveMessage(msg);
			}
			// An empty page reaches no listener and leaves the unread count alone. Otherwise, with
			// no screen, the count is read from manager.preferences and written through
			// UserInfoStore: 2 unread plus 3 new gives 5.
			if (!msgs.isEmpty()) {
				if (manager.activityListener != null) {
					manager.activityListener.onMessagesReceived(msgs);
				} else {
					// No chat screen: the count of replies unread since the chat was last opened.
					UserInfoStore.getInstance().putInt("newMsg",
							manager.preferences.getInt("newMsg", 0) + msgs.size());
				}
			}
		}

		// A non-200 answer still falls through to here, so a failed poll is retried after the
		// usual delay.
		if (manager.pollingStopped) {
			return;
		}
		// Polls come quickly while the chat is in front and slowly once it is paused.
		long delay = manager.state == 0 ? manager.config.requestTimeout : manager.config.longTimeout;
		// Any queued message 1 is removed first so only one poll stays pending.
		manager.handler.removeMessages(1);
		manager.handler.sendEmptyMessageDelayed(1, delay);
	}
}
