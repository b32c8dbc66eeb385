/*
 * Forwards a grid item click to the image view inside that cell, so both kinds of tap run the
 * image's own click handler.
 */
package com.common.ntesfeedback.activities;

import android.view.View;
import android.widget.AdapterView;

import com.common.ntesfeedback.R;

/**
 * A tap elsewhere on a grid cell picks the picture as a tap on its image does.
 */
class ItemClickListener implements AdapterView.OnItemClickListener {
	final AllImageActivity activity;

	ItemClickListener(AllImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// performClick runs whatever listener the cell's image view holds; with none set, nothing
		// is picked.
		view.findViewById(R.id.image).performClick();
	}
}
