/*
 * Dialog button handler that queues the offered picture's path in BitmapUtils.paths and calls
 * ServiceActivity.onAction to send it.
 */
package com.common.ntesfeedback.activities;

import android.content.DialogInterface;

import com.common.ntesfeedback.sendpicture.BitmapUtils;

/**
 * Sends the newest picture offered by the last-image dialog, as if it had been picked.
 */
class SendLastImageListener implements DialogInterface.OnClickListener {
	final ServiceActivity activity;
	final String path;

	SendLastImageListener(ServiceActivity activity, String path) {
		this.activity = activity;
		this.path = path;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The path goes into the same shared list the full picker fills, so one send path handles
		// both.
		BitmapUtils.paths.add(path);
		activity.onAction();
	}
}
