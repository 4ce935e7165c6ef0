/*
 * Events GFRankingWebView passes on: page start, finish and load error, each link before routing,
 * and the back, update, outside-browser, in-view and market links.
 */
package jp.basicinc.gamefeat.ranking.android.sdk.listener;

import android.graphics.Bitmap;
import android.webkit.WebView;

public interface GFRankingWebViewListener {
	void onStart(WebView view, String url, Bitmap favicon);

	void onFinish(WebView view, String url);

	void onError(WebView view, int errorCode, String description, String failingUrl);

	void onClick(WebView view, String url);

	void onBack();

	void onUpdate();

	void onOutsideBrowser(String link);

	void onBrowser(String link);

	void onMarket(String link);
}
