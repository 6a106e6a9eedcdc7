/*
 * Sends synthetic touch sequences to the activity's WebView and checks how it shares a vertical
 * drag with the swipe-refresh parent. touch builds each event at the current uptime at x 50. setUp
 * enables real draw traversals and makes the view long-clickable, so tests can see long-click
 * switched off during a drag and restored on release.
 */
package com.garralia.elmurzaev;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowView;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// the refresh spinner's animation ends only when the window is really drawn
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NestedWebViewTest
{
	MainActivity activity;

	@Before
	public void setUp()
	{
		// This is set before the activity starts, so its window is drawn for real from the first
		// frame.
		ShadowView.setUseRealDrawTraversals(true);
		activity = MainActivityTest.start(new Intent(Intent.ACTION_MAIN));
		activity.webView.setLongClickable(true);
	}

	void touch(int action, float y)
	{
		long now = SystemClock.uptimeMillis();
		activity.webView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 50, y, 0));
	}

	@Test
	public void pullingDownAtTheTopScrollsTheParentAndRefreshes()
	{
		touch(MotionEvent.ACTION_DOWN, 10);
		assertTrue(activity.webView.hasNestedScrollingParent());
		touch(MotionEvent.ACTION_MOVE, 300);
		assertFalse(activity.webView.isLongClickable());
		touch(MotionEvent.ACTION_UP, 300);
		assertFalse(activity.webView.hasNestedScrollingParent());
		assertTrue(activity.webView.isLongClickable());
		assertTrue(activity.swipeRefresh.isRefreshing());
		// Idling a second lets the spinner animation end, after which the refresh reloads the page
		// exactly once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, shadowOf(activity.webView).getReloadInvocations());
	}

	@Test
	public void draggingBackWhileTheParentTakesTheScrollMovesItByEachStepOnly()
	{
		touch(MotionEvent.ACTION_DOWN, 10);
		touch(MotionEvent.ACTION_MOVE, 300);
		// Moving back up in 10-pixel steps while the parent holds the pull must shrink the pull
		// only by each step, so stopping at 200 still refreshes.
		for (int y = 290; y >= 200; y -= 10)
			touch(MotionEvent.ACTION_MOVE, y);
		touch(MotionEvent.ACTION_UP, 200);
		assertTrue(activity.swipeRefresh.isRefreshing());
	}

	@Test
	public void scrollingThePageUpLeavesTheParent()
	{
		touch(MotionEvent.ACTION_DOWN, 300);
		// Dragging upward from 300 to 10 scrolls the page, not the parent, so release starts no
		// refresh.
		touch(MotionEvent.ACTION_MOVE, 10);
		assertEquals(2, activity.webView.scrollState);
		assertFalse(activity.webView.isLongClickable());
		touch(MotionEvent.ACTION_UP, 10);
		assertFalse(activity.swipeRefresh.isRefreshing());
	}
}
