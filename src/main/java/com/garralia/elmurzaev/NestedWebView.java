/*
 * Makes a WebView act as a nested-scrolling child so an enclosing nested-scrolling parent can take
 * part in drags. onTouchEvent keeps the last touch point, offers each move to the parent first
 * through dispatchNestedPreScroll, lets the WebView scroll itself when it can, and passes downward
 * drags at the top of the page to the parent through dispatchNestedScroll. The nested-scrolling
 * methods delegate to a NestedScrollingChildHelper, and long clicks are switched off while a drag
 * is in progress.
 */
package com.garralia.elmurzaev;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;

public class NestedWebView extends WebView implements NestedScrollingChild{
	public static final int INITIAL_SCROLL_STATE = 0;

	public int lastX;
	public int lastY;
	public final int[] scrollOffset = new int[2];
	public final int[] scrollConsumed = new int[2];
	public final int[] nestedOffset = new int[2];
	/**
	 * 0 means no drag yet; 1 is set when the parent scrolled during this gesture, 2 when the
	 * WebView handled a vertical move itself.
	 */
	public int scrollState = INITIAL_SCROLL_STATE;
	public int touchSlop;
	/**
	 * Consumes every long click; it is installed while dragging so a long press does nothing.
	 */
	public OnLongClickListener savedLongClickListener = v -> true;
	public NestedScrollingChildHelper nestedScrollHelper;
	public NestedWebView(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet, android.R.attr.webViewStyle);
		nestedScrollHelper = new NestedScrollingChildHelper(this);
		setNestedScrollingEnabled(true);
		// Until a drag starts, moves smaller than this slop on both axes are swallowed.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean isNestedScrollingEnabled()
	{
		return nestedScrollHelper.isNestedScrollingEnabled();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		MotionEvent event = MotionEvent.obtain(ev);
		final int action = ev.getActionMasked();

		if (action == MotionEvent.ACTION_DOWN)
			nestedOffset[1] = nestedOffset[0] = 0;

		event.offsetLocation(nestedOffset[0], nestedOffset[1]);

		switch (action)
		{
		case MotionEvent.ACTION_DOWN:
			// Adding 0.5 before truncation rounds non-negative coordinates to the nearest pixel,
			// e.g. 100.6 becomes 101.
			lastX = (int)(ev.getX() + 0.5f);
			lastY = (int)(ev.getY() + 0.5f);
			startNestedScroll(SCROLL_AXIS_HORIZONTAL | SCROLL_AXIS_VERTICAL);
			super.onTouchEvent(ev);
			break;
		case MotionEvent.ACTION_MOVE:
		{
			int x = (int)(ev.getX() + 0.5f);
			int y = (int)(ev.getY() + 0.5f);
			// Deltas are previous minus current: a finger moving up from y=100 to y=90 gives
			// dy=10, a scroll toward later content.
			int dx = lastX - x;
			int dy = lastY - y;

			if (scrollState == INITIAL_SCROLL_STATE)
			{
				if (Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop)
				{
					event.recycle();
					return true;
				}
			}

			// The parent gets first claim on the move; scrollOffset reports how far this view
			// shifted in the window, and subtracting it from the stored point keeps the next delta
			// from counting that shift.
			boolean preScrolled = dispatchNestedPreScroll(dx, dy, scrollConsumed, scrollOffset);
			lastX = x - scrollOffset[0];
			lastY = y - scrollOffset[1];
			if (preScrolled)
			{
				dx -= scrollConsumed[0];
				dy -= scrollConsumed[1];
				event.offsetLocation(scrollOffset[0], scrollOffset[1]);
				nestedOffset[0] += scrollOffset[0];
				nestedOffset[1] += scrollOffset[1];
			}

			if (!preScrolled)
			{
				// Without pre-scroll the WebView handles upward finger moves and any move once
				// scrolled; only a downward drag at scrollY 0 goes to the parent as unconsumed
				// scroll, e.g. dy=-15 at the top becomes dispatchNestedScroll(0, 0, dx, -15).
				if (dy >= 0 || getScrollY() != 0)
				{
					if (dy != 0) setScrollState(2);
					super.onTouchEvent(ev);
				}
				else if (dispatchNestedScroll(0, 0, dx, dy, scrollOffset))
				{
					lastX -= scrollOffset[0];
					lastY -= scrollOffset[1];
					event.offsetLocation(scrollOffset[0], scrollOffset[1]);
					nestedOffset[0] += scrollOffset[0];
					nestedOffset[1] += scrollOffset[1];
					setScrollState(1);
				}
			}
			else
			{
				setScrollState(1);
			}

			if (scrollState != INITIAL_SCROLL_STATE)
				if (isLongClickable())
					setLongClickEnabled(false);
		}	break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// When the parent scrolled, the release is turned into a cancel so the WebView does
			// not treat the gesture as a tap; every gesture end then stops nested scrolling,
			// resets the state and restores long clicks.
			if (scrollState == 1)
				ev.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(ev);
			stopNestedScroll();
			setScrollState(INITIAL_SCROLL_STATE);
			setLongClickEnabled(true);
			break;
		}
		event.recycle();
		return true;
	}

	@Override
	public void setNestedScrollingEnabled(boolean enabled)
	{
		nestedScrollHelper.setNestedScrollingEnabled(enabled);
	}

	@Override
	public boolean startNestedScroll(int axes)  // SCROLL_AXIS_...
	{
		return nestedScrollHelper.startNestedScroll(axes, 0);
	}

	@Override
	public void stopNestedScroll()
	{
		nestedScrollHelper.stopNestedScroll(0);
	}

	public final void setLongClickEnabled(boolean enable)
	{
		// Disabling installs the consuming listener; enabling clears it so the WebView's own
		// long-press handling returns.
		this.setOnLongClickListener(enable ? null : savedLongClickListener);
		this.setLongClickable(enable);
		this.setHapticFeedbackEnabled(enable);
	}

	@Override
	public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed)
	{
		return nestedScrollHelper.dispatchNestedFling(velocityX, velocityY, consumed);
	}

	@Override
	public boolean dispatchNestedPreFling(float velocityX, float velocityY)
	{
		return nestedScrollHelper.dispatchNestedPreFling(velocityX, velocityY);
	}

	@Override
	public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow)
	{
		return nestedScrollHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
	}

	@Override
	public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed,
			int dyUnconsumed, int[] offsetInWindow)
	{
		return nestedScrollHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed,
										offsetInWindow);
	}

	@Override
	public boolean hasNestedScrollingParent()
	{
		return nestedScrollHelper.hasNestedScrollingParent();
	}

	public void setScrollState(int state)
	{
		// A call with the current state returns early.
		if (state == scrollState) return;
		scrollState = state;
	}
}
