/*
 * Dismissing first means the preview is already closed when onSend runs, whatever onSend goes on
 * to do.
 */
package com.common.ntesfeedback.sendpicture;

import android.view.View;

/**
 * Send in the preview closes it, then sends.
 */
class PreviewSendClickListener implements View.OnClickListener {
	final PreviewPopup popup;
	final SendListener listener;

	PreviewSendClickListener(PreviewPopup popup, SendListener listener) {
		this.popup = popup;
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		popup.dismiss();
		listener.onSend();
	}
}
