package com.jalnotra;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnotra.bean.AdRequestBean;
import com.jalnotra.bean.AdsBean;
import com.jalnotra.bean.RetAdBean;
import com.jalnotra.interfaces.OnAdListener;
import com.jalnotra.util.AdUtils;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.concurrent.ScheduledExecutorService;

/** The base of the SDK's ad views: the request to the ad server, the reports and the click. */
public abstract class KyAdBaseView extends RelativeLayout {
	public AdsBean adsBean = null;
	public RetAdBean retAdBean = null;
	public OnAdListener instlAdListener = null;
	public OnAdListener onAdInstlListener = null;
	public OnAdListener spreadAdListener = null;
	public OnAdListener onAdSpreadListener = null;
	protected int adSize = 0;
	protected int adWidth = 0;
	protected int adHeight = 0;
	protected String userAgent = "";
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public KyAdBaseView(Context context) {
		super(context);
		try {
			userAgent = URLEncoder.encode(WebSettings.getDefaultUserAgent(context), "UTF-8");
		} catch (Exception e) {
			AdUtils.log("NO_USER_AGENT");
		}
	}

	/** the ad's size in pixels: size 4, the one these views use, is the whole screen */
	protected void calcAdSize() {
		int[] screen = AdUtils.getScreenSize(getContext(), true);
		adWidth = screen[0];
		adHeight = screen[1];
	}

	/** the ad server's address is the manifest's meta-data jalnotra_ad_server */
	protected String getConfigUrl(int displayType) {
		try {
			return getContext().getPackageManager().getApplicationInfo(getContext().getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("jalnotra_ad_server") + "/ad?du=" + displayType;
		} catch (Exception e) {
			return null;
		}
	}

	protected String makeBIDMd5Token(AdRequestBean bean) {
		return AdUtils.md5(bean.getAppId() + bean.getBundleId() + bean.getUuid() + bean.getTime());
	}

	/** true when an ad is already at hand to be shown at once */
	protected boolean initCacheView() {
		return adsBean != null && retAdBean != null;
	}

	/** asks the ad server for an ad, or takes the cached answer, and hands the result to the main thread */
	public class RequestRunnable implements Runnable {
		private final String query;
		private final String url;
		private final String cacheData;
		private final int type;

		public RequestRunnable(String query, String url, int type) {
			this.query = query;
			this.url = url;
			this.cacheData = null;
			this.type = type;
		}

		public RequestRunnable(String cacheData, int type) {
			this.query = null;
			this.url = null;
			this.cacheData = cacheData;
			this.type = type;
		}

		@Override
		public void run() {
			final Message msg = Message.obtain();
			try {
				String data = cacheData != null ? cacheData : AdUtils.post(url, query);
				JSONObject json = new JSONObject(data);
				if (json.has("error"))
					throw new Exception(json.getString("error"));
				retAdBean = RetAdBean.parse(json);
				adsBean = AdsBean.parse(json.getJSONObject("ad"));
				if (cacheData == null)
					getContext().getSharedPreferences(type == 1 ? "sp_instl_info" : "sp_spread_info",
							Context.MODE_PRIVATE).edit().putString("sp_cacheData", data)
							.putLong("sp_cacheTime", System.currentTimeMillis() / 1000)
							.putInt("notify_type", retAdBean.getNotifyType()).commit();
				// an HTML ad has no bitmap to make
				if (!createBitmap(data) && adsBean.getAdType().intValue() != 4)
					throw new Exception("CREATE_BITMAP_FAILED");
				msg.what = 0;
			} catch (Exception e) {
				msg.what = 1;
				msg.obj = e.getMessage() != null ? e.getMessage() : e.toString();
			}
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (msg.what == 0 && KyAdBaseView.this instanceof OnAdListener)
						((OnAdListener) KyAdBaseView.this).onReceivedAd(KyAdBaseView.this);
					handlerMsgs(msg);
				}
			});
		}
	}

	public static void reportImpression(AdsBean ad, RetAdBean ret, AdRequestBean request,
			ScheduledExecutorService scheduler) {
		report(ret, "ev=imp&aid=" + request.getAppId() + "&ad=" + ad.getAdId(), scheduler);
	}

	public static void reportClick(MotionEvent event, AdRequestBean request, AdsBean ad, RetAdBean ret,
			ScheduledExecutorService scheduler) {
		report(ret, "ev=click&aid=" + request.getAppId() + "&ad=" + ad.getAdId() + "&x="
				+ (event == null ? -1 : (int) event.getX()) + "&y=" + (event == null ? -1 : (int) event.getY()),
				scheduler);
	}

	private static void report(final RetAdBean ret, final String body, ScheduledExecutorService scheduler) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				try {
					AdUtils.post(ret.getReportUrl(), body);
				} catch (Exception e) {
					AdUtils.log("REPORT_FAILED " + e);
				}
			}
		};
		if (scheduler == null || scheduler.isShutdown())
			new Thread(task).start();
		else
			scheduler.execute(task);
	}

	/** carries out the ad's action: opens url, or the ad's link when url is null */
	public static void clickEvent(Context context, AdsBean ad, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url != null ? url : ad.getAdLink()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** asks before the click is carried out */
	public void createConfirmDialog(Context context, AdsBean ad) {
		new AlertDialog.Builder(context).setMessage(ad.getAdLink())
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handleClick(null);
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	/** 0: the ad alone; 1: a text bar below it; 2: the text bar over it (style 1) */
	protected int getAdLayoutType(int layoutStyle, int height, int hasText) {
		if (hasText == 0)
			return 0;
		return (layoutStyle == 1 || height >= AdUtils.getScreenSize(getContext(), true)[1]) ? 2 : 1;
	}

	protected String getAdText(AdsBean ad) {
		return ad.getAdText() == null ? "" : ad.getAdText();
	}

	/** the corner view: shown at once for the countdown (notify type 1) */
	protected void setNotifyBackground(TextView view) {
		if (view == null)
			return;
		view.setBackgroundColor(0x80000000);
		view.setTextColor(Color.WHITE);
		SharedPreferences sp = getContext().getSharedPreferences("sp_spread_info", Context.MODE_PRIVATE);
		view.setVisibility(sp.getInt("notify_type", 0) == 1 ? VISIBLE : GONE);
	}

	public abstract void handleClick(MotionEvent event);

	public abstract boolean createBitmap(Object obj);

	public abstract void handlerMsgs(Message msg);
}
