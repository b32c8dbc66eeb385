/*
 * Callbacks FeedbackManager sends to its registered screen: keyboard state changes, a picked image
 * path and named row actions.
 */
package com.common.ntesfeedback.activities;

/**
 * What a screen registered with FeedbackManager hears about.
 */
public interface ActivityListener {

	void onKeyboardStateChanged(int keyboardState);

	void onImageSelected(String path);

	/**
	 * A named action from a list row, e.g. "help". Screens that offer none ignore it.
	 */
	default void onAction(String action) {
	}
}
