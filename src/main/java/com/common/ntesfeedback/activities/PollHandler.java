/*
 * Main-thread handler whose message 1 swaps in the pending listener and starts a poll;
 * PollCallback queues the following one.
 */
package com.common.ntesfeedback.activities;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs FeedbackManager's polls on the main thread. Message 1 is one poll.
 */
class PollHandler extends Handler {
	final FeedbackManager manager;

	PollHandler(FeedbackManager manager) {
		// Bound to the main looper, so polls and listener swaps run on the UI thread whichever
		// thread builds the handler.
		super(Looper.getMainLooper());
		this.manager = manager;
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == 1) {
			// The listener set since the last poll takes effect now, so a screen that was
			// destroyed meanwhile stops receiving replies.
			manager.activityListener = manager.pendingListener;
			manager.pollMessages();
		}
	}
}
