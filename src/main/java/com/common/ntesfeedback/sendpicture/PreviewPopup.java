/*
 * Full-screen popup that pages through the currently selected pictures. The constructor copies
 * BitmapUtils.bitmaps and builds one page view per bitmap, then hands the pages to a
 * PreviewPagerAdapter. It wires the send button to a PreviewSendClickListener given the caller's
 * SendListener and shows itself at the bottom of the given layout.
 */
package com.common.ntesfeedback.sendpicture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.common.ntesfeedback.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览功能
 */

public class PreviewPopup extends PopupWindow {

	private ViewPager pager;
	private PreviewPagerAdapter adapter;
	private Button sendButton;
	private ArrayList<View> pages = null;
	private Context context;

	/** current selected photos */
	public List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	public List<String> paths = new ArrayList<String>();
	public List<String> selectedPaths = new ArrayList<String>();

	public PreviewPopup(Context context, View layout, View parent, SendListener listener) {
		// The parent view is the popup's content; the pager and the send button are looked up
		// inside it.
		super(parent);

		this.context = context;
		parent.startAnimation(AnimationUtils.loadAnimation(context,R.anim.fade_ins));
		// The popup works from its own copy, so later changes to the shared list do not alter the
		// pages built here.
		for (int i = 0; i < BitmapUtils.bitmaps.size(); i++) {
			bitmaps.add(BitmapUtils.bitmaps.get(i));
		}

		pager = (ViewPager) parent.findViewById(R.id.viewpager);
		// pageListener is set by a field initializer, which runs before this constructor body, so
		// it is already non-null here.
		pager.setOnPageChangeListener(pageListener);

		sendButton = (Button) parent.findViewById(R.id.preview_send_btn);
		sendButton.setOnClickListener(new PreviewSendClickListener(this, listener));

		for (int i = 0; i < bitmaps.size(); i++) {
			addPage(bitmaps.get(i));// 将当前的图片页面添加到显示列表中
		}

		// The adapter reads the page count when it is built, so every page must be added first;
		// with no bitmaps the list stays null and the count is zero.
		adapter = new PreviewPagerAdapter(this, pages);
		pager.setAdapter(adapter);
		pager.setCurrentItem(0);

		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.showAtLocation(layout, Gravity.BOTTOM, 0, 0);// 显示preview popup window
		this.update();
	}

	private void addPage(Bitmap bitmap) {
		if (pages == null) {
			pages = new ArrayList<View>();
		}
		// A null entry becomes a black page with a centered notice that the picture was deleted,
		// instead of an image.
		if (bitmap == null) {
			TextView hint = new TextView(context);
			hint.setBackgroundColor(Color.BLACK);
			hint.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			hint.setText("图片已被删除");
			hint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			hint.setTextColor(context.getResources().getColorStateList(R.color.mm_white_text));
			hint.setGravity(Gravity.CENTER);
			pages.add(hint);
		} else {
			ImageView img = new ImageView(context);
			img.setBackgroundColor(Color.BLACK);
			img.setImageBitmap(bitmap);
			img.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
			pages.add(img);
		}
	}

	private ViewPager.OnPageChangeListener pageListener = new PreviewPageChangeListener(this);
}
