/*
 * Called by GridItemClickListener after each pick or unpick it accepts.
 */
package com.common.ntesfeedback.sendpicture;

public interface SelectListener {
	/**
	 * count is the number of pictures picked now.
	 */
	void onSelectionChanged(int count);
}
