/*
 * Pull-to-refresh container. A header holding an arrow, hint, time and progress bar is added as
 * the first child and hidden above the top by a negative top margin; the view scrolls itself to
 * negative Y to reveal it. onInterceptTouchEvent decides when a vertical gesture belongs to the
 * container rather than to the inner ScrollView or ListView found by onFinishInflate. onTouchEvent
 * feeds moves to onPullMove, and on release handleRelease either starts a refresh or animates
 * back. Animated moves go through the shared Scroller and computeScroll. Pulling does nothing
 * until setRefreshEnabled(true), and a refresh stays active until finishRefresh is called.
 */
package com.common.ntesfeedback.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import com.common.ntesfeedback.R;

import plugin.feedback.FeedbackUtil;

@SuppressLint("InflateParams")
public class RefreshableView extends LinearLayout {
	/**
	 * Drives the animated moves back to 0 and to the refresh position; computeScroll applies its
	 * position each frame.
	 */
	private Scroller scroller;

	private int headerHeight; // header view's height
	private int refreshThreshold; // pull threshold, trigger refresh when
									// exceeds it
	private int touchSlop;
	/**
	 * Integer.MIN_VALUE means no touch has been seen yet, and onTouchEvent then takes the first
	 * move as its start point.
	 */
	private int lastTouchY = Integer.MIN_VALUE; // last touch event's Y value
	private boolean dragging; // drag state

	private View headerView;
	private ImageView arrowView; // rotate arrow
	private ProgressBar progressBar;
	private TextView hintText;
	private TextView timeText;
	private String downText;
	private String releaseText;
	private String refreshText;
	private String lastUpdateText;// 上次更新时间字符串

	private View scrollableView; // scrollable view

	private boolean refreshing = false;// is refresh
	private boolean refreshEnabled = false;

	/**
	 * These are the two values for arrowState; a rotate animation starts only when the state flips
	 * between them.
	 */
	private static int stateUp = 1;
	private static int stateDown = 0;
	private int arrowState = stateDown;// 箭头状态

	private Long lastRefreshTime = null;// 上次刷新时间
	private RefreshListener refreshListener;

	private int layoutId = -1;// the layout id;

