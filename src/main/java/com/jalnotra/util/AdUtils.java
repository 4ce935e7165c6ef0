/*
 * Static helpers that the ad views use to build a request and talk to the network. They read the
 * screen, location, app, device, network and operator details, keep a per-device id in shared
 * preferences, post form bodies, download files into the cache folder, and hash text with MD5.
 * debugMode, set through setDebugMode, is the only static field that changes, and it gates every
 * line that log writes. Between calls, only the files that downloadResource writes and the uuid
 * that getUuid stores remain.
 */
package com.jalnotra.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.jalnotra.bean.AdsBean;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.Scanner;
import java.util.UUID;

public final class AdUtils {
	public static final String SDK_VERSION = "1.0";
	public static final int AD_COUNT = 1;
	/**
	 * False by default, so log prints nothing until setDebugMode(true). Being static, it covers
	 * every view in the process.
	 */
	private static boolean debugMode = false;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void log(String msg) {
		// The caller still builds the message string even when debug mode is off; only the Log.d
		// call is skipped.
		if (debugMode)
			Log.d("jalnotra", msg);
	}

	/** width and height in pixels: as the screen stands now, or else the shorter side first */
	public static int[] getScreenSize(Context context, boolean asShown) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// When asShown is true, the metrics come back as they stand. When it is false, the shorter
		// side comes first: a landscape 1920x1080 screen fails 1920 <= 1080 and gives {1080,
		// 1920}, while a portrait screen passes through unchanged.
		if (asShown || dm.widthPixels <= dm.heightPixels)
			return new int[] { dm.widthPixels, dm.heightPixels };
		return new int[] { dm.heightPixels, dm.widthPixels };
	}

	public static double getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/** the last known latitude and longitude, or null */
	public static String[] getLocation(Context context) {
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// Only enabled providers are asked, in the order the manager lists them. The first
			// provider with a last known fix wins, and no new fix is requested.
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null)
					return new String[] { String.valueOf(l.getLatitude()), String.valueOf(l.getLongitude()) };
			}
		} catch (Exception e) {
			// Any failure, such as a denied location permission, ends here and yields null, the
			// same as having no fix at all.
			log("NO_LOCATION " + e);
		}
		return null;
	}

	public static String getLatitude(Context context) {
		// Each call runs its own lookup, so a latitude and a longitude from two separate calls may
		// come from different fixes.
		String[] location = getLocation(context);
		return location == null ? null : location[0];
	}

	public static String getLongitude(Context context) {
		String[] location = getLocation(context);
		return location == null ? null : location[1];
	}

	public static String getAppName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	public static String getAppVersion(Context context) {
		try {
			// Only a failed lookup becomes the empty string; a package with no versionName set
			// still returns null.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/** this device's id for the ad server, made once and kept */
	public static String getUuid(Context context) {
		// The id is random and not tied to the hardware. It stays the same until the app's data is
		// cleared, and commit writes it synchronously on the calling thread.
		SharedPreferences sp = context.getSharedPreferences("sp_dev_info", Context.MODE_PRIVATE);
		String uuid = sp.getString("uuid", null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			sp.edit().putString("uuid", uuid).commit();
		}
		return uuid;
	}

	public static String getDeviceType() {
		return Build.MODEL;
	}

	public static String getDeviceBrand() {
		return Build.BRAND;
	}

	public static String[] getBrandAndModel(Context context) {
		return new String[] { getDeviceBrand(), getDeviceType() };
	}

	private static NetworkInfo getNetwork(Context context) {
		return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}

	public static String getNetType(Context context) {
		NetworkInfo info = getNetwork(context);
		// No active network gives "none" and Wi-Fi gives "wifi". Every other network type,
		// ethernet included, is reported as "mobile".
		return info == null ? "none" : info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}

	public static boolean isConnected(Context context) {
		NetworkInfo info = getNetwork(context);
		return info != null && info.isConnected();
	}

	public static int getOrientation(Context context) {
		return context.getResources().getConfiguration().orientation;
	}

	public static String getServiceProvider(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// An empty string covers both a missing telephony service and a missing operator name.
		return tm == null || tm.getNetworkOperatorName() == null ? "" : tm.getNetworkOperatorName();
	}

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static Integer getDenyFlag() {
		return 0;
	}

	/** an action needs a link to carry out */
	public static boolean checkAction(Context context, Integer actionType, String link) {
		// A link that is null, or blank after trimming, fails the check.
		return link != null && link.trim().length() > 0;
	}

	/** a click counts for an ad that the server named */
	public static boolean canClick(AdsBean ad, boolean report) {
		// True for any non-null ad whose id is set.
		return ad != null && ad.getAdId() != null;
	}

	public static Rect createRect(int left, int top, int right, int bottom) {
		return new Rect(left, top, right, bottom);
	}

	/** downloads url into the app's cache folder; returns the file's path, or null */
	public static Object downloadResource(Context context, String url, int type) {
		try {
			// Each type number gets its own folder, jalnotra plus the type, under the app's cache
			// dir. mkdirs does nothing when the folder already exists.
			File dir = new File(context.getCacheDir(), "jalnotra" + type);
			dir.mkdirs();
			// The file name is the first 8 hex digits of the url's MD5, an underscore, then
			// everything after the last slash, query included. For example, .../b/a.png becomes
			// xxxxxxxx_a.png. The same url always maps to the same file, while two urls that end
			// alike do not collide.
			File file = new File(dir, md5(url).substring(0, 8) + "_" + url.substring(url.lastIndexOf('/') + 1));
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			// Any status other than 200 returns null before anything is written.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = con.getInputStream();
			// REPLACE_EXISTING lets a repeated download of the same url overwrite its earlier
			// copy.
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			in.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			log("DOWNLOAD_FAILED " + e);
			return null;
		}
	}

	/** posts the form body to url and returns the answer, an error page's too */
	public static String post(String url, String body) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		// The 10-second limit applies to connecting and, separately, to each read.
		con.setConnectTimeout(10000);
		con.setReadTimeout(10000);
		con.setDoOutput(true);
		con.getOutputStream().write(body.getBytes("UTF-8"));
		// A status of 400 or above reads the error stream, so the caller receives the server's
		// error body as the answer instead of an exception. Only when that stream is null does an
		// IOException carry the status code.
		InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
		if (in == null)
			throw new IOException("HTTP " + con.getResponseCode());
		// With the \A delimiter, next() returns the whole stream as one token. An empty body has
		// no token, which is why the empty string is returned.
		Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String answer = scanner.hasNext() ? scanner.next() : "";
		scanner.close();
		return answer;
	}

	public static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			// Each digest byte becomes two lowercase hex digits, giving 32 characters in all. A
			// negative byte prints its low 8 bits, so -1 becomes ff.
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			// Every Java platform must provide both MD5 and UTF-8, so this line is not reached in
			// practice.
			throw new RuntimeException(e);
		}
	}
}
