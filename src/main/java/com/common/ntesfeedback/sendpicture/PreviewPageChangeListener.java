/*
 * Listener the preview popup attaches to its pager to receive page scroll, scroll-state and
 * selection events, holding the owning popup.
 */
package com.common.ntesfeedback.sendpicture;

import android.support.v4.view.ViewPager;

class PreviewPageChangeListener implements ViewPager.OnPageChangeListener {

	final PreviewPopup popup;
	PreviewPageChangeListener(PreviewPopup popup) {
		this.popup = popup;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int index) {
	}
}
