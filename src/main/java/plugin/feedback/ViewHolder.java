/*
 * Mutable holder for one chat row's views and position, tied to the FeedbackAdapter given at
 * construction; any view field a layout never sets stays null.
 */
package plugin.feedback;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Views of one chat row; each row layout fills only the fields it has.
 */
class ViewHolder {

	final FeedbackAdapter adapter;

	int position;
	TextView textContent;
	ImageView picContent;
	TextView timeText;
	ImageView image;
	ImageView headImg;
	LinearLayout layoutContent;
	TextView onlineText;

	ViewHolder(FeedbackAdapter adapter) {
		this.adapter = adapter;
	}
}
