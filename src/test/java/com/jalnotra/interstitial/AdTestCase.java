/*
 * Shared setup for the Robolectric ad tests. Before each test it clears the ad log, starts the
 * local ad server from Servers.ads(), and builds a DeepForest activity. It then sets an app label,
 * an operator name and a device model that contain spaces, '&', '+' and non-ASCII letters, so
 * requests must encode them. After each test the server is stopped.
 */
package com.jalnotra.interstitial;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import jp.dalrotix.deepforest.DeepForest;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import stubs.Servers;

/** The ad tests' common ground: the stand-in ad server, the game's activity, and the app's listener. */
abstract class AdTestCase {
	HttpServer server;
	Activity activity;
	final Events events = new Events();

	@Before
	public void startServer() throws Exception {
		// adLog is static, so it is emptied before each test to keep earlier reports out of this
		// test's counts.
		Servers.adLog.clear();
		server = Servers.ads();
		activity = Robolectric.buildActivity(DeepForest.class).setup().get();
		// names as devices give them: spaces, '&', '+' and letters beyond ASCII
		activity.getApplicationInfo().nonLocalizedLabel = "Deep & Forest 樹海";
		shadowOf(activity.getSystemService(TelephonyManager.class)).setNetworkOperatorName("AT&T");
		ShadowBuild.setModel("Galaxy S21+");
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	static void touch(View view) {
		touchAt(view, 10, 20);
	}

	static void touchAt(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Only an ACTION_UP is dispatched. The looper then runs, so handlers and anything they
		// posted finish before the test asserts.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}
}
