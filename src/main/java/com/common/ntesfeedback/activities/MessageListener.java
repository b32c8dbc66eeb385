/*
 * The chat screen's side of polling: new replies arrive through onMessagesReceived and local list
 * changes through onListChanged.
 */
package com.common.ntesfeedback.activities;

import com.common.ntesfeedback.document.FeedbackMessage;

import java.util.List;

/**
 * The chat screen as FeedbackManager's poller sees it.
 */
public interface MessageListener extends ActivityListener {

	/**
	 * msgs is never empty.
	 */
	void onMessagesReceived(List<FeedbackMessage> msgs);

	void onListChanged();
}
