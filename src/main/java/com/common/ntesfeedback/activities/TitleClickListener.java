/*
 * Builds a fresh album drop-down each time the title is tapped, and closes it when an album is
 * chosen, passing the position and id to AllImageActivity.onBucketSelected.
 */
package com.common.ntesfeedback.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.common.ntesfeedback.sendpicture.ImageAlbumAdapter;

/**
 * The title button drops down the album list; picking an album shows its pictures.
 */
class TitleClickListener implements View.OnClickListener, AdapterView.OnItemClickListener {
	final AllImageActivity activity;

	TitleClickListener(AllImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ListView albumList = new ListView(activity);
		albumList.setBackgroundColor(Color.WHITE);
		// The album list is rebuilt from activity.bucketList on every tap, so it shows the current
		// albums.
		albumList.setAdapter(new ImageAlbumAdapter(activity, activity.bucketList));
		albumList.setOnItemClickListener(this);

		// Passing true as focusable lets the popup take touches and the back key while it is open.
		PopupWindow popup = new PopupWindow(albumList, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable is needed for outside touches to dismiss the popup.
		popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popup.setOutsideTouchable(true);
		// Stored so onItemClick, on this same object, can dismiss it.
		activity.popupWindow = popup;

		// The button sits in the title bar: drop down below it, from the window's left edge.
		int[] location = new int[2];
		v.getLocationInWindow(location);
		// An x offset of minus the button's window x moves the popup's left edge to the window's
		// left; a button at x 48 gets an offset of -48.
		popup.showAsDropDown(v, -location[0], 0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Dismissed before onBucketSelected, so the popup is closed whatever the selection then
		// does.
		activity.popupWindow.dismiss();
		activity.onBucketSelected(position, id);
	}
}
