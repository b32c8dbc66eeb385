package com.common.ntesfeedback.activities;

import com.common.ntesfeedback.document.FeedbackMessage;

import java.util.Comparator;

/**
 * Oldest first. createTime is "yyyy-MM-dd HH:mm:ss", so its text orders as the time does.
 */
class MessageTimeComparator implements Comparator<FeedbackMessage> {
	final ServiceActivity activity;

	MessageTimeComparator(ServiceActivity activity) {
		this.activity = activity;
	}

	@Override
	public int compare(FeedbackMessage lhs, FeedbackMessage rhs) {
		return lhs.getCreateTime().compareTo(rhs.getCreateTime());
	}
}
