/*
 * Handles the reply to ServiceActivity's on/off-duty request. A 200 answer updates the shared
 * AutoReplyInfo held by FeedbackCore. On any answer the screen then reloads the local FAQ, may add
 * the FAQ row, and redraws the duty status.
 */
package com.common.ntesfeedback.activities;

import android.text.TextUtils;

import com.common.ntesfeedback.document.AutoReplyInfo;

import plugin.feedback.BaseResponse;
import plugin.feedback.FeedbackCore;
import plugin.feedback.ResponseMessage;
import plugin.feedback.ResultListener;

/**
 * Applies the server's on/off-duty answer. Without one the local FAQ config and schedule decide.
 */
class OnlineStatusCallback implements ResultListener {
	final ServiceActivity activity;
	/**
	 * When set, faqMessage is appended to the list after the FAQ has been loaded.
	 */
	final boolean isTipVis;

	OnlineStatusCallback(ServiceActivity activity, boolean isTipVis) {
		this.activity = activity;
		this.isTipVis = isTipVis;
	}

	@Override
	public void onResult(ResponseMessage result) {
		if (result.getRetcode() == 200) {
			// Only ifOnline and the two float texts are taken from the server's data; the FAQ list
			// stays as the local config has it.
			AutoReplyInfo status = (AutoReplyInfo) ((BaseResponse) result).getData();
			AutoReplyInfo info = FeedbackCore.getInstance().getAutoReplyInfo();
			// Always copied, even 0, so the -1 "not known yet" is replaced by whatever the server
			// sends.
			info.setIfOnline(status.getIfOnline());
			// Empty server texts keep the ones from the local config.
			if (!TextUtils.isEmpty(status.getFloatMessage())) {
				info.setFloatMessage(status.getFloatMessage());
			}
			if (!TextUtils.isEmpty(status.getFloatMessageOff())) {
				info.setFloatMessageOff(status.getFloatMessageOff());
			}
		}

		// Runs whatever the retcode, so a failed request still shows the local FAQ and schedule.
		activity.loadLocalFaq();
		if (isTipVis) {
			activity.messages.add(activity.faqMessage);
			activity.adapter.notifyDataSetChanged();
			activity.refreshList();
		}
		activity.refreshWorkerStatus();
	}
}
