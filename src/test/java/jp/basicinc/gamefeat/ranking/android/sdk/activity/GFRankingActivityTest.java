/*
 * Tests GFRankingActivity, opened with game_id "forest 1". With the ranking server on port 18090
 * up, the activity registers the device and loads the ranking URL carrying the uuid that the
 * server recorded. Its WebViewClient takes over the custom scheme's browser and back links, and
 * market links, while plain http links load in the page. With no server it shows an error page
 * whose update link retries. stopServer runs only when a test has started a server.
 */
package jp.basicinc.gamefeat.ranking.android.sdk.activity;

import static jp.co.cyvabex.jyukai.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import jp.basicinc.gamefeat.ranking.android.sdk.view.GFRankingWebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubs.Servers;

@RunWith(RobolectricTestRunner.class)
public class GFRankingActivityTest {
	private HttpServer server;

	@After
	public void stopServer() {
		// The error-page test starts with no server, so the field can still be null here.
		if (server != null)
			server.stop(0);
	}

	private GFRankingActivity open() {
		return Robolectric.buildActivity(GFRankingActivity.class,
				new Intent().putExtra("game_id", "forest 1")).setup().get();
	}

	private static GFRankingWebView webView(GFRankingActivity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		return (GFRankingWebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	private static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// The \A delimiter makes next() return the whole page as one string.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	@Test
	public void registersTheDeviceThenShowsTheRankingAndFollowsItsLinks() throws Exception {
		server = Servers.ranking();
		GFRankingActivity activity = open();
		GFRankingWebView web = webView(activity);
		ShadowWebView shadow = shadowOf(web);
		// The progress dialog shows while loading, and onPageFinished below hides it.
		assertTrue(((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());
		// mUrl stays empty until registration has finished, so the test polls for it.
		waitFor(() -> web.mUrl.length() > 0);
		String uuid = Servers.players.get(Servers.players.size() - 1);
		// The game_id is form-encoded, so "forest 1" becomes forest+1, and the uuid is the newest
		// one the server registered.
		assertEquals("http://127.0.0.1:18090/ranking?site_id=10&game_id=forest+1&uuid=" + uuid, shadow.getLastLoadedUrl());
		String page = fetch(shadow.getLastLoadedUrl());
		assertTrue(page, page.contains("<b>you</b>") && page.contains("Ranking: forest 1"));

		WebViewClient client = shadow.getWebViewClient();
		client.onPageFinished(web, web.mUrl);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The browser link's url parameter is decoded and opened as a new activity; returning true
		// means the web view does not load it.
		assertTrue(client.shouldOverrideUrlLoading(web, "gamefeat://browser?url=https%3A%2F%2Fexample.com%2Fgamefeat"));
		assertEquals("https://example.com/gamefeat", shadowOf(activity).getNextStartedActivity().getDataString());
		// A plain http link returns false, so the web view loads it itself.
		assertFalse(client.shouldOverrideUrlLoading(web, "http://127.0.0.1:18090/ranking?site_id=10&game_id=2"));
		assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=jp.co.cyvabex.jyukai"));

		((GFRankingActivity.JsObject) shadow.getJavascriptInterface("gamefeat")).show();
		assertEquals("GameFeat: RANKING", ShadowToast.getTextOfLatestToast());

		// a registered device goes straight to its ranking
		GFRankingActivity again = open();
		assertEquals(web.mUrl, shadowOf(webView(again)).getLastLoadedUrl());

		// The back link finishes the activity.
		assertTrue(client.shouldOverrideUrlLoading(web, "gamefeat://back"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void showsTheErrorPageWhileTheServerIsDownAndRetriesFromIt() throws Exception {
		GFRankingActivity activity = open();
		GFRankingWebView web = webView(activity);
		ShadowWebView shadow = shadowOf(web);
		// The failed load puts an error page in place, with an update link, and the progress
		// dialog is already dismissed.
		waitFor(() -> shadow.getLastLoadDataWithBaseURL() != null);
		assertTrue(shadow.getLastLoadDataWithBaseURL().data.contains("gamefeat://update"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		server = Servers.ranking();
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "gamefeat://update"));
		// The update link reloads the ranking URL, but the uuid stays empty because registration
		// never succeeded.
		assertEquals("http://127.0.0.1:18090/ranking?site_id=10&game_id=forest+1&uuid=", shadow.getLastLoadedUrl());
		// Another load error, code -2 for the same url, brings the error page back.
		shadow.getWebViewClient().onReceivedError(web, -2, "lost", web.mUrl);
		assertNotNull(shadow.getLastLoadDataWithBaseURL());
	}
}
