package com.garralia.elmurzaev;

import android.content.Intent;
import android.view.View;

import lib.app.callbacks.UpdateCheckListener;
import lib.billing.helper.play.store.PurchaseDetails;
import lib.services.mobile.common.ComponentHolder;
import lib.services.mobile.play.core.update.UpdateInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsAndUpdateTest
{
	MainActivity activity;

	@Before
	public void setUp()
	{
		activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
	}

	@Test
	public void bannerShowsUntilNoAdsIsBought()
	{
		assertEquals(View.VISIBLE, activity.adView.getVisibility());
		shadowOf(activity).clickMenuItem(R.id.no_ads);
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
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		new UpdateCheckListener(activity, ComponentHolder.instance.managerProvider.get()).onSuccess(new UpdateInfo(true));
		ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("market://details?id=com.garralia.elmurzaev", store.intent.getDataString());
		assertNotEquals(1, store.requestCode);
	}
}
