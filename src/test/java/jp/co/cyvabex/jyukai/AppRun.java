/*
 * Walks through the app's screens under Robolectric and prints what each one does, instead of
 * asserting. It starts the ranking and ad servers and opens the launch screen. It then follows
 * that screen into DeepForest, shows a splash ad over a FrameLayout, then shows and clicks an HTML
 * interstitial, opens the ranking screen, and delivers an alarm broadcast, printing the
 * notification that results. Both servers are stopped in finally, even when a step throws.
 */
package jp.co.cyvabex.jyukai;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalnotra.interfaces.OnAdListener;
import com.jalnotra.interstitial.InterstitialAd;
import com.jalnotra.interstitial.SpreadAdView;
import com.midatec.start;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

import jp.basicinc.gamefeat.ranking.android.sdk.activity.GFRankingActivity;
import jp.dalrotix.deepforest.AlarmReceiver;
import jp.dalrotix.deepforest.DeepForest;
import jp.dalrotix.deepforest.MLExternal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import stubs.Servers;

/**
 * Runs the app under Robolectric with the stand-in servers: the launch screen,
 * the game it opens, a splash and an interstitial ad, the ranking screen and
 * an alarm notification.
 * mvn -q test -Dtest=AppRun
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
	private static OnAdListener print(String ad) {
		// A dynamic proxy lets every listener method print its name without writing each one. The
		// second argument is printed when there is one, such as the error text from
		// onConnectFailed.
		return (OnAdListener) Proxy.newProxyInstance(AppRun.class.getClassLoader(), new Class<?>[] { OnAdListener.class },
				(proxy, method, args) -> {
					System.out.println(ad + ": " + method.getName() + (args.length > 1 ? " " + args[1] : ""));
					return null;
				});
	}

	@Test
	public void run() throws Exception {
		HttpServer ranking = Servers.ranking(), ads = Servers.ads();
		try {
			start launch = Robolectric.buildActivity(start.class).setup().get();
			ViewGroup splash = (ViewGroup) ((ViewGroup) launch.findViewById(android.R.id.content)).getChildAt(0);
			System.out.println("launch screen shows drawable " + launch.getResources().getResourceEntryName(
					shadowOf(splash.getChildAt(0).getBackground()).getCreatedFromResId()));
			// Three seconds of looper time pass the launch screen's timer, after which it has
			// started the next activity and is finishing.
			ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
			Intent next = shadowOf(launch).getNextStartedActivity();
			System.out.println("after 3 s: " + next.getComponent().getClassName() + " opens; launch screen finishing: "
					+ launch.isFinishing());

			// The game activity is built from the exact intent that the launch screen started.
			Activity game = Robolectric.buildActivity(DeepForest.class, next).setup().get();
			FrameLayout screen = new FrameLayout(game);
			game.setContentView(screen);
			SpreadAdView spread = new SpreadAdView(game, "demo-image", screen, 998, false);
			spread.spreadAdListener = print("splash ad");
			TestSupport.waitFor(() -> spread.getContainer().getChildCount() > 0);
			// The splash ad has put views in its container; six seconds then let its show timers
			// run out.
			ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);

			InterstitialAd ad = new InterstitialAd(game, "demo-html", 998, 0, true, false, true);
			ad.instlAdListener = print("interstitial ad");
			TestSupport.waitFor(() -> ad.getAdLayout() != null);
			System.out.println("interstitial ad shown: " + ad.showConfirmDialog());
			// The looper runs after the dialog is shown and before performAdClick, so the activity
			// that the click starts can be read right after.
			ShadowLooper.idleMainLooper();
			ad.performAdClick();
			System.out.println("opened: " + shadowOf(game).getNextStartedActivity().getDataString());

			GFRankingActivity rank = Robolectric.buildActivity(GFRankingActivity.class,
					new Intent().putExtra("game_id", "deepforest")).setup().get();
			ShadowWebView web = shadowOf((android.webkit.WebView) ((ViewGroup) ((ViewGroup) rank.findViewById(
					android.R.id.content)).getChildAt(0)).getChildAt(0));
			TestSupport.waitFor(() -> web.getLastLoadedUrl() != null);
			System.out.println("ranking screen loads " + web.getLastLoadedUrl());

			// the game's alarm: a broadcast to the receiver that the manifest registers
			Intent alarm = new Intent(game, AlarmReceiver.class).putExtra("tag", 1).putExtra("text", "The event has begun");
			// The receiver class comes from the package manager's match for the intent, so the
			// manifest entry is exercised too. The receiver is then built by reflection and called
			// directly.
			String receiver = game.getPackageManager().queryBroadcastReceivers(alarm, 0).get(0).activityInfo.name;
			((BroadcastReceiver) Class.forName(receiver).getDeclaredConstructor().newInstance()).onReceive(game, alarm);
			Notification posted = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE))
					.getNotification(1);
			System.out.println("notification 1: " + shadowOf(posted).getContentTitle() + " / " + shadowOf(posted)
					.getContentText() + ", opens " + shadowOf(posted.contentIntent).getSavedIntent().getComponent()
					.getClassName() + "; event available: " + MLExternal.IsEventAvailabe);
			// Work still running on other threads, such as ad reports, gets half a second before
			// finally stops the servers.
			Thread.sleep(500);
		} finally {
			ranking.stop(0);
			ads.stop(0);
		}
	}
}
