/*
 * Serves a fixed list of prebuilt page views to the preview pager, adding and removing the same
 * view objects as pages come and go.
 */
package com.common.ntesfeedback.sendpicture;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

class PreviewPagerAdapter extends PagerAdapter {
	final PreviewPopup popup;
	private ArrayList<View> pages;
	private int count;

	public PreviewPagerAdapter(PreviewPopup popup, ArrayList<View> pages) {
		this.popup = popup;
		this.pages = pages;
		// The page count is fixed here; later changes to the list are not reflected.
		count = pages == null ? 0 : pages.size();
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		try {
			((ViewPager) container).addView(pages.get(position % count), 0);
		} catch (Exception e) {
		}
		// The view itself is the page key, which isViewFromObject checks by identity.
		return pages.get(position % count);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(pages.get(position % count));
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void finishUpdate(View arg0) {
	}

	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager rebuild every page on a data-set change.
		return POSITION_NONE;
	}
}
