/*
 * Pull-to-refresh step for ServiceActivity that finds the oldest stored message shown and asks for
 * the page before it.
 */
package com.common.ntesfeedback.activities;

import com.common.ntesfeedback.document.FeedbackMessage;

/**
 * Adds the page of stored messages before the oldest one shown.
 */
class LoadMoreRunnable implements Runnable {
	final ServiceActivity activity;

	LoadMoreRunnable(ServiceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Auto responses are built on screen and never stored, so they cannot mark a page.
		FeedbackMessage oldest = null;
		// The first stored message in the list is taken as the oldest, which relies on messages
		// being kept oldest first.
		for (FeedbackMessage msg : activity.messages) {
			if (!msg.isAutoResponse) {
				oldest = msg;
				break;
			}
		}
		if (oldest != null) {
			activity.loadMessages(oldest);
		} else {
			// With only auto responses on screen there is no page to ask for, so the refresh
			// indicator just stops.
			activity.refreshView.finishRefresh();
		}
		// Cleared on both paths so a later pull can start another load.
		activity.refreshing = false;
	}
}
