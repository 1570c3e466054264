/*
 * Sizes both panes on every measure, so the content fills the width and the menu takes its share.
 * The horizontal scroll offset is the menu's position: offset 0 shows the menu and offset
 * menuWidth hides it. isSlideOut records which end the view last settled at, and callers read it
 * through getisSlideOut.
 */
package com.cn.quaroro.untilview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * Slide menu: its only child is a row holding the left menu and then the main content. The menu
 * is hidden at start; a drag settles it open or shut.
 */
public class leftScrollView extends HorizontalScrollView {
	/** The menu takes this share of the screen's width. */
	private static final float MENU_SHARE = 0.8f;
	private int menuWidth;
	private boolean isSlideOut = false;

	public leftScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		ViewGroup row = (ViewGroup) getChildAt(0);
		// For example, a 1080-pixel width gives a menuWidth of 864, so the row is 1944 pixels wide
		// and scrolls from 0 to 864.
		menuWidth = (int) (width * MENU_SHARE);
		row.getChildAt(0).getLayoutParams().width = menuWidth;
		row.getChildAt(1).getLayoutParams().width = width;
		// The widths are set before super measures, so the children are measured at these sizes.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Reapplied only when the bounds change, such as on the first layout, so that the view
		// starts at the end isSlideOut names.
		if (changed) {
			scrollTo(isSlideOut ? 0 : menuWidth, 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// Releasing left of halfway opens the menu. With a menuWidth of 864, a scrollX of 400
			// is under 432 and opens it, while 500 closes it.
			isSlideOut = getScrollX() < menuWidth / 2;
			smoothScrollTo(isSlideOut ? 0 : menuWidth, 0);
			// Consuming the release here keeps it from the base class, so no fling follows the
			// settle.
			return true;
		}
		return super.onTouchEvent(ev);
	}

	public boolean getisSlideOut() {
		return isSlideOut;
	}

	/** Slides the menu out when it is in, and back when it is out. */
	public void switchMenu() {
		if (isSlideOut) {
			slideInMenu();
		} else {
			isSlideOut = true;
			smoothScrollTo(0, 0);
		}
	}

	/** Hides the menu. */
	public void slideInMenu() {
		isSlideOut = false;
		smoothScrollTo(menuWidth, 0);
	}
}
