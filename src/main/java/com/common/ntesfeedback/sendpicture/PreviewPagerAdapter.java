package com.common.ntesfeedback.sendpicture;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

class PreviewPagerAdapter extends PagerAdapter {
	final PreviewPopup popup;
	private ArrayList<View> pages;
	private int count;

	public PreviewPagerAdapter(PreviewPopup popup, ArrayList pages) {
		this.popup = popup;
		this.pages = pages;
		// The count is fixed here; pages added later are not reflected.
		count = pages == null ? 0 : pages.size();
	}

	@Override
	public int getCount() {
		return count;
	}

	/**
	 * If addView fails, the error is swallowed and the page is still returned.
	 */
	@Override
	public Object instantiateItem(View arg0, int arg1) {
		try {
			((ViewPager) arg0).addView(pages.get(arg1 % count), 0);
		} catch (Exception e) {
		}
		return pages.get(arg1 % count);
	}

	@Override
	public void destroyItem(View arg0, int arg1, Object arg2) {
		((ViewPager) arg0).removeView(pages.get(arg1 % count));
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void finishUpdate(View arg0) {
	}

	public int getItemPosition(Object object) {
		// Makes notifyDataSetChanged rebuild every page instead of reusing them.
		return POSITION_NONE;
	}
}
