/*
 * Runs SpreadAdView end to end against the local ad server. Each test loads one of the server's
 * demo keys into a FrameLayout on the activity, waits for the first listener event, and then
 * advances the main looper clock with idle to step the ad's timers. The tests cover an image ad
 * with a countdown, a text ad with a click area, a skip button with a confirm dialog, an HTML ad
 * with a custom area, and failure by server error and by timeout. Reports sent from worker threads
 * are checked by polling Servers.adLog with waitFor.
 */
package com.jalnotra.interstitial;

import static jp.co.cyvabex.jyukai.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.Servers;

@RunWith(RobolectricTestRunner.class)
public class SpreadAdViewTest extends AdTestCase {
	private FrameLayout parent;

	@Before
	public void addParent() {
		parent = new FrameLayout(activity);
		activity.setContentView(parent);
	}

	private SpreadAdView load(String key) throws Exception {
		// The request's answer reaches listeners only through a post to the main looper, so a
		// listener set right after the constructor still hears the first event.
		SpreadAdView ad = new SpreadAdView(activity, key, parent, 998, false);
		ad.spreadAdListener = events;
		// This returns on any first event, whether success or failure.
		waitFor(() -> !events.heard.isEmpty());
		return ad;
	}

	private static void idle(int seconds) {
		ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
	}

	@Test
	public void showsAnImageAdWithACountdownAndClosesAfterShowAndStayTime() throws Exception {
		SpreadAdView ad = load("demo-image");
		// The server records the request fields an and se. Matching them exactly proves that the
		// label and operator set in AdTestCase survive URL encoding.
		assertEquals("Deep & Forest 樹海 AT&T", Servers.lastAsk.get("an") + " " + Servers.lastAsk.get("se"));
		assertEquals(ad.getContainer(), parent.getChildAt(0));
		assertEquals("[received, displayed]", events.heard.toString());
		TextView corner = ad.getContainer().findViewById(70008);
		assertEquals(View.VISIBLE, corner.getVisibility());
		assertEquals("5", corner.getText().toString());
		// The corner counts down once per second: 5 at display, then 4 after one second.
		idle(1);
		assertEquals("4", corner.getText().toString());

		// This touch produces no click. The ad still closes once 4 more seconds have passed.
		touchAt(ad.getContainer().findViewById(70001), 10, 200);
		idle(4);
		assertEquals("[received, displayed, close]", events.heard.toString());
		waitFor(() -> Servers.adLog.contains("imp demo-image img-1"));
		// Exactly two reports reach the server, the impression among them.
		assertEquals(2, Servers.adLog.size());
	}

	@Test
	public void aTouchInsideTheClickAreaOpensTheLink() throws Exception {
		SpreadAdView ad = load("demo-text");
		assertEquals("Play the new stage", ((TextView) ad.getContainer().findViewById(70005)).getText().toString());
		assertEquals(View.GONE, ad.getContainer().findViewById(70008).getVisibility());
		// The touch at 50,60 inside view 70010 opens the ad's link. The server logs the click with
		// those same coordinates.
		touchAt(ad.getContainer().findViewById(70010), 50, 60);
		assertEquals("[received, displayed, clicked]", events.heard.toString());
		assertEquals("https://example.com/app", shadowOf(activity).getNextStartedActivity().getDataString());
		waitFor(() -> Servers.adLog.contains("click demo-text text-1 50 60"));
		// action type 2 keeps the timers: the ad still closes after its show and stay time
		idle(4);
		assertEquals("[received, displayed, clicked, close]", events.heard.toString());
	}

	@Test
	public void theSkipButtonClosesTheAdAndConfirmModeOneAsksFirst() throws Exception {
		SpreadAdView ad = load("demo-confirm");
		TextView corner = ad.getContainer().findViewById(70008);
		assertEquals(View.GONE, corner.getVisibility());
		// In this ad the corner starts hidden and appears after 2 seconds, showing the skip text.
		idle(2);
		assertEquals(View.VISIBLE, corner.getVisibility());
		assertEquals("跳过", corner.getText().toString());
		touch(corner);
		assertEquals("[received, displayed, closedByUser]", events.heard.toString());
		// Five more seconds bring no further event, so skipping also stops the close timer.
		idle(5);
		assertEquals(3, events.heard.size());

		touchAt(ad.getContainer().findViewById(70001), 10, 20);
		// In confirm mode one, a touch opens nothing at first. The link opens only after the
		// dialog's positive button is pressed and the looper runs.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("https://example.com/new-game", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void showsAnHtmlAdAndHandsTheCustomAreaToTheApp() throws Exception {
		SpreadAdView ad = load("demo-html");
		View web = ad.getContainer().findViewById(70007);
		assertTrue(shadowOf((android.webkit.WebView) web).getLastLoadDataWithBaseURL().data.contains("Forest event"));
		// 70009 is the custom area's view id, 3 is the show time and 2 is the stay time passed to
		// the app.
		assertEquals("[received, displayed, custom 70009 3 2]", events.heard.toString());
		touch(web);
		assertEquals("https://example.com/event", shadowOf(activity).getNextStartedActivity().getDataString());
		assertEquals("clicked", events.heard.get(3));
	}

	@Test
	public void failsWithATimeoutWhenNoAdComesWithinThreeSecondsAndOnAServerError() throws Exception {
		// The server answers this key with an error. It reaches the listener as failed plus the
		// error text.
		load("demo-none");
		assertEquals("[failed failed]", events.heard.toString());

		server.stop(0);
		events.heard.clear();
		// This socket binds the ad port but never replies, so only the ad's own timer can end the
		// request. Nothing is heard at 2 seconds, and REQUEST_TIMEOUT arrives at 3.
		try (ServerSocket silent = new ServerSocket(Servers.AD_PORT, 5, InetAddress.getByName("127.0.0.1"))) {
			SpreadAdView ad = new SpreadAdView(activity, "demo-image", parent, 998, false);
			ad.spreadAdListener = events;
			idle(2);
			assertTrue(events.heard.isEmpty());
			idle(1);
			assertEquals("[failed REQUEST_TIMEOUT]", events.heard.toString());
		}
	}
}
