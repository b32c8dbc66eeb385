/*
 * Picture uploads reuse SendMessageCallback's handling unchanged; only the type differs.
 */
package com.common.ntesfeedback.activities;

import com.common.ntesfeedback.document.FeedbackMessage;

/**
 * A picture upload ends like a text send.
 */
class UploadPictureCallback extends SendMessageCallback {

	UploadPictureCallback(ServiceActivity activity, FeedbackMessage message) {
		super(activity, message);
	}
}
