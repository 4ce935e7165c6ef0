/*
 * Talks to a ranking server whose base URL comes from the manifest meta-data
 * gamefeat_ranking_server. registUuid fetches a device uuid into shared preferences, isUuid tells
 * whether one is stored, and getViewRankingUrl builds the page address with it. getIncetance makes
 * a new instance on each call, and all instances share one preferences file.
 */
package jp.basicinc.gamefeat.ranking.android.sdk.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import jp.basicinc.gamefeat.ranking.android.sdk.activity.GFRankingActivity;
import jp.basicinc.gamefeat.ranking.android.sdk.listener.GFRankingControllerListener;

public class GFRankingController {

	private static final String PREFS = "gamefeat_ranking";
	private static final String KEY_UUID = "uuid";

	private final SharedPreferences prefs;
	private final String server;

	private GFRankingController(Context context) {
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// If the meta-data cannot be read, server stays empty; a missing key gives null, which
		// concatenation turns into the text null.
		String url = "";
		try {
			url = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("gamefeat_ranking_server");
		} catch (Exception e) {
			e.printStackTrace();
		}
		server = url;
	}

	public static GFRankingController getIncetance(Context context) {
		return new GFRankingController(context.getApplicationContext());
	}

	public boolean isUuid() {
		return prefs.getString(KEY_UUID, "").length() > 0;
	}

	/** registers this device with the ranking server and keeps the uuid it hands out */
	public void registUuid(final GFRankingControllerListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		// onStart runs on the caller's thread; the outcome callback and then onFinish run later on
		// the main thread.
		listener.onStart();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String uuid = null;
				try {
					HttpURLConnection con = (HttpURLConnection) new URL(server + "/regist?site_id="
							+ GFRankingActivity.GAME_FEAT_SITE_ID).openConnection();
					con.setConnectTimeout(10000);
					con.setReadTimeout(10000);
					// Only an HTTP 200 is read, and only its first line is taken as the uuid; any
					// other status or an exception leaves it null.
					if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
						BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
						uuid = in.readLine();
						in.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A blank or missing answer becomes empty, which the main-thread step reports as
				// an error without storing it.
				final String result = uuid == null ? "" : uuid.trim();
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (result.length() > 0) {
							prefs.edit().putString(KEY_UUID, result).commit();
							listener.onSuccess();
						} else {
							listener.onError();
						}
						listener.onFinish();
					}
				});
			}
		}).start();
	}

	public String getViewRankingUrl(String gameId) {
		try {
			return server + "/ranking?site_id=" + GFRankingActivity.GAME_FEAT_SITE_ID
					+ "&game_id=" + URLEncoder.encode(gameId == null ? "" : gameId, "UTF-8")
					+ "&uuid=" + prefs.getString(KEY_UUID, "");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
