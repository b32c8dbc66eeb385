/*
 * Called by PreviewSendClickListener after the preview popup has been dismissed.
 */
package com.common.ntesfeedback.sendpicture;

public interface SendListener {
	void onSend();
}