	public RefreshableView(Context context) {
		super(context);
		initView();
	}

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only refreshableLayout is read, as the layout id; -1 means none, and setLayout ignores
		// values not above zero.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.RefreshableView, R.attr.refreshableViewStyle , 0);
		if (a != null) {
			int indexCount = a.getIndexCount();
			for (int i = 0; i < indexCount; i++) {
				int attr = a.getIndex(i);
				switch (attr) {
				case R.styleable.RefreshableView_refreshableLayout:
					layoutId = a.getInteger(attr, -1);
					break;
				default:
					break;
				}
			}
		}
		a.recycle();
		initView();
		setLayout(layoutId);
	}

	private void initView() {
		scroller = new Scroller(getContext());
		// In the layout editor only the scroller is created and no header is inflated, so the
		// other view fields stay null there.
		if(isInEditMode()){
			return;
		}
		headerView = LayoutInflater.from(getContext())
				.cloneInContext(getContext()).inflate(R.layout.refresh_item,null);
		arrowView = (ImageView) headerView.findViewById(R.id.indicator);
		arrowView.setImageResource(R.drawable.icon_refresh_down);
		arrowState = stateDown;
		hintText = (TextView) headerView.findViewById(R.id.refresh_hint);
		timeText = (TextView) headerView.findViewById(R.id.refresh_time);
		timeText.setVisibility(View.GONE);
		// This needs timeText, which is found just above; it also sets lastRefreshTime to 0, so
		// onPullMove's null check passes from the start.
		setRefreshTime(0L);
		progressBar = (ProgressBar) headerView.findViewById(R.id.progress);
		// Stored negative: the header's height is -headerHeight and its top margin is
		// headerHeight, so it sits just above the visible area until getScrollY() drops below 0.
		headerHeight = -FeedbackUtil.dipToPx(getContext(), 55);
		LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, -headerHeight);
		headerParams.topMargin = headerHeight;
		headerView.setLayoutParams(headerParams);
		headerParams.gravity = Gravity.CENTER;
		addView(headerView);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		downText = getContext().getString(R.string.refresh_down_text);
		releaseText = getContext().getString(R.string.refresh_release_text);
		refreshText = getContext().getString(R.string.refresh_text);
		setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// A pull must take getScrollY() below minus this value to show the release text and to
		// start a refresh on release.
		refreshThreshold = FeedbackUtil.dipToPx(getContext(), 50);
	}

	@Override
	protected void onFinishInflate() {
		// In edit mode this returns before super and before the search, so the exception below is
		// only thrown at run time.
		if(isInEditMode()){
			return ;
		}
		super.onFinishInflate();
		scrollableView = findScrollableView(this);
		if (scrollableView == null) {
			throw new IllegalArgumentException(
					"can not find a scrollable view in refresh view");
		}
	}

	/**
	 * 设置刷新功能是否打开
	 */
	public void setRefreshEnabled(boolean b) {
		refreshEnabled = b;
	}

	/**
	 * Set refreshable view layout
	 */
	public void setLayout(int layoutId) {
		if (layoutId > 0) {
			this.layoutId = layoutId;
			// Rebuilds the children as the header followed by the inflated layout, so the header
			// stays first, above the content.
			removeAllViews();
			addView(headerView);
			addView(LayoutInflater.from(getContext()).inflate(layoutId, null));
		}
	}

	/**
	 * 设置刷新时间的字符串
	 */
	public void setRefreshTimeText(String lastUpdateText) {
		this.lastUpdateText = lastUpdateText;
		timeText.setText(this.lastUpdateText);
	}

	public void setRefreshTime(Long time) {
		lastUpdateText = getContext().getString(R.string.last_update_time)
				+ "： ";
		timeText.setText(lastUpdateText);
		this.lastRefreshTime = time;
	}

	public void setDownText(String text) {
		this.downText = text;
	}

	public void setReleaseText(String text) {
		this.releaseText = text;
	}

	public void setRefreshText(String text) {
		this.refreshText = text;
	}

	/**
	 * deltaY is the finger movement since the last applied move, positive when the finger moves
	 * down.
	 */
	private void onPullMove(int deltaY) {
		if (!refreshEnabled) {
			return;
		}
		int scrollY = getScrollY();
		if (deltaY > 0) {
			// Downward moves scroll at 30 percent of the finger distance: deltaY 20 gives span -6,
			// taking scrollY from 0 to -6.
			float span = -(0.3f * deltaY);
			scrollTo(0, (int) (scrollY + span));
		} else if (deltaY < 0 && scrollY < 0) {
			// Upward moves scroll back one to one but stop at 0: scrollY -30 with deltaY -50 gives
			// min(0, 20) = 0.
			scrollTo(0, Math.min(0, scrollY + (-deltaY)));
		}
		if (!refreshing) {
			if (lastRefreshTime != null) {
				setRefreshTime(lastRefreshTime);
			}
			arrowView.setVisibility(VISIBLE);
			progressBar.setVisibility(GONE);
			if (getScrollY() < -refreshThreshold) {
				hintText.setText(releaseText);
				arrowView.setImageResource(R.drawable.icon_refresh_up);
				// setImageResource runs on every move, but the rotate animation starts only when
				// the state changes.
				if (arrowState != stateUp) {
					arrowView.setAnimation(AnimationUtils.loadAnimation(getContext(),
							R.anim.rotate_up));
					arrowState = stateUp;
				}
			} else {
				hintText.setText(downText);
				arrowView.setImageResource(R.drawable.icon_refresh_down);
				if (arrowState != stateDown) {
					arrowView.setAnimation(AnimationUtils.loadAnimation(getContext(),
							R.anim.rotate_down));
					arrowState = stateDown;
				}
			}
		}
	}

	// check whether scrollable view has scrolled away from the top

	private boolean isScrollableViewScrolled() {
		if (scrollableView instanceof ScrollView) {
			if (((ScrollView) scrollableView).getScrollY() != 0) {
				return true;
			}
		} else if (scrollableView instanceof ListView) {
			ListView list = (ListView) scrollableView;
			if (list.getChildCount() > 0) {
				// A ListView counts as being at its top only when item 0 is first visible and its
				// top lies within 2 px of the list's top padding.
				if (Math.abs(list.getChildAt(0).getTop()
						- list.getListPaddingTop()) >= 3
						|| list.getFirstVisiblePosition() != 0) {
					return true;
				}
			}
		}
		return false;
	}

	// find the scrollable view in refresh view, can only be ScrollView or
	// ListView
	/**
	 * 获取可滚动的View
	 */
	private View findScrollableView(final ViewGroup vg) {
		View target = null;
		// Searches depth-first in child order and returns the first ScrollView or ListView it
		// meets, vg itself if it is one, or null when there is none.
		if (vg instanceof ScrollView || vg instanceof ListView) {
			target = vg;
		} else if (vg.getChildCount() > 0) {
			for (int i = 0; i < vg.getChildCount(); i++) {
				View temp = vg.getChildAt(i);
				if (temp instanceof ScrollView || temp instanceof ListView) {
					target = temp;
					break;
				} else if (temp instanceof ViewGroup) {
					target = findScrollableView((ViewGroup) temp);
					if (target != null) {
						break;
					}
				}
			}
		}
		return target;
	}

	/**
	 * 设置{@code hint}的字体颜色
	 */
	public void setTextHintColor(final int color) {
		if(hintText!=null){
			hintText.setTextColor(color);
		}
	}

	/**
	 * 启动刷新
	 */
	public void startRefresh() {
		// Animates to -refreshThreshold, which keeps the header in view while the refresh runs.
		scrollToRefreshPosition();
		arrowState = stateDown;
		arrowView.setVisibility(GONE);
		arrowView.clearAnimation();
		progressBar.setVisibility(VISIBLE);
		timeText.setVisibility(GONE);
		hintText.setText(refreshText);
		refreshing = true;
		if (refreshListener != null) {
			// The listener is called synchronously; refreshing stays true, and touches are not
			// intercepted, until finishRefresh runs.
			refreshListener.onRefresh(this);
		}
	}

	/**
	 * 刷新完成，恢复状态
	 */
	public void finishRefresh() {
		if (getScrollY() < 0) {
			// Runs only while the header is visible, animating from the current Y back to 0.
			scroller.startScroll(0, getScrollY(), 0, 0 - getScrollY());
			invalidate();
		}
		refreshing = false;
	}

	private void scrollToRefreshPosition() {
		scroller.startScroll(0, getScrollY(), 0, -refreshThreshold
				- getScrollY());
		invalidate();
	}

	private void handleRelease() {
		int scrollY = getScrollY();
		// Past the threshold, a new refresh starts or an active one settles back to the refresh
		// position. Between the threshold and 0 the header slides away, and at 0 or above nothing
		// happens. With a 50 px threshold, a release at -80 refreshes and one at -30 snaps back.
		if (scrollY < -refreshThreshold) {
			if (refreshing) {
				scrollToRefreshPosition();
			} else {
				startRefresh();
			}
		} else if (scrollY < 0) {
			scroller.startScroll(0, scrollY, 0, 0 - scrollY);
			invalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While a refresh runs or pulling is disabled, every event goes to the children.
		if (refreshing||!refreshEnabled) {
			return false;
		}
		final int action = ev.getAction();
		if (action == MotionEvent.ACTION_MOVE&&dragging) {
			return true;
		}
		int eventY = (int) ev.getRawY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = eventY;
			// When the header is already showing, any running animation is stopped so the finger
			// takes over from the current position.
			if (getScrollY() < 0) {
				if (!scroller.isFinished()) {
					scroller.abortAnimation();
				}
				dragging = true;
			} else {
				dragging = false;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Past the touch slop, upward drags are taken only while the header shows, and
			// downward drags only when the inner view is at its top.
			if (Math.abs(eventY - lastTouchY) > touchSlop) {
				dragging = true;
				if (eventY - lastTouchY < 0) {
					if (getScrollY() >= 0) {
						dragging = false;
					}
				} else if (eventY - lastTouchY > 0) {
					if (isScrollableViewScrolled()) {
						dragging = false;
					}
				}
			}
			break;
		default:
			break;
		}
		return dragging;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		super.onTouchEvent(ev);
		final int action = ev.getAction();
		// Raw screen Y is used because this view scrolls itself, and a view-relative Y would shift
		// with each scrollTo.
		int y = (int) ev.getRawY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastTouchY == Integer.MIN_VALUE) {
				lastTouchY = y;
				break;
			}
			int offset = y - lastTouchY;
			// Offsets from -2 to 5 are ignored and lastTouchY is kept, so slow moves add up: moves
			// of 3 px and then 6 px from the start apply all 6 at once.
			if (offset >= -2 && offset < 6
					|| (!dragging && scrollableView != null && scrollableView
							.getVisibility() == VISIBLE)) {
				break;
			}
			onPullMove(offset);
			lastTouchY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			handleRelease();
			break;
		}
		// Always returns true, so this view keeps receiving the rest of the gesture.
		return true;
	}

	@Override
	public void computeScroll() {
		// On each frame while the Scroller runs, applies its Y and requests another draw.
		if (scroller.computeScrollOffset()) {
			scrollTo(0, scroller.getCurrY());
			invalidate();
		}
	}

	public RefreshListener getRefreshListener() {
		return refreshListener;
	}

	public void setRefreshListener(RefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}
}
