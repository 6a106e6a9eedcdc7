package com.garralia.elmurzaev;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lib.app.callbacks.UpdateCheckListener;
import lib.billing.helper.play.store.PurchaseDetails;
import lib.services.mobile.common.ComponentHolder;
import lib.services.mobile.play.core.update.UpdateInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuAndServicesTest
{
	MainActivity activity = Robolectric.setupActivity(MainActivity.class);
	ShadowActivity shadow = shadowOf(activity);

	@Test
	public void menuOpensAboutAndDonateAndExits()
	{
		shadow.clickMenuItem(R.id.my_about);
		assertEquals(AboutActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		shadow.clickMenuItem(R.id.my_donat);
		assertEquals(DonatActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		shadow.clickMenuItem(R.id.my_exit);
		assertTrue(activity.isFinishing());
	}

	static String text(Class<? extends Activity> screen)
	{
		ViewGroup content = Robolectric.setupActivity(screen).findViewById(android.R.id.content);
		return ((TextView) content.getChildAt(0)).getText().toString();
	}

	@Test
	public void aboutAndDonateShowTheirText()
	{
		assertTrue(text(AboutActivity.class).contains("web browser"));
		assertTrue(text(DonatActivity.class).contains("support"));
	}

	@Test
	public void bannerShowsUntilNoAdsIsBought()
	{
		assertEquals(View.VISIBLE, activity.adView.getVisibility());
		shadow.clickMenuItem(R.id.no_ads);
		assertEquals(View.VISIBLE, activity.adView.getVisibility());
		activity.billingHelper.cache.entries.put("noads", new PurchaseDetails());
		activity.onBillingReady();
		assertEquals(View.GONE, activity.adView.getVisibility());
	}

	@Test
	public void finishedPurchaseThanksAndHidesBanner()
	{
		activity.onProductPurchased("noads", new PurchaseDetails());
		assertEquals("Thanks", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, activity.adView.getVisibility());
	}

	@Test
	public void updateFlowStartsOnlyWhenAnUpdateIsAvailable()
	{
		assertNull(shadow.getNextStartedActivityForResult());
		new UpdateCheckListener(activity, ComponentHolder.instance.managerProvider.get()).onSuccess(new UpdateInfo(true));
		ShadowActivity.IntentForResult store = shadow.getNextStartedActivityForResult();
		assertEquals("market://details?id=com.garralia.elmurzaev", store.intent.getDataString());
		assertNotEquals(1, store.requestCode);
	}
}
