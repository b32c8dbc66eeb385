/*
 * Receives the refreshing view, so one listener can serve several views.
 */
package com.common.ntesfeedback.view;

/**
 * Told when a pull-down on a RefreshableView starts a refresh. The listener ends it with
 * finishRefresh.
 */
public interface RefreshListener {
	void onRefresh(RefreshableView v);
}
