/*
 * Receives the new width and height, followed by the old ones.
 */
package com.common.ntesfeedback.view;

/**
 * Told by KeyboardListenLayout when its size changes, e.g. when the keyboard opens or closes.
 */
public interface OnResizeListener {
	void onResize(int w, int h, int oldw, int oldh);
}
