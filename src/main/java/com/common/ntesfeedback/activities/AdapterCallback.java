/*
 * Relabels AllImageActivity's send button with the picked-picture count whenever the selection
 * changes.
 */
package com.common.ntesfeedback.activities;

import com.common.ntesfeedback.R;
import com.common.ntesfeedback.sendpicture.SelectListener;

/**
 * Shows how many pictures are picked on the send button.
 */
class AdapterCallback implements SelectListener {
	final AllImageActivity activity;

	AdapterCallback(AllImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSelectionChanged(int count) {
		String send = activity.getString(R.string.send);
		// Three picked gives the send text followed by "(3)"; zero leaves the plain text.
		activity.sendButton.setText(count > 0 ? send + "(" + count + ")" : send);
	}
}
