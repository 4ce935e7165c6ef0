package com.jalnotra.interstitial;

import static jp.co.cyvabex.jyukai.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.Servers;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest extends AdTestCase {
	private InterstitialAd load(String key) throws Exception {
		// Returns as soon as the listener has heard anything, received or failed.
		InterstitialAd ad = new InterstitialAd(activity, key, 998, 0, true, false, true);
		ad.instlAdListener = events;
		waitFor(() -> !events.heard.isEmpty());
		return ad;
	}

	@Test
	public void showsAnImageAdAndOpensItsLinkOnATouch() throws Exception {
		InterstitialAd ad = load("demo-image");
		assertEquals("[received]", events.heard.toString());
		// These names hold spaces, '&', '+' and non-ASCII letters, so this checks that they reach
		// the server unchanged.
		assertEquals("Deep & Forest 樹海 AT&T Galaxy S21+",
				Servers.lastAsk.get("an") + " " + Servers.lastAsk.get("se") + " " + Servers.lastAsk.get("dt"));
		assertTrue(ad.showConfirmDialog());
		ShadowLooper.idleMainLooper();
		// While it shows, the ad holds orientation 1. After the click closes it, the orientation
		// goes back to -1, unspecified.
		assertEquals(1, activity.getRequestedOrientation());
		String page = shadowOf((android.webkit.WebView) ad.getAdLayout().findViewById(20005)).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("ad.png"));

		touch(ad.getAdLayout().findViewById(20005));
		assertEquals("[received, clicked, close]", events.heard.toString());
		assertEquals("https://example.com/spring-sale", shadowOf(activity).getNextStartedActivity().getDataString());
		assertEquals(-1, activity.getRequestedOrientation());
		// The impression and click reports arrive asynchronously, so the log is waited for.
		waitFor(() -> Servers.adLog.size() == 3);
		assertEquals("[ad demo-image, imp demo-image img-1, click demo-image img-1 10 20]", Servers.adLog.toString());
	}

	@Test
	public void asksFirstInConfirmModeOneAndClosesOnTheCloseButton() throws Exception {
		InterstitialAd ad = load("demo-confirm");
		ad.showConfirmDialog();
		touch(ad.getAdLayout().findViewById(20005));
		// In confirm mode the touch closes the ad and asks first. "clicked" comes only after the
		// positive button.
		assertEquals("[received, close]", events.heard.toString());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("[received, close, clicked]", events.heard.toString());
		assertEquals("https://example.com/new-game", shadowOf(activity).getNextStartedActivity().getDataString());

		ad.showConfirmDialog();
		ad.getAdLayout().findViewById(20002).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("[received, close, clicked, close]", events.heard.toString());
		// The click confirmed through the dialog has no touch point and is reported as -1 -1.
		waitFor(() -> Servers.adLog.contains("click demo-confirm img-2 -1 -1"));
	}

	@Test
	public void showsAnHtmlAdAndReusesAResponseYoungerThanFiveSeconds() throws Exception {
		InterstitialAd ad = load("demo-html");
		ad.showConfirmDialog();
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf((android.webkit.WebView) ad.getAdLayout().findViewById(20006)).getLastLoadDataWithBaseURL().data.contains("Forest event"));
		touch(ad.getAdLayout().findViewById(20006));
		assertEquals("[received, clicked]", events.heard.toString());
		assertEquals("https://example.com/event", shadowOf(activity).getNextStartedActivity().getDataString());

		events.heard.clear();
		// Within five seconds the earlier response is reused, so the server sees only one ad
		// request.
		load("demo-html");
		assertEquals("[received]", events.heard.toString());
		assertEquals(1, Collections.frequency(Servers.adLog, "ad demo-html"));
	}

	@Test
	public void anUnknownKeyAnEmptyErrorOrAStoppedServerEndsInConnectFailed() throws Exception {
		load("demo-none");
		assertEquals("[failed UNKNOWN_KEY demo-none]", events.heard.toString());
		server.stop(0);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", Servers.AD_PORT), 0);
		// A 503 with no body: post() finds no error stream and throws, and the failure text
		// carries the status.
		server.createContext("/", ex -> ex.sendResponseHeaders(503, -1));
		server.start();
		events.heard.clear();
		load("demo-image");
		assertEquals("[failed HTTP 503]", events.heard.toString());
		server.stop(0);
		events.heard.clear();
		load("demo-image");
		// With nothing listening, the failure text starts with the connection error's own message.
		assertTrue(events.heard.toString(), events.heard.get(0).startsWith("failed Connection refused"));
	}
}
