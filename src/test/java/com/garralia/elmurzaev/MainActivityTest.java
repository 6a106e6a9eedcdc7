/*
 * Drives MainActivity under Robolectric and checks its browsing behaviour through shadows:
 * address-field navigation, page-client callbacks, back handling, downloads, file picking,
 * full-screen custom views and link routing. setUp gives each test a fresh activity, started by
 * start with a launcher intent, and web holds the shadow of its WebView. Through web, assertions
 * read the last loaded URL, the history and the clients the activity installed. Tests call those
 * clients and listeners directly instead of loading real pages, then inspect views, started
 * intents, dialogs, toasts and system services.
 */
package com.garralia.elmurzaev;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.webkit.WebViewFactory;
import android.webkit.WebViewFactoryProvider;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	MainActivity activity;
	ShadowWebView web;

	/**
	 * Runs the activity through create, start and resume with the given intent. Launch and
	 * NestedWebViewTest also start their activity here, so a change here changes how they start
	 * too.
	 */
	static MainActivity start(Intent intent)
	{
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	@Before
	public void setUp()
	{
		activity = start(new Intent(Intent.ACTION_MAIN));
		web = shadowOf(activity.webView);
	}

	@Test
	public void startLoadsHomeOrTheLinkItWasOpenedWith()
	{
		// A launcher intent carries no data, so the home page is what loads first.
		assertEquals("https://google.com", web.getLastLoadedUrl());
		MainActivity viewing = start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/a")));
		assertEquals("https://example.org/a", shadowOf(viewing.webView).getLastLoadedUrl());
	}

	@Test
	public void goLoadsUrlDomainOrSearch()
	{
		String[][] cases = {{"https://example.org/a?b=1", "https://example.org/a?b=1"},
				{"example.org", "http://example.org"}, {"cats and dogs", "https://appsmartfind.com?n=70&q=cats%20and%20dogs"}};
		InputMethodManager keyboard = activity.getSystemService(InputMethodManager.class);
		for (String[] c : cases)
		{
			// Focus and a shown keyboard are set up on every pass, so the last assertion proves
			// that Go hides the keyboard, not that it was never shown.
			activity.addressField.requestFocus();
			shadowOf(activity).setCurrentFocus(activity.addressField);
			keyboard.showSoftInput(activity.addressField, 0);
			activity.addressField.setText(c[0]);
			activity.addressField.onEditorAction(EditorInfo.IME_ACTION_GO);
			assertEquals(c[1], web.getLastLoadedUrl());
			assertFalse(shadowOf(keyboard).isSoftInputVisible());
		}
	}

	@Test
	public void focusShowsUrlSelectedAndBlurShowsTitle()
	{
		activity.addressField.requestFocus();
		assertEquals("https://google.com", activity.addressField.getText().toString());
		assertEquals(18, activity.addressField.getSelectionEnd() - activity.addressField.getSelectionStart());
		assertEquals(activity.getString(R.string.address_field_hint), activity.addressField.getHint());
		// Loss of focus is simulated by calling the listener with false. That must clear the text
		// so the hint, which is now the page title, shows through.
		activity.addressField.getOnFocusChangeListener().onFocusChange(activity.addressField, false);
		assertEquals("", activity.addressField.getText().toString());
		assertEquals(activity.webView.getTitle(), activity.addressField.getHint());
	}

	@Test
	public void pageClientsMoveProgressAndHints()
	{
		WebViewClient client = web.getWebViewClient();
		// The callbacks run in load order. Start shows the bar and puts the URL in the hint,
		// progress moves the bar, finish hides it, zeroes it and stops the spinner, and only
		// commit-visible swaps the URL hint for the title.
		client.onPageStarted(activity.webView, "https://example.org/", null);
		assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
		assertEquals("https://example.org/", activity.addressField.getHint());
		web.getWebChromeClient().onProgressChanged(activity.webView, 40);
		assertEquals(40, activity.progressBar.getProgress());
		// Refreshing is forced on so that the finish callback can be seen turning it off.
		activity.swipeRefresh.setRefreshing(true);
		client.onPageFinished(activity.webView, "https://example.org/");
		assertEquals(View.GONE, activity.progressBar.getVisibility());
		assertEquals(0, activity.progressBar.getProgress());
		assertFalse(activity.swipeRefresh.isRefreshing());
		client.onPageCommitVisible(activity.webView, "https://example.org/");
		assertEquals(activity.webView.getTitle(), activity.addressField.getHint());
	}

	@Test
	public void backGoesBackInHistoryElseLeaves()
	{
		// Two history entries allow exactly one step back. The second back press finds no history
		// and finishes the activity.
		web.pushEntryToHistory("https://google.com");
		web.pushEntryToHistory("https://example.org");
		activity.onBackPressed();
		assertEquals(1, web.getGoBackInvocations());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void downloadWithoutPermissionAsksForIt()
	{
		// Without the storage permission, the download opens a dialog that can't be cancelled. Its
		// positive button opens this package's details page in system settings.
		web.getDownloadListener().onDownloadStart("https://example.org/f.pdf", "UA", null, "application/pdf", 10);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("PERMISSION", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:com.garralia.elmurzaev", settings.getDataString());
	}

	@Test
	public void downloadWithPermissionIsQueued()
	{
		// With the permission granted, the queued request carries the URL's cookie and the given
		// user agent as headers. It takes its file name from the content-disposition value rather
		// than the URL (g.pdf, not f.pdf) and saves under Download.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		CookieManager.getInstance().setCookie("https://example.org/", "s=1");
		web.getDownloadListener().onDownloadStart("https://example.org/f.pdf", "UA", "attachment; filename=g.pdf", "application/pdf", 10);
		ShadowDownloadManager manager = shadowOf(activity.getSystemService(DownloadManager.class));
		assertEquals(1, manager.getRequestCount());
		ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(0));
		assertEquals(Arrays.asList(Pair.create("Cookie", "s=1"), Pair.create("User-Agent", "UA")), request.getRequestHeaders());
		assertTrue(request.getDestination().toString().endsWith("/Download/g.pdf"));
		assertEquals("Download started", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fileChooserResultReachesThePage()
	{
		// the host's WebView parses the picker's result; Robolectric has none, so a plain one stands in
		Object statics = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {WebViewFactoryProvider.Statics.class},
				(proxy, method, args) -> new Uri[] {((Intent) args[1]).getData()});
		// Every provider method returns the statics proxy, and every statics method returns the
		// intent's data URI as a one-element array. So only an intent that carries data is parsed.
		ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance", Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] {WebViewFactoryProvider.class}, (proxy, method, args) -> statics));
		// A one-element array lets the lambda store the callback's value, since captured locals
		// must be effectively final.
		Uri[][] chosen = new Uri[1][];
		ValueCallback<Uri[]> callback = value -> chosen[0] = value;
		// The parameters supply a GET_CONTENT intent as the picker to launch; the remaining
		// getters return empty values.
		web.getWebChromeClient().onShowFileChooser(activity.webView, callback, new WebChromeClient.FileChooserParams()
		{
			public int getMode() { return MODE_OPEN; }
			public String[] getAcceptTypes() { return null; }
			public boolean isCaptureEnabled() { return false; }
			public CharSequence getTitle() { return null; }
			public String getFilenameHint() { return null; }
			public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
		});
		ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		// The picker must be started for a result with request code 1, and the RESULT_OK data must
		// reach the page's callback unchanged.
		assertEquals(1, picker.requestCode);
		Uri file = Uri.parse("content://files/1");
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(file));
		assertArrayEquals(new Uri[] {file}, chosen[0]);
	}

	@Test
	public void customViewCoversTheScreenUntilHidden()
	{
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View video = new View(activity);
		// Showing the view must add it as the decor view's last child and set the full-screen
		// flag. Hiding it must detach the view and reset the flags to visible.
		web.getWebChromeClient().onShowCustomView(video, null);
		assertSame(video, decor.getChildAt(decor.getChildCount() - 1));
		assertNotEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
		web.getWebChromeClient().onHideCustomView();
		assertNull(video.getParent());
		assertEquals(View.SYSTEM_UI_FLAG_VISIBLE, decor.getSystemUiVisibility());
	}

	@Test
	public void linksGoToOtherAppsOrStay()
	{
		WebViewClient client = web.getWebViewClient();
		// Links for other apps return true and are sent out as an intent with the same URI, while
		// a plain web link returns false and starts nothing.
		assertTrue(client.shouldOverrideUrlLoading(activity.webView, "https://www.youtube.com/watch?v=1"));
		assertEquals("https://www.youtube.com/watch?v=1", shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(client.shouldOverrideUrlLoading(activity.webView, "mailto:a@example.org"));
		assertEquals("mailto:a@example.org", shadowOf(activity).getNextStartedActivity().getDataString());
		assertFalse(client.shouldOverrideUrlLoading(activity.webView, "https://example.org"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		// With resolution checking on, Robolectric throws when no activity handles an intent. The
		// market link must still return true, so the client has to absorb that failure.
		shadowOf(activity.getApplication()).checkActivities(true);
		assertTrue(client.shouldOverrideUrlLoading(activity.webView, "market://details?id=none"));
	}
}
