/*
 * Checks MainActivity's options menu, the about and donation screens, the remove-ads purchase path
 * and the update listener under Robolectric. Each test gets a fresh activity and its shadow from
 * field initialisers. The billing test attaches a proxy billing service to a binder that the
 * application shadow hands out on bind. The update test feeds a fake update manager to the
 * listener.
 */
package com.garralia.elmurzaev;

import android.app.Activity;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import lib.app.callbacks.UpdateCheckListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
		// Takes the first child of the content frame, which assumes each screen's layout root is a
		// TextView.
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
	public void noAdsAsksTheStoreForTheProduct()
	{
		// the store's billing service as the test sets it: it records what is asked for and cancels it
		List<String> asked = new ArrayList<>();
		Binder store = new Binder();
		store.attachInterface((IInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {IInAppBillingService.class}, (proxy, method, args) -> {
			// Methods returning int get 0. Every other call records the method name with arguments
			// 2 and 3, which for getBuyIntent are the product and its type.
			if (method.getReturnType() == int.class) return 0;
			asked.add(method.getName() + " " + args[2] + " " + args[3]);
			Bundle cancelled = new Bundle();
			cancelled.putInt("RESPONSE_CODE", 1);
			return cancelled;
		}), IInAppBillingService.class.getName());
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(null, store);
		// The service connection arrives through the main looper, so the looper is idled before
		// the menu item is clicked.
		activity.billingHelper.initialize();
		shadowOf(Looper.getMainLooper()).idle();
		shadow.clickMenuItem(R.id.no_ads);
		assertEquals(Arrays.asList("getBuyIntent noads inapp"), asked);
		// A cancelled buy leaves the banner visible.
		assertEquals(View.VISIBLE, activity.adView.getVisibility());
	}

	@Test
	public void finishedPurchaseThanksAndHidesBannerAlsoAtTheNextStart()
	{
		assertEquals(View.VISIBLE, activity.adView.getVisibility());
		// The result carries purchase data for the noads product, which must bring a thank-you
		// toast and hide the banner.
		activity.onActivityResult(32459, Activity.RESULT_OK, new Intent()
				.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"noads\",\"purchaseToken\":\"t\"}"));
		assertEquals("Thanks", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, activity.adView.getVisibility());
		// Running async tasks inline lets any background work started during the second activity's
		// setup finish first. A hidden banner there shows the purchase outlasts the first
		// activity.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		assertEquals(View.GONE, Robolectric.setupActivity(MainActivity.class).adView.getVisibility());
	}

	@Test
	public void updateFlowStartsOnlyWhenAnUpdateIsAvailable()
	{
		assertNull(shadow.getNextStartedActivityForResult());
		// The fake manager first reports no update, so the listener must open no flow. After
		// setUpdateAvailable, the same listener must open the immediate flow.
		FakeAppUpdateManager store = new FakeAppUpdateManager(activity);
		UpdateCheckListener listener = new UpdateCheckListener(activity, store);
		store.getAppUpdateInfo().addOnSuccessListener(listener);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(store.isImmediateFlowVisible());
		store.setUpdateAvailable(2);
		store.getAppUpdateInfo().addOnSuccessListener(listener);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(store.isImmediateFlowVisible());
	}
}
