/*
 * Shows the ranking page with JavaScript enabled and passes its page events to the listener. A
 * load error swaps in a built-in page whose Retry link comes back as onUpdate. load remembers the
 * URL so that retry can reload it.
 */
package jp.basicinc.gamefeat.ranking.android.sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.basicinc.gamefeat.ranking.android.sdk.listener.GFRankingWebViewListener;

/**
 * The ranking page. Its links reach the listener: gamefeat://back,
 * gamefeat://update, gamefeat://browser?url=... (the outside browser) and
 * market links; other links open in the view itself.
 */
public class GFRankingWebView extends WebView {

	static final String ERROR_PAGE = "<html><body><p>Could not connect to the server.</p>"
			+ "<p><a href=\"gamefeat://update\">Retry</a></p></body></html>";

	public String mUrl = "";

	public GFRankingWebView(Context context, final GFRankingWebViewListener listener) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				listener.onStart(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				listener.onFinish(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				listener.onError(view, errorCode, description, failingUrl);
				showError();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				listener.onClick(view, url);
				Uri uri = Uri.parse(url);
				// Market links are tested first, so a play.google.com link goes to onMarket even
				// over http. Any other non-gamefeat link reaches onBrowser and, because this
				// returns false, loads in this view.
				if ("market".equals(uri.getScheme()) || "play.google.com".equals(uri.getHost())) {
					listener.onMarket(url);
				} else if (!"gamefeat".equals(uri.getScheme())) {
					listener.onBrowser(url);
					return false;
				} else if ("back".equals(uri.getHost())) {
					listener.onBack();
				} else if ("update".equals(uri.getHost())) {
					listener.onUpdate();
				} else if ("browser".equals(uri.getHost())) {
					listener.onOutsideBrowser(uri.getQueryParameter("url"));
				}
				return true;
			}
		});
	}

	public void load(String url) {
		mUrl = url;
		loadUrl(url);
	}

	public void retry() {
		// Before any load, mUrl is the empty string.
		loadUrl(mUrl);
	}

	public void showError() {
		loadDataWithBaseURL(null, ERROR_PAGE, "text/html", "UTF-8", null);
	}
}
