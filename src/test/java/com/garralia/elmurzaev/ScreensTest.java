package com.garralia.elmurzaev;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest
{
	@Test
	public void menuOpensAboutAndDonateAndExits()
	{
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ShadowActivity shadow = shadowOf(activity);
		shadow.clickMenuItem(R.id.my_about);
		assertEquals(AboutActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		shadow.clickMenuItem(R.id.my_donat);
		assertEquals(DonatActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		shadow.clickMenuItem(R.id.my_exit);
		assertTrue(activity.isFinishing());
	}

	static String text(Class<? extends Activity> screen)
	{
		Activity activity = Robolectric.setupActivity(screen);
		return ((TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
	}

	@Test
	public void aboutAndDonateShowTheirText()
	{
		assertTrue(text(AboutActivity.class).contains("web browser"));
		assertTrue(text(DonatActivity.class).contains("support"));
	}
}
