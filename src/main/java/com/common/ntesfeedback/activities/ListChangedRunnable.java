/*
 * Redraws ServiceActivity's list from its current data when run; adapter changes belong on the
 * main thread, so run it there.
 */
package com.common.ntesfeedback.activities;

class ListChangedRunnable implements Runnable {
	final ServiceActivity activity;

	ListChangedRunnable(ServiceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.adapter.notifyDataSetChanged();
	}
}
