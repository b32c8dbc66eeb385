/*
 * A LinearLayout that passes each size change on to one registered OnResizeListener, after the
 * normal handling, with the new and old width and height. With no listener set, only the parent's
 * handling runs.
 */
package com.common.ntesfeedback.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class KeyboardListenLayout extends LinearLayout{

	public KeyboardListenLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public KeyboardListenLayout(Context context) {
		super(context);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if(listener!=null){
			listener.onResize(w, h, oldw, oldh);
		}
	}

	private OnResizeListener listener;

	public void setOnResizeListener(OnResizeListener l){
		listener = l;
	}
}
