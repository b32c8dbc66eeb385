/*
 * Result handler for one outgoing message. A 200 answer sets status 2 and marks the message sent
 * in MessageStore by id. Any other answer sets status 1 and saves the whole message. Either way
 * the screen is told its list changed.
 */
package com.common.ntesfeedback.activities;

import com.common.ntesfeedback.document.FeedbackMessage;

import plugin.feedback.MessageStore;
import plugin.feedback.ResponseMessage;
import plugin.feedback.ResultListener;

/**
 * Marks a sent message as sent (status 2) or failed (status 1, which offers a retry).
 */
class SendMessageCallback implements ResultListener {
	final ServiceActivity activity;
	final FeedbackMessage message;

	SendMessageCallback(ServiceActivity activity, FeedbackMessage message) {
		this.activity = activity;
		this.message = message;
	}

	@Override
	public void onResult(ResponseMessage result) {
		if (result.getRetcode() == 200) {
			message.setSendStatus(2);
			MessageStore.getInstance().markMessageSent(message.getMsgId());
		} else {
			message.setSendStatus(1);
			// On failure the full message is saved, so a retry has its content.
			MessageStore.getInstance().saveMessage(message);
		}
		// Runs in both cases so the row's new status is drawn.
		activity.onListChanged();
	}
}
