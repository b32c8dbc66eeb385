/*
 * Binds a list of ImageItem objects to grid cells. Each cell loads its picture through the
 * adapter's BitmapCache, preferring the thumbnail path. It shows a selected or unselected icon
 * from the item's selected flag and gets a fresh click listener, which receives this adapter, the
 * position, the item and the holder.
 */
package com.common.ntesfeedback.sendpicture;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.ntesfeedback.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageGridAdapter extends BaseAdapter {

	SelectListener listener = null;
	final String logTag = getClass().getSimpleName();
	public Map<String ,String> selectedPaths=new HashMap<String,String>();
	Activity activity;
	List<ImageItem> pictures;
	BitmapCache cache;// 保存缓存bitmap
	int index = 0;
	Handler handler;

	BitmapCallback callback = new GridImageCallback(this);

	public ImageGridAdapter(Activity activity, List<ImageItem> pictures, Handler hand) {
		this.activity = activity;
		this.pictures = pictures;
		cache = new BitmapCache();
		handler = hand;
	}

	public void setListener(SelectListener listen) {
		listener = listen;
	}

	@Override
	public int getCount() {
		// A null list yields an empty grid.
		return pictures != null ? pictures.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		GridViewHolder holder = null;
		if (convertView == null) {
			holder = new GridViewHolder(this);
			convertView = View.inflate(activity, R.layout.item_image_grid,
					null);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.selectedIcon = (ImageView) convertView
					.findViewById(R.id.isselected);
			holder.text = (TextView) convertView
					.findViewById(R.id.item_image_grid_text);
			convertView.setTag(holder);
		} else {
			holder = (GridViewHolder) convertView.getTag();
		}

		ImageItem pic = pictures.get(position);

		// The original path goes on the tag; the shared callback compares it with each finished
		// load's path.
		holder.image.setTag(pic.path);// 现实对应的原图片信息
		cache.display(holder.image, pic.thumbnailPath, pic.path, callback);// 显示对应的图片

		// Both branches set the icon so a reused cell never keeps a stale state.
		if (pic.selected) {
			holder.selectedIcon.setImageResource(R.drawable.icon_data_select);
		} else {
			holder.selectedIcon.setImageResource(R.drawable.icon_data_unselect);
		}

		// Recreated on each bind because the reused view now stands for a different position and
		// item.
		holder.image.setOnClickListener(new GridItemClickListener(this, position,
				pic, holder));
		return convertView;
	}

	private boolean fileExists(String path) {
		File file = new File(path);
		return file.exists();
	}


}
