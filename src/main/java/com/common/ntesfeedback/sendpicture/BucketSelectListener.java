/*
 * Receives the list position and id of the album bucket the user chose.
 */
package com.common.ntesfeedback.sendpicture;

public interface BucketSelectListener {
	void onBucketSelected(int itemPosition, long itemId);
}
