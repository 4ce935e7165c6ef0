/*
 * Builds and shows an interstitial ad. The constructor describes the app and device in an
 * AdRequestBean and runs one request on a one-thread scheduled pool, passing a cached config
 * response if one was stamped under 5 seconds ago. Results come back through handlerMsgs, which
 * forwards success for ad types 0, 2, 3, 4 and 5 to instlAdListener. showAd lays the ad out from
 * either an image file resolved by createBitmap or the ad's HTML content. showConfirmDialog puts
 * that layout in a dialog whose listeners report the impression and lock and restore orientation,
 * while touches and web navigation both lead to handleClick.
 */
package com.jalnotra.interstitial;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalnotra.KyAdBaseView;
import com.jalnotra.bean.AdRequestBean;
import com.jalnotra.bean.AdsBean;
import com.jalnotra.interfaces.OnAdListener;
import com.jalnotra.util.AdFrame;
import com.jalnotra.util.AdUtils;
import com.jalnotra.util.AdWebView;

import java.io.File;
import java.net.URLEncoder;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class InterstitialAd extends KyAdBaseView implements OnAdListener
{
	AdRequestBean applyAdBean = null;
	/**
	 * Local file path of the ad image, set by createBitmap; showAd needs it for every ad type
	 * except HTML (type 4).
	 */
	private String bitmapPath = null;
	private String key = null;
	private int displayType = 998;
	private RelativeLayout adLayout = null;
	private WebView imageWebView = null;
	Dialog confirmDialog = null;
	/**
	 * Requested orientation saved by ShowListener when the dialog shows and restored by
	 * CancelListener; -1 until the first show.
	 */
	int savedOrientation = -1;
	private boolean fullScreen = true;
	ScheduledExecutorService scheduler;

	public InterstitialAd(Context context, String key, int displayType,
			int animType, boolean fullScreen, boolean startAnim,
			boolean showCorner)
	{
		super(context);
		this.key = key;
		this.displayType = displayType;
		this.fullScreen = fullScreen;
		this.adSize = 4;
		this.calcAdSize();
		AdUtils.setDebugMode(false);
		SharedPreferences cacheInfoSp = getContext().getSharedPreferences(
				"sp_instl_info", Context.MODE_PRIVATE);
		String cacheData = null;
		// Times are in seconds. A missing entry reads as 0, which is always more than 5 seconds
		// old, so the first construction takes the fresh-request path and stamps the current time.
		long cacheTime = cacheInfoSp.getLong("sp_cacheTime", 0);
		// a cached config response younger than 5 seconds is reused
		if ((System.currentTimeMillis() / 1000) - cacheTime < 5)
			cacheData = cacheInfoSp.getString("sp_cacheData", null);
		else
			AdWebView.WebCallback.saveValue(cacheInfoSp, "sp_cacheTime", Long.valueOf(System.currentTimeMillis() / 1000));
		String url = this.getConfigUrl(this.displayType);

		int[] screenSize = AdUtils.getScreenSize(getContext(), false);
		long tm = System.currentTimeMillis() / 1000;
		String[] latlog = AdUtils.getLocation(getContext());
		applyAdBean = new AdRequestBean();
		applyAdBean.setAppId(key);
		applyAdBean.setSystemType(Integer.valueOf(1));
		applyAdBean.setSdkType(1);
		applyAdBean.setTestMode(0);
		applyAdBean.setAdCount(0);
		applyAdBean.setSdkVersion(AdUtils.SDK_VERSION);
		applyAdBean.setAppName(URLEncoder.encode(AdUtils.getAppName(getContext())));
		applyAdBean.setBundleId(getContext().getPackageName());
		applyAdBean.setAppVersion(AdUtils.getAppVersion(getContext()));
		applyAdBean.setUuid(AdUtils.getUuid(getContext()));
		applyAdBean.setTime(String.valueOf(tm));
		// Maps 997 to 0, 998 to 1 and 996 to 2; any other value leaves the request's display type
		// unset.
		if (displayType == 997)
			applyAdBean.setDisplayType(0);
		else if (displayType == 998)
			applyAdBean.setDisplayType(1);
		else if (displayType == 996)
			applyAdBean.setDisplayType(2);
		applyAdBean.setDeviceType(URLEncoder.encode(AdUtils.getDeviceType()));
		applyAdBean.setDeviceBrand(URLEncoder.encode(AdUtils.getDeviceBrand()));
		applyAdBean.setSource(27);
		applyAdBean.setNetType(AdUtils.getNetType(getContext()));
		applyAdBean.setOrientation(AdUtils.getOrientation(getContext()));
		if (latlog != null) {
			applyAdBean.setLatitude(URLEncoder.encode(latlog[0]));
			applyAdBean.setLongitude(URLEncoder.encode(latlog[1]));
		} else {
			applyAdBean.setLatitude("");
			applyAdBean.setLongitude("");
		}
		applyAdBean.setGender(0);
		applyAdBean.setAdWidth(adWidth);
		applyAdBean.setAdHeight(adHeight);
		applyAdBean.setAdSize(adWidth + "x" + adHeight);
		// The token is made while resolution, service provider, user agent, Android id, density,
		// html5 and OS version are still unset, so moving this line changes the values the token
		// sees.
		applyAdBean.setToken(makeBIDMd5Token(applyAdBean));
		applyAdBean.setResolution(screenSize[0] + "x" + screenSize[1]);
		applyAdBean.setServiceProvider(URLEncoder.encode(AdUtils.getServiceProvider(getContext())));
		applyAdBean.setUserAgent(userAgent);
		applyAdBean
				.setAndroidId(AdUtils.getAndroidId(getContext()) == null ? "" : AdUtils
						.getAndroidId(getContext()));
		applyAdBean.setDensity(AdUtils.getDensity(getContext()));

		SharedPreferences sp = getContext().getSharedPreferences(
				"sp_dev_info", Context.MODE_PRIVATE);
		// The html5 flag defaults to 0 when "sp_dev_info" has never stored it.
		applyAdBean.setHtml5(sp.getInt("html5", 0));
		applyAdBean.setOsVersion(AdUtils.getOsVersion());
		// In a new object the field is still null here, so a fresh pool is always created.
		if (scheduler == null || scheduler.isTerminated())
			scheduler = Executors.newScheduledThreadPool(1);
		// With no cached data, the request is a query string of short keys built from the bean and
		// sent to the config URL. Otherwise the cached string is passed instead and nothing is
		// rebuilt.
		if (TextUtils.isEmpty(cacheData))
			scheduler.execute(new KyAdBaseView.RequestRunnable("bi=" + applyAdBean.getBundleId() + "&an="
					+ applyAdBean.getAppName() + "&aid=" + applyAdBean.getAppId() + "&sv=" + applyAdBean.getSdkVersion()
					+ "&cv=" + applyAdBean.getAppVersion() + "&sy=" + applyAdBean.getSystemType() + "&st="
					+ applyAdBean.getSdkType() + "&as=" + applyAdBean.getAdSize() + "&ac=" + applyAdBean.getAdCount()
					+ "&tm=" + applyAdBean.getTestMode() + "&se=" + applyAdBean.getServiceProvider() + "&ti="
					+ applyAdBean.getTime() + "&ud=" + applyAdBean.getUuid() + "&to=" + applyAdBean.getToken()
					+ "&ro=" + applyAdBean.getOrientation() + "&re=" + applyAdBean.getResolution() + "&dt="
					+ applyAdBean.getDeviceType() + "&db=" + applyAdBean.getDeviceBrand() + "&lat="
					+ applyAdBean.getLatitude() + "&lon=" + applyAdBean.getLongitude() + "&nt="
					+ applyAdBean.getNetType() + "&src=" + applyAdBean.getSource() + "&du="
					+ applyAdBean.getDisplayType() + "&gd=" + applyAdBean.getGender() + "&ua="
					+ applyAdBean.getUserAgent() + "&andid=" + applyAdBean.getAndroidId() + "&html5="
					+ applyAdBean.getHtml5() + "&deny=" + applyAdBean.getDensity() + "&ov="
					+ applyAdBean.getOsVersion(), url, 1));
		else
			scheduler.execute(new KyAdBaseView.RequestRunnable(cacheData, 1));

		// When initCacheView reports a stored ad, that ad is shown at once without waiting for the
		// request.
		if (this.initCacheView())
			showAd(AdsBean.copyOf(adsBean));

	}

	/**
	 * Handles touch release on the ad's content and image views. For ids 20001, 20005 and 20006, a
	 * release that passes the connectivity, action and click-limit checks opens the confirm dialog
	 * when confirm mode is 1, or else handles the click. The interstitial dialog is then cancelled
	 * if it is showing. Id 20002 only cancels the dialog. These ids return false so the view still
	 * processes the event; every other case, including an exception, returns true.
	 */
	public final class TouchListener implements View.OnTouchListener
	{
		private InterstitialAd outer = InterstitialAd.this;
		/**
		 * Shadows the outer adsBean, so every check here uses the bean passed to showAd.
		 */
		private AdsBean adsBean = null;

		public TouchListener(AdsBean bean)
		{
			this.adsBean = bean;
		}

		public final boolean onTouch(View v, MotionEvent event)
		{
			try
			{
				switch (event.getAction())
				{
				case MotionEvent.ACTION_UP:
					switch (v.getId())
					{
					case 20001:
					case 20005:
					case 20006:
						if (AdUtils.isConnected(outer.getContext())
								&& AdUtils.checkAction(outer.getContext(),
										adsBean.getActionType(), adsBean.getAdLink())
								&& AdUtils.canClick(adsBean, true))
							if (outer.retAdBean.getConfirmMode() == 1)
								outer.createConfirmDialog(outer.getContext(),
										adsBean);
							else
								outer.handleClick(event);

						if (outer.confirmDialog != null
								&& outer.confirmDialog.isShowing())
							outer.confirmDialog.cancel();
						return false;
					case 20002:
						if (outer.confirmDialog != null
								&& outer.confirmDialog.isShowing())
							outer.confirmDialog.cancel();
						return false;
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return true;
			}
			return true;
		}
	}

	/**
	 * Reports a click and notifies instlAdListener only when the device is connected, the action
	 * is allowed and the click limit permits it. The event may be null, as it is from
	 * performAdClick and from web navigation.
	 */
	private void handleTouch(MotionEvent event) {
		if ((AdUtils.isConnected(getContext())) && (AdUtils.checkAction(getContext(), adsBean.getActionType(), adsBean.getAdLink())) && (AdUtils.canClick(adsBean, true))) {
			reportClick(event, applyAdBean, adsBean, retAdBean, scheduler);
			if (instlAdListener != null)
				instlAdListener.onAdClicked(this);
		}
	}

	public final View getAdLayout() {
		return this.adLayout;
	};

	/**
	 * Programmatic click: does the same reporting as a touch, then passes the ad's click URL to
	 * the base click event. Any exception is dropped silently.
	 */
	public final void performAdClick() {
		try {
			handleTouch(null);
			clickEvent(getContext(), adsBean, adsBean.getClickUrl());
		} catch (Exception e) {
		}
	}

	public final void clearAdLayout(View adLayout) {
		this.adLayout = null;
	}

	/**
	 * Size defaults to 600x500. HTML ads with content use the ad's own size. Other types read only
	 * the image bounds, because inJustDecodeBounds decodes no pixels, so bitmapPath must already
	 * be set by createBitmap.
	 */
	public final void showAd(AdsBean adBean) {
		try {
			AdFrame adFrame = new AdFrame(getContext(), applyAdBean, adBean);
			Integer width = 600;
			Integer height = 500;
			if (adBean.getAdType().intValue() == 4) {
				if ((adBean.getHtmlContent() != null) && (adBean.getHtmlContent().length() > 0)) {
					height = adBean.getAdHeight();
					width = adBean.getAdWidth();
				}
			} else {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(bitmapPath, options);
				height = options.outHeight;
				width = options.outWidth;
			}
			
			adFrame.buildLayout(adFrame.getFrameSize(width, height),
					bitmapPath, fullScreen, true,
					adBean.getAdType());
			adLayout = adFrame.getRootLayout();
			AdWebView htmlBrowser = adFrame.getHtmlView();
			LinearLayout adContainer = adFrame.getContentLayout();
			ImageView crossbtn = adFrame.getCloseButton();
			if (adContainer != null)
				adContainer.setOnTouchListener(new TouchListener(adBean));
			if (crossbtn != null)
				crossbtn.setOnClickListener(new ClickListener(this));

			// Type 2 only builds the frame and loads nothing into it.
			switch (adBean.getAdType().intValue()) {
			case 2:
				break;
			default:
				if (bitmapPath == null) return;

				String tempData = new String(AdWebView.IMAGE_TEMPLATE);
				imageWebView = adFrame.getImageWebView();
				String adData = tempData.replace(
						"image_path",
						bitmapPath.substring(bitmapPath.lastIndexOf("/") + 1,
								bitmapPath.length()));
				adData = adData.replace("bitmap_width", adWidth + "").replace(
						"bitmap_height", adHeight + "");

				imageWebView.loadDataWithBaseURL("file://"
						+ bitmapPath.substring(0, bitmapPath.lastIndexOf("/") + 1),
						adData, "text/html", "UTF-8", "");
				imageWebView.setOnTouchListener(new TouchListener(adBean));
				break;
			// An HTML ad with empty content returns with the frame built but nothing loaded.
			case 4:
				if ((adBean.getHtmlContent() == null)
						|| (adBean.getHtmlContent().length() <= 0))
					return;
				htmlBrowser.loadDataWithBaseURL(null, adBean.getHtmlContent(),
						"text/html", "UTF-8", null);
				htmlBrowser.bindAd(getContext(), adBean);
				htmlBrowser.setWebViewClient(new AdWebViewClient(this, adBean));
				htmlBrowser.setCallback(new InstlWebCallback(this, getContext(), adBean, retAdBean, applyAdBean, scheduler));
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a fresh dialog when there is none or the current one is hidden, and returns true. If a
	 * dialog is already showing, it is cancelled and false is returned. Because the dialog is not
	 * cancelable, the back key and outside taps do not close it; only the close button or the
	 * touch listener does.
	 */
	public final boolean showConfirmDialog()
	{
		Context context = getContext();
		try {
			if ((this.confirmDialog == null) || (!this.confirmDialog.isShowing())) {
				this.confirmDialog = new AlertDialog.Builder(context).create();
				this.confirmDialog.setCancelable(false);
				this.confirmDialog.setCanceledOnTouchOutside(false);
				this.confirmDialog.setOnCancelListener(new CancelListener(this, context));
				this.confirmDialog.setOnShowListener(new ShowListener(this, context));
				this.confirmDialog.show();
				// The content is set after show() because showing an AlertDialog installs its own
				// layout, which would replace content set earlier.
				this.confirmDialog.setContentView(adLayout);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			this.confirmDialog.cancel();
			return false;
		}
		this.confirmDialog.cancel();
		return false;
	}

	/**
	 * Resolves a local path for the first entry of the ad's comma-separated image URLs, or icon
	 * URLs for type 2. For "a.png,b.png" only "a.png" is used. A cached path in "sp_bitmap_local"
	 * is reused while its file exists; otherwise baseUrl + "a.png" is downloaded and the new path
	 * is stored under that entry.
	 */
	public boolean createBitmap(Object obj) {
		try {
			switch (adsBean.getAdType().intValue()) {
			default:
				// An empty list breaks out without touching bitmapPath, so the result at the end
				// depends on any path left by an earlier call.
				if ((adsBean.getImageUrls() == null)
						|| (adsBean.getImageUrls().trim().equals("")))
					break;
				String[] img = adsBean.getImageUrls().split(",");

				SharedPreferences sp_l = getContext().getSharedPreferences(
						"sp_bitmap_local", Context.MODE_PRIVATE);
				bitmapPath = sp_l.getString(img[0], null);
				if (bitmapPath != null && bitmapPath.length() > 0
						&& new File(bitmapPath).exists())
					break;
				bitmapPath = (String) AdUtils.downloadResource(getContext(),
						adsBean.getBaseUrl() + img[0], 1);
				// A failed download returns false, and nothing is cached.
				if (bitmapPath == null)
					return false;
				SharedPreferences.Editor editor = sp_l.edit();
				editor.putString(img[0], bitmapPath);
				editor.commit();
				break;
			case 2:
				if ((adsBean.getIconUrls() == null)
						|| (adsBean.getIconUrls().trim().equals("")))
					return true;
				String[] tips = adsBean.getIconUrls().split(",");

				SharedPreferences sp_l2 = getContext().getSharedPreferences(
						"sp_bitmap_local", Context.MODE_PRIVATE);
				bitmapPath = sp_l2.getString(tips[0], null);
				if (bitmapPath != null && bitmapPath.length() > 0
						&& new File(bitmapPath).exists())
					return true;
				bitmapPath = (String) AdUtils.downloadResource(getContext(),
						adsBean.getBaseUrl() + tips[0], 1);
				if (bitmapPath != null) {
					SharedPreferences.Editor editor2 = sp_l2.edit();
					editor2.putString(tips[0], bitmapPath);
					editor2.commit();
				}
				// type 2 reports success even when nothing was downloaded
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Also reached after an exception, so the result reflects whatever path was set before it.
		if(bitmapPath == null)
			return false;
		else
			return true;
	}


	/**
	 * what 0 means an ad arrived; only the types listed here notify the listener. what 1 means a
	 * failure: a null or empty reason becomes "UNKNOW_ERROR", and the finally block tells the
	 * listener even if converting the reason throws. Other values are ignored.
	 */
	@Override
	public void handlerMsgs(Message adMessage) {
		switch (adMessage.what) {
		case 0:
			switch (adsBean.getAdType()) {
			case 0:
			case 2:
			case 3:
			case 4:
			case 5:
				if (instlAdListener != null)
					instlAdListener.onReceivedAd(this);
				break;
			default:
				break;
			}
			break;
		case 1:
			String error = "";
			try {
				if (adMessage.obj == null)
					adMessage.obj = "";
				error = String.valueOf(adMessage.obj);
				if (error.equals(""))
					error = "UNKNOW_ERROR";
			} catch (Exception e) {
			} finally {
				if (instlAdListener != null)
					instlAdListener.onConnectFailed(this, error);
			}
		}
	}

	@Override
	public void onAdNotifyCustomCallback(ViewGroup view, int showTime, int stayTime) {
		
	}
	@Override
	public void onAdClicked(KyAdBaseView view) {
		
	}

	@Override
	public void onAdClosedByUser(KyAdBaseView view) {
		
	}

	/**
	 * Closing only drops onAdInstlListener.
	 */
	@Override
	public void onAdClose(KyAdBaseView view) {
		if (onAdInstlListener != null) {
			onAdInstlListener = null;
		}
	}

	@Override
	public void onConnectFailed(KyAdBaseView view, String error) {
		
	}

	@Override
	public void onDisplayed(KyAdBaseView view) {
		
	}

	/**
	 * Lays out the current ad; a layout failure is printed and ignored.
	 */
	@Override
	public void onReceivedAd(KyAdBaseView view) {
		try
		{
			showAd(AdsBean.copyOf(adsBean));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}



	@Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The back key is not passed to the base view; it returns false straight away.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

	/**
	 * Unlike performAdClick, this passes a null click URL to the base click event.
	 */
	@Override
	public void handleClick(MotionEvent event) {
		handleTouch(event);
		clickEvent(getContext(), adsBean, null);
	} 

	/**
	 * Passes this view's current ad, response, request and scheduler to the base impression
	 * report.
	 */
	public final void reportImpression() {
		reportImpression(adsBean,retAdBean, applyAdBean, scheduler);
	}

}
