/*
 * Selects the list's last row so the newest message is in view.
 */
package com.common.ntesfeedback.activities;

/**
 * Shows the newest message.
 */
class ScrollToBottomRunnable implements Runnable {
	final ServiceActivity activity;

	ScrollToBottomRunnable(ServiceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// getCount() - 1 is the last row's index, for example 9 for ten rows.
		activity.listView.setSelection(activity.listView.getCount() - 1);
	}
}
