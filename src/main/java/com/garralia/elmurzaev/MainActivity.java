/*
 * Hosts a single-page browser made of an address field, a progress bar, a pull-to-refresh wrapper
 * and a NestedWebView, with the activity itself listening for editor actions, focus changes,
 * refreshes, downloads and billing events. Typed text or a VIEW intent's data goes through
 * loadUrl, which picks a direct load, an http-prefixed load or a search query. PageViewClient and
 * ChromeClient feed page start, progress, title and finish into the shared progress bar, address
 * hint and refresh spinner. File picking spans onShowFileChooser, which stores the WebView
 * callback, and onActivityResult, which completes it.
 */
package com.garralia.elmurzaev;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import lib.app.callbacks.UpdateCheckListener;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

public class MainActivity extends AppCompatActivity implements DownloadListener,
				BillingProcessor.IBillingHandler, TextView.OnEditorActionListener, View.OnFocusChangeListener, SwipeRefreshLayout.OnRefreshListener
{
	public SwipeRefreshLayout swipeRefresh;
	public NestedWebView webView;
	public EditText addressField;
	public ProgressBar progressBar;
	public BillingProcessor billingHelper;
	public AdView adView;
	/**
	 * Set by ChromeClient.onShowFileChooser and consumed in onActivityResult when the picker
	 * returns; it holds only the most recent chooser request.
	 */
	public ValueCallback<Uri[]> filePathCallback;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		getDelegate().setSupportActionBar(toolbar);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		addressField = (EditText) findViewById(R.id.addressField);
		addressField.setOnEditorActionListener(this);
		addressField.setOnFocusChangeListener(this);

		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		swipeRefresh.setOnRefreshListener(this);

		webView = (NestedWebView) findViewById(R.id.webview);
		webView.setWebViewClient(new PageViewClient());
		webView.setWebChromeClient(new ChromeClient());
		webView.setDownloadListener(this);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);

		adView = (AdView) findViewById(R.id.adView);
		// onBillingInitialized runs once initialize() completes and decides whether the banner ad
		// is shown.
		billingHelper = BillingProcessor.newBillingProcessor(this, null, this);
		billingHelper.initialize();

		AppUpdateManager updateManager = AppUpdateManagerFactory.create(this);
		Task<AppUpdateInfo> updateInfoTask = updateManager.getAppUpdateInfo();
		// The update-info task's success result is delivered on the main thread to
		// UpdateCheckListener, which also receives the manager.
		updateInfoTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new UpdateCheckListener(this, updateManager));
		Intent intent = getIntent();
		// A VIEW intent carrying data, such as a link opened from another app, is loaded; any
		// other launch opens the fixed start page.
		String query = (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getDataString() != null) ? intent.getDataString() : "https://google.com";
		loadUrl(query);
	}

	@Override
	public void onBackPressed()
	{
		// Back walks the WebView history first and leaves the activity only when there is no
		// earlier page.
		if (webView.canGoBack()) webView.goBack();
		else super.onBackPressed();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is offered to the billing processor first, since the purchase flow started
		// from the menu also returns here.
		billingHelper.handleActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the one used by onShowFileChooser; parseResult yields the picked
		// URIs, or null when the user cancelled.
		if (requestCode == 1)
			filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();
		Intent intent;
		switch (itemId)
		{
		case R.id.my_exit:
			finish();
			break;
		case R.id.my_about:
			intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.my_donat:
			intent = new Intent(this, DonatActivity.class);
			startActivity(intent);
			break;
		// Starts buying the "noads" product; success arrives in onProductPurchased.
		case R.id.no_ads:
			billingHelper.purchase(this, "noads");
			break;
		}
		// Handled items still return the superclass result rather than true.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBillingInitialized()
	{
		// An owned "noads" purchase removes the banner entirely; otherwise a new ad request is
		// loaded.
		if (billingHelper.isPurchased("noads")) adView.setVisibility(View.GONE);
		else adView.loadAd(new AdRequest(new AdRequest.Builder()));
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		// Only the keyboard's Go action loads the typed text and hides the keyboard; any other
		// action just drops focus, and returning true consumes the event.
		if (actionId == EditorInfo.IME_ACTION_GO)
		{
			loadUrl(v.getText().toString());
			InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
		}
		// Clearing focus triggers onFocusChange(false), which empties the field and shows the page
		// title as hint.
		addressField.clearFocus();
		return true;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		// On focus the current URL is put in the field and selected so typing replaces it; on blur
		// the field is emptied and the title becomes the hint.
		if (hasFocus)
		{
			addressField.setHint(R.string.address_field_hint);
			addressField.setText(webView.getUrl());
			addressField.selectAll();
		}
		else
		{
			addressField.setText("");
			addressField.setHint(webView.getTitle());
		}
	}

	@Override
	public void onRefresh()
	{
		// PageViewClient.onPageFinished stops the refresh spinner once the reload completes.
		webView.reload();
	}

	@Override
	public void onProductPurchased(String productId, TransactionDetails details)
	{
		Toast.makeText(this, "Thanks", Toast.LENGTH_SHORT).show();
		// The ad is hidden at once; on later launches onBillingInitialized keeps it hidden.
		adView.setVisibility(View.GONE);
	}

	@Override
	public void onBillingError(int error, Throwable thrw) {}

	@Override
	public void onPurchaseHistoryRestored() {}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition,
								String mimeType, long contentLength)
	{
		// Saving to the public Downloads directory is gated on the storage permission; without it
		// the dialog only opens the app's settings page, and the user must start the download
		// again.
		int res = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (res != PackageManager.PERMISSION_GRANTED)
		{
			AlertDialog.Builder permissionsDialog = new AlertDialog.Builder(MainActivity.this);
			permissionsDialog.setTitle("PERMISSION");
			permissionsDialog.setMessage("Grant required permissions and retry");
			permissionsDialog.setPositiveButton("GRANT", (dialog, which) -> {
				Intent settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
											 Uri.parse("package:" + getPackageName()));
				startActivity(settings);
			});
			permissionsDialog.setCancelable(false);
			permissionsDialog.create().show();
		}
		else
		{
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
			request.setMimeType(mimeType);
			// The page's cookies and user agent are copied onto the request so DownloadManager
			// fetches the file with the same session as the WebView.
			String cookies = CookieManager.getInstance().getCookie(url);
			request.addRequestHeader("Cookie", cookies);
			request.addRequestHeader("User-Agent", userAgent);
			request.setDescription("Downloading");
			// guessFileName combines URL, Content-Disposition and MIME type, e.g. a URL ending in
			// report.pdf with no disposition gives report.pdf; the same name serves as title and
			// saved file name.
			request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimeType));
			request.allowScanningByMediaScanner();
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
													  URLUtil.guessFileName(url, contentDisposition, mimeType));
			DownloadManager dm = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
			dm.enqueue(request);
			Toast.makeText(this, "Download started", Toast.LENGTH_SHORT).show();
		}
	}

	public final void loadUrl(String url)
	{
		if (URLUtil.isValidUrl(url))
		{
			webView.loadUrl(url);
		}
		else if (Patterns.WEB_URL.matcher(url).matches())
		{
			webView.loadUrl("http://" + url);
		}
		else
		{
			webView.loadUrl("https://appsmartfind.com?n=70&q=" + Uri.encode(url));
		}
	}

	/**
	 * Routes WebView progress, file-chooser requests and fullscreen custom views into this
	 * activity's widgets and window.
	 */
	public class ChromeClient extends WebChromeClient
	{
		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			super.onProgressChanged(view, newProgress);
			// newProgress runs from 0 to 100 and drives the bar directly; onPageFinished resets it
			// to 0 and hides the bar.
			progressBar.setProgress(newProgress);
		}

		@Override
		public boolean onShowFileChooser(WebView webView,
										 ValueCallback<Uri[]> filePathCallback,
										 FileChooserParams fileChooserParams)
		{
			// Overwrites any earlier callback and launches the system picker with request code 1;
			// returning true tells the WebView the request is being handled, so onActivityResult
			// must answer it.
			MainActivity.this.filePathCallback = filePathCallback;
			startActivityForResult(fileChooserParams.createIntent(), 1);
			return true;
		}

		@Override
		public void onHideCustomView()
		{
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			ViewGroup parent = (ViewGroup) getWindow().getDecorView();
			// Removes the decor view's last child, relying on onShowCustomView having appended the
			// fullscreen view there with nothing added after it.
			parent.removeViewAt(parent.getChildCount() - 1);
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback)
		{
			View decor = getWindow().getDecorView();
			// Immersive sticky fullscreen hides the status and navigation bars with a stable
			// layout, so the custom view, such as fullscreen video, covers the whole window.
			decor.setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			((ViewGroup) decor).addView(view);
			// bringToFront keeps the added view above the activity content in the decor's drawing
			// order.
			view.bringToFront();
		}
	}

	/**
	 * Reflects page loading in the address hint, progress bar and refresh spinner, and decides
	 * which navigations leave the WebView.
	 */
	public class PageViewClient extends WebViewClient
	{
		@Override
		public void onPageCommitVisible(WebView webView, String s)
		{
			super.onPageCommitVisible(webView, s);
			// Once the new page is visible, its title replaces the URL hint set in onPageStarted.
			addressField.setHint(webView.getTitle());
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
			progressBar.setVisibility(View.VISIBLE);
			addressField.setHint(url);
			// Moving focus to the page takes it off the address field, which runs that field's
			// blur handling.
			view.requestFocus();
		}
		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.GONE);
			progressBar.setProgress(0);
			// Ends the pull-to-refresh spinner started through onRefresh.
			if (swipeRefresh.isRefreshing()) swipeRefresh.setRefreshing(false);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Any URL containing youtube.com is handed to the system as a VIEW intent and not
			// loaded in the WebView.
			if (url.contains("youtube.com"))
			{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				return true;
			}
			// Non-http(s) schemes such as intent: or mailto: are parsed into an Intent; clearing
			// component and selector and adding BROWSABLE limits the launch to activities that
			// accept browsable links. A missing handler or bad URI is only logged, and true is
			// returned either way so the WebView never loads these itself.
			if (!URLUtil.isNetworkUrl(url))
			{
				try
				{
					Intent intent = new Intent(Intent.getIntent(url));
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					intent.setSelector(null);
					startActivity(intent);
				}
				catch (ActivityNotFoundException | java.net.URISyntaxException e)
				{
					e.printStackTrace();
				}
				return true;
			}
			else return super.shouldOverrideUrlLoading(view, url);
		}
	}
}
