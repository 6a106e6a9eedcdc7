package com.garralia.elmurzaev;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

// Starts the app as Android's launcher does, or with an ACTION_VIEW link (-Durl=...), and prints the screen.
// No test: it asserts nothing. Run: mvn -q test -Dtest=Launch [-Durl=example.org]
@RunWith(RobolectricTestRunner.class)
public class Launch
{
	@Test
	public void launch()
	{
		String url = System.getProperty("url");
		// With no url property this is a plain launcher start; otherwise the link opens as if sent
		// by another app.
		Intent intent = url == null ? new Intent(Intent.ACTION_MAIN)
				: new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		MainActivity activity = MainActivityTest.start(intent);
		// Runs the posted main-thread work so the page load and menu are settled before anything
		// is printed.
		shadowOf(Looper.getMainLooper()).idle();
		Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
		StringBuilder titles = new StringBuilder();
		// Joins the titles with ", " and puts nothing before the first, e.g. "A, B".
		for (int i = 0; i < menu.size(); i++) titles.append(i == 0 ? "" : ", ").append(menu.getItem(i).getTitle());
		System.out.println("web view loaded: " + shadowOf(activity.webView).getLastLoadedUrl());
		System.out.println("address field hint: " + activity.addressField.getHint());
		System.out.println("menu: " + titles);
		System.out.println("ad banner shown: " + (activity.adView.getVisibility() == View.VISIBLE));
	}
}
