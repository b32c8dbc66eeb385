/*
 * Toggles a grid cell's picture in the shared BitmapUtils.paths list and keeps the item's selected
 * flag and check icon in step with it. It then reports the new count to the adapter's listener.
 * When nine pictures are already picked, a new pick is refused by sending message 0 to the
 * adapter's handler.
 */
package com.common.ntesfeedback.sendpicture;

import android.view.View;

import com.common.ntesfeedback.R;

/**
 * Picks or unpicks the cell's picture. At most nine can be picked.
 */
class GridItemClickListener implements View.OnClickListener {
	final ImageGridAdapter adapter;
	final int position;
	final ImageItem pic;
	final GridViewHolder holder;

	GridItemClickListener(ImageGridAdapter adapter, int position, ImageItem pic, GridViewHolder holder) {
		this.adapter = adapter;
		this.position = position;
		this.pic = pic;
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		if (pic.selected) {
			pic.selected = false;
			BitmapUtils.paths.remove(pic.path);
			holder.selectedIcon.setImageResource(R.drawable.icon_data_unselect);
		} else if (BitmapUtils.paths.size() >= 9) {
			// Message 0 warns about the limit.
			adapter.handler.sendEmptyMessage(0);
			// Returns before the listener call, so a refused pick reports no change in the count.
			return;
		} else {
			pic.selected = true;
			BitmapUtils.paths.add(pic.path);
			holder.selectedIcon.setImageResource(R.drawable.icon_data_select);
		}
		if (adapter.listener != null) {
			adapter.listener.onSelectionChanged(BitmapUtils.paths.size());
		}
	}
}
