/*
 * A web view with JavaScript enabled that turns a finished touch into an ad click. setCallback
 * installs a touch listener that calls WebCallback.onAdClick, which reports the click and opens
 * the ad's click URL. bindAd supplies the ad whose click mode decides whether touches count.
 */
package com.jalnotra.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.jalnotra.KyAdBaseView;
import com.jalnotra.bean.AdRequestBean;
import com.jalnotra.bean.AdsBean;
import com.jalnotra.bean.RetAdBean;

import java.util.concurrent.ScheduledExecutorService;

/** The web view that shows an ad's image or HTML. */
public class AdWebView extends WebView {
	public static final String IMAGE_TEMPLATE = "<html><body style=\"margin:0\"><img src=\"image_path\""
			+ " width=\"bitmap_width\" height=\"bitmap_height\"/></body></html>";

	private AdsBean adsBean = null;

	public AdWebView(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
	}

	public void bindAd(Context context, AdsBean ad) {
		this.adsBean = ad;
	}

	/** a touch on the page is a click on the ad, unless the ad's links are (click mode above 0) */
	public void setCallback(final WebCallback callback) {
		setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_UP counts, so a tap clicks once; before bindAd every tap counts, and
				// a click mode other than 0 leaves clicks to the page. Returning false lets the
				// page still get the touch.
				if (event.getAction() == MotionEvent.ACTION_UP
						&& (adsBean == null || adsBean.getClickMode().intValue() == 0))
					callback.onAdClick(event);
				return false;
			}
		});
	}

	public static class WebCallback {
		private final Context context;
		private final AdsBean adsBean;
		private final RetAdBean retAdBean;
		private final AdRequestBean applyAdBean;
		private final ScheduledExecutorService scheduler;

		public WebCallback(Context context, AdsBean adsBean, RetAdBean retAdBean, AdRequestBean applyAdBean,
				ScheduledExecutorService scheduler) {
			this.context = context;
			this.adsBean = adsBean;
			this.retAdBean = retAdBean;
			this.applyAdBean = applyAdBean;
			this.scheduler = scheduler;
		}

		public void onAdClick(MotionEvent event) {
			KyAdBaseView.reportClick(event, applyAdBean, adsBean, retAdBean, scheduler);
			// The report is first posted off the calling thread; clickEvent falls back to adLink
			// when clickUrl is null.
			KyAdBaseView.clickEvent(context, adsBean, adsBean.getClickUrl());
		}

		public static void saveValue(SharedPreferences sp, String key, Object value) {
			SharedPreferences.Editor editor = sp.edit();
			if (value instanceof Long)
				editor.putLong(key, (Long) value);
			else if (value instanceof Integer)
				editor.putInt(key, (Integer) value);
			else if (value instanceof Boolean)
				editor.putBoolean(key, (Boolean) value);
			else
				editor.putString(key, String.valueOf(value));
			// commit writes at once and blocks; anything not Long, Integer or Boolean, null
			// included, is stored as its string form.
			editor.commit();
		}
	}
}
