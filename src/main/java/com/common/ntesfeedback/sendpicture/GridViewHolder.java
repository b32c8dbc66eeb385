/*
 * Keeps a cell's image, check icon and label views, plus its adapter, so that binding a recycled
 * cell reuses them.
 */
package com.common.ntesfeedback.sendpicture;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Stored as a grid cell's tag so findViewById runs only when a cell is inflated.
 */
class GridViewHolder {
	final ImageGridAdapter adapter;
	ImageView image;
	ImageView selectedIcon;
	TextView text;

	GridViewHolder(ImageGridAdapter adapter) {
		this.adapter = adapter;
	}
}
