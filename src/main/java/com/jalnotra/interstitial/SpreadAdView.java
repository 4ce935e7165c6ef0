/*
 * Builds and shows a timed full-screen ad inside a container view that it adds to a
 * caller-supplied parent. The constructor fills an AdRequestBean with app and device data. It then
 * queues one request on a single-thread scheduler, reusing the cached response string when the
 * last fetch is at most five seconds old. Through the handlerMsgs override, message 0 starts
 * AdLoadTask on that scheduler. The task fetches the image or reads the HTML, sets
 * adWidth/adHeight and the scaled mClickArea, and posts a result code to AdHandler. The handler
 * builds the layout, drives the show, stay and countdown timers through its message queue, and
 * calls spreadAdListener. Touches either close the ad or report and perform a click.
 */
package com.jalnotra.interstitial;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnotra.KyAdBaseView;
import com.jalnotra.bean.AdRequestBean;
import com.jalnotra.interfaces.OnAdListener;
import com.jalnotra.util.AdLayoutBuilder;
import com.jalnotra.util.AdUtils;
import com.jalnotra.util.AdWebView;

import java.io.File;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class SpreadAdView extends KyAdBaseView implements View.OnTouchListener,
		OnAdListener {
	/**
	 * Bitmaps keyed by ad id: AdLoadTask puts under the id it was given, and handler case 1 reads
	 * back with adsBean.getAdId().
	 */
	private LruCache<String, Bitmap> mImageCache = null;

	/**
	 * Built once in the constructor; AdLoadTask later overwrites its ad width and height with the
	 * loaded frame size before clicks and impressions are reported with it.
	 */
	private AdRequestBean bAdApplication = null;
	private String mKey = null;
	/**
	 * Constructor maps 997, 998 and 996 to request display types 0, 1 and 2; any other value
	 * leaves the bean's display type unset.
	 */
	private int displayType = 998;
	/**
	 * Multiplies the HTML ad's width and height, e.g. 320x50 at 1.5 gives a 480x75 frame.
	 */
	private double mDensity = 1.5;
	/**
	 * Set only through setLogo; when non-null, updateText hides views 70006 (no text) or 70004
	 * (display mode 2), or uses it as the background of 70002.
	 */
	private Drawable mLogo = null;
	private RelativeLayout mContainer = null;

	private AdLayoutBuilder mAdLayoutBuilder = null;
	/**
	 * Pixel rectangle within the ad frame after scaleRect; while it is null, the default branch of
	 * onTouch ignores every tap, including taps on 70006 and 20005.
	 */
	private Rect mClickArea = null;
	/**
	 * Holds the last response time and data ("sp_cacheTime", "sp_cacheData") and the "notify_type"
	 * that picks the countdown style.
	 */
	private SharedPreferences mSpreadSP = null;
	/**
	 * One worker thread shared by the ad request, AdLoadTask, and the impression and click
	 * reports.
	 */
	private ScheduledExecutorService scheduler;

	public final RelativeLayout getContainer() {
		return mContainer;
	}

	/**
	 * Message 6 cancels pending show/stay timers before notifying onAdClosedByUser, so onAdClose
	 * does not follow.
	 */
	public final void closeByUser() {
		mHandler.sendEmptyMessage(6);
	}

	public SpreadAdView(Context context, String key, View parentView,
			int displayType, boolean hasBar) {
		super(context);
		// Runs before adWidth and adHeight are copied into the request below.
		adSize = 4;
		calcAdSize();
		this.mKey = key;
		this.displayType = displayType;

		mDensity = AdUtils.getDensity(getContext());
		final String configUrl = getConfigUrl(displayType);

		int[] mScreen = AdUtils.getScreenSize(getContext(), false);
		// Seconds since the epoch, sent as the request time.
		long time = System.currentTimeMillis() / 1000;
		String[] keys = AdUtils.getBrandAndModel(getContext());
		bAdApplication = new AdRequestBean();
		bAdApplication.setAppId(mKey);
		bAdApplication.setSystemType(Integer.valueOf(1));
		bAdApplication.setSdkType(Integer.valueOf(4));
		bAdApplication.setDeny(Integer.valueOf(0));
		bAdApplication.setTestMode(Integer.valueOf(0));
		bAdApplication.setAdCount(Integer.valueOf(AdUtils.AD_COUNT));
		bAdApplication.setAppName(URLEncoder.encode(AdUtils.getAppName(getContext())));
		bAdApplication.setBundleId(getContext().getPackageName());
		bAdApplication.setUuid(AdUtils.getUuid(getContext()));
		bAdApplication.setAppVersion(AdUtils.getAppVersion(getContext()));
		bAdApplication.setTime(String.valueOf(time));
		// Request display type follows the constructor argument: 997 gives 0, 998 gives 1, 996
		// gives 2.
		if (displayType == 997) {
			bAdApplication.setDisplayType(Integer.valueOf(0));
		} else if (displayType == 998) {
			bAdApplication.setDisplayType(Integer.valueOf(1));
		} else if (displayType == 996) {
			bAdApplication.setDisplayType(Integer.valueOf(2));
		}

		bAdApplication.setOsVersion(AdUtils.getOsVersion());
		bAdApplication.setServiceProvider(URLEncoder.encode(AdUtils.getServiceProvider(getContext())));
		bAdApplication.setSource(Integer.valueOf(27));
		bAdApplication.setNetType(AdUtils.getNetType(getContext()));
		bAdApplication.setOrientation(Integer.valueOf(AdUtils.getOrientation(getContext())));
		// Brand and model are the first two entries, URL-encoded; without them both fields are
		// sent empty.
		if (keys != null) {
			bAdApplication.setDeviceBrand(URLEncoder
					.encode(keys[0]));
			bAdApplication.setDeviceType(URLEncoder
					.encode(keys[1]));
		} else {
			bAdApplication.setDeviceBrand("");
			bAdApplication.setDeviceType("");
		}
		bAdApplication.setGender(Integer.valueOf(0));
		bAdApplication.setAdWidth(Integer.valueOf(adWidth));
		bAdApplication.setAdHeight(Integer.valueOf(adHeight));
		bAdApplication.setAdSize(adWidth + "x" + adHeight);

		// Token is computed from the fields set so far; resolution, location, user agent, density,
		// html5 and deny are assigned after this call.
		bAdApplication.setToken(makeBIDMd5Token(bAdApplication));
		bAdApplication.setResolution(mScreen[0] + "x" + mScreen[1]);
		bAdApplication.setLatitude(AdUtils.getLatitude(getContext()));

		bAdApplication.setUserAgent(userAgent);
		// A null longitude is sent as an empty string.
		bAdApplication.setLongitude(AdUtils.getLongitude(getContext()) == null ? ""
				: AdUtils.getLongitude(getContext()));
		bAdApplication.setDensity(AdUtils.getDensity(getContext()));
		bAdApplication.setHtml5(Integer.valueOf(getContext().getSharedPreferences("sp_dev_info",
				Context.MODE_PRIVATE).getInt("html5", 0)));
		// Replaces the deny value of 0 set earlier.
		bAdApplication.setDeny(AdUtils.getDenyFlag());

		// parentView must be a ViewGroup or the cast throws; the builder's first build uses zero
		// sizes until buildLayout rebuilds the container.
		mContainer = new RelativeLayout(getContext());
		mAdLayoutBuilder = new AdLayoutBuilder(getContext());
		((ViewGroup) parentView).addView(mAdLayoutBuilder
				.build(mContainer, getContext(), 0, 0, 0, true, 0));
		// Posted before any request starts, so the three-second timeout is armed even if the
		// support-library check below returns early. mHandler is already set because field
		// initializers run before this constructor body.
		mHandler.sendEmptyMessage(0);

		// When a support class is missing, a toast is shown and the constructor returns before the
		// cache, scheduler and request are created. The armed timeout then reports
		// REQUEST_TIMEOUT.
		try {
			if (Class.forName("android.support.v4.util.LruCache") != null) {
				Class.forName("android.support.v4.app.NotificationCompat");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(getContext(), "请添加最新版的android-support-v4 或 v13.jar",
					Toast.LENGTH_SHORT).show();
			return;
		}

		// maxMemory is cast to int; a quarter goes to the cache, e.g. 268435456 gives 67108864.
		final int maxMemory = (int) Runtime.getRuntime().maxMemory();
		mImageCache = new ImageCache(this, maxMemory / 4);

		// The same null-or-terminated check in handlerMsgs re-creates the worker before AdLoadTask
		// is queued.
		if (scheduler == null || scheduler.isTerminated()) {
			scheduler = Executors.newScheduledThreadPool(1);
		}

		mSpreadSP = getContext().getSharedPreferences("sp_spread_info",
				Context.MODE_PRIVATE);
		// Stored in seconds; the default 0 makes the first run always send a fresh request.
		long lastTime = mSpreadSP.getLong("sp_cacheTime", 0);
		// request anew when the cached data is older than five seconds
		if ((System.currentTimeMillis() / 1000) - lastTime > 5L) {
			// Fresh request: the bean's fields become a query string sent to configUrl with type
			// 4.
			AdRequestBean bean = bAdApplication;
			scheduler.execute(new KyAdBaseView.RequestRunnable("bi=" + bean.getBundleId() + "&an="
					+ bean.getAppName() + "&aid=" + bean.getAppId() + "&sv=" + bean.getSdkVersion() + "&cv="
					+ bean.getAppVersion() + "&sy=" + bean.getSystemType() + "&st=" + bean.getSdkType() + "&as="
					+ bean.getAdSize() + "&ac=" + bean.getAdCount() + "&tm=" + bean.getTestMode() + "&se="
					+ bean.getServiceProvider() + "&ti=" + bean.getTime() + "&ud=" + bean.getUuid() + "&to="
					+ bean.getToken() + "&ro=" + bean.getOrientation() + "&re=" + bean.getResolution() + "&dt="
					+ bean.getDeviceType() + "&db=" + bean.getDeviceBrand() + "&lat=" + bean.getLatitude()
					+ "&lon=" + bean.getLongitude() + "&nt=" + bean.getNetType() + "&src=" + bean.getSource()
					+ "&du=" + bean.getDisplayType() + "&gd=" + bean.getGender() + "&ua=" + bean.getUserAgent()
					+ "&andid=" + bean.getAndroidId() + "&html5=" + bean.getHtml5() + "&deny=" + bean.getDeny()
					+ "&ov=" + bean.getOsVersion(), configUrl, 4));
		} else {
			// Recent data is reused instead; the string is null if nothing was stored under
			// "sp_cacheData".
			scheduler.execute(new KyAdBaseView.RequestRunnable(mSpreadSP
					.getString("sp_cacheData", null), 4));
		}
	}

	/**
	 * Runs on the scheduler and ends by posting 1 (bitmap cached), 4 (HTML ready) or -1 (nothing
	 * usable), which AdHandler turns into layout and callbacks.
	 */
	final class AdLoadTask implements Runnable {
		private SpreadAdView host = SpreadAdView.this;
		/**
		 * Cache key for the loaded bitmap; handlerMsgs passes the ad id.
		 */
		private String key = null;

		public AdLoadTask(String key) {
			this.key = key;
		}

		@Override
		public final void run() {

			switch (host.adsBean.getAdType()) {
			// Background-image ad: needFit is false, so the bitmap keeps its size and the frame is
			// the screen width by five sixths of it, e.g. 1080 gives 1080x900.
			case 2: {
				Bitmap bmTxt = null;
				boolean needFit = false;
				int[] mScreen = AdUtils.getScreenSize(host.getContext(), true);
				Rect frame = new Rect();

				if (!needFit) {
					frame = new Rect(0, 0, mScreen[0], mScreen[0] * 5 / 6);
				}
				// A null background URL leaves bmTxt null, which ends in message -1.
				if (host.adsBean.getBackgroundUrl() != null) {
					bmTxt = host.loadBitmap(host.adsBean.getBackgroundUrl(), needFit);
				}
				if (bmTxt != null) {
					host.mImageCache.put(key, bmTxt);
					if (needFit) {
						frame = new Rect(0, 0, bmTxt.getWidth(), bmTxt
								.getHeight());
					}
					host.adWidth = bmTxt.getWidth();
					host.adHeight = bmTxt.getHeight();
					if (needFit) {
						host.bAdApplication.setAdWidth(Integer
								.valueOf(host.adWidth));
						host.bAdApplication.setAdHeight(Integer
								.valueOf(host.adHeight));
					} else {
						host.bAdApplication.setAdWidth(Integer
								.valueOf(mScreen[0]));
						host.bAdApplication
								.setAdHeight(Integer.valueOf(mScreen[0] * 5 / 6));
					}
					try {
						// A value such as "(100, 200, 900, 800)" loses its parentheses and is
						// split into four ints; any other count keeps the previous mClickArea, and
						// a parse error clears it.
						if (host.adsBean.getClickArea() != null) {
							String[] areas = host.adsBean.getClickArea()
									.replace("(", "").replace(")", "").split(
											",");
							if (areas.length == 4) {
								host.mClickArea = AdUtils
										.createRect(Integer
												.valueOf(areas[0].trim()),
												Integer.valueOf(areas[1]
														.trim()),
												Integer.valueOf(areas[2]
														.trim()),
												Integer.valueOf(areas[3]
														.trim()));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						host.mClickArea = null;
					}
					// Converts thousandths to pixels of the frame; a null area stays null.
					host.mClickArea = scaleRect(frame, host.mClickArea);
					host.mHandler.sendEmptyMessage(1);
				} else {
					host.mHandler.sendEmptyMessage(-1);
				}
				break;
			}
			case 4: {
				// HTML ad: its size comes from the ad data scaled by density, not from a bitmap.
				String html = host.adsBean.getHtmlContent();
				if (html != null && html.length() > 0) {
					Rect frame = null;
					// If a size is null the exception skips the frame, so frame stays null and
					// scaleRect returns null, but message 4 is still sent.
					try {
						Double h = host.adsBean.getAdHeight().intValue() * host.mDensity;
						Double w = host.adsBean.getAdWidth().intValue() * host.mDensity;
						host.adWidth = h.intValue();
						host.adHeight = h.intValue();
						frame = new Rect(0, 0, w.intValue(), h.intValue());
						if (host.adsBean.getClickArea() != null) {
							String[] areas = host.adsBean.getClickArea()
									.replace("(", "").replace(")", "").split(
											",");
							if (areas.length == 4) {
								host.mClickArea = AdUtils
										.createRect(Integer
												.valueOf(areas[0].trim()),
												Integer.valueOf(areas[1]
														.trim()),
												Integer.valueOf(areas[2]
														.trim()),
												Integer.valueOf(areas[3]
														.trim()));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						host.mClickArea = null;
					}
					host.mClickArea = scaleRect(frame, host.mClickArea);
					host.mHandler.sendEmptyMessage(4);
				} else {
					host.mHandler.sendEmptyMessage(-1);
				}
				break;
			}
			default: {
				// Only the first comma-separated URL is used, e.g. "a.jpg,b.jpg" loads "a.jpg".
				String[] images = host.adsBean.getImageUrls().split(",");
				String url = images[0];

				Bitmap bmImage = null;
				// needFit true: loadBitmap scales to screen width and the frame matches the scaled
				// bitmap, e.g. 1080x1800.
				boolean needFit = true;
				int[] mScreen = AdUtils.getScreenSize(host.getContext(), true);
				Rect frame = new Rect();

				if (!needFit) {
					frame = new Rect(0, 0, mScreen[0], mScreen[0] * 5 / 6);
				}
				if (url != null) {
					bmImage = host.loadBitmap(url, needFit);
				}
				if (bmImage != null) {
					host.mImageCache.put(key, bmImage);
					if (needFit) {
						frame = new Rect(0, 0, bmImage.getWidth(), bmImage
								.getHeight());
					}
					host.adWidth = bmImage.getWidth();
					host.adHeight = bmImage.getHeight();
					if (needFit) {
						host.bAdApplication.setAdWidth(Integer
								.valueOf(host.adWidth));
						host.bAdApplication.setAdHeight(Integer
								.valueOf(host.adHeight));
					} else {
						host.bAdApplication.setAdWidth(Integer
								.valueOf(mScreen[0]));
						host.bAdApplication
								.setAdHeight(Integer.valueOf(mScreen[0] * 5 / 6));
					}
					try {
						if (host.adsBean.getClickArea() != null) {
							String[] areas = host.adsBean.getClickArea()
									.replace("(", "").replace(")", "").split(
											",");
							if (areas.length == 4) {
								host.mClickArea = AdUtils
										.createRect(Integer
												.valueOf(areas[0].trim()),
												Integer.valueOf(areas[1]
														.trim()),
												Integer.valueOf(areas[2]
														.trim()),
												Integer.valueOf(areas[3]
														.trim()));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						host.mClickArea = null;
					}
					host.mClickArea = scaleRect(frame, host.mClickArea);
					host.mHandler.sendEmptyMessage(1);
				} else {
					host.mHandler.sendEmptyMessage(-1);
				}
				break;
			}
			}

		}
	}

	/**
	 * Handler holding the view through a SoftReference; message codes: 0 arms timeout, 1 image
	 * ready, 2 final close, 3 show time over, 4 HTML ready, 5 notify tick, 6 user close, -1
	 * failure.
	 */
	static final class AdHandler extends Handler {
		SoftReference<SpreadAdView> ownerRef = null;
		private View findView(int id) {
			return ownerRef.get().mContainer.findViewById(id);
		}

		/**
		 * Clears both listeners after reporting, so a close message still queued afterwards calls
		 * no listener.
		 */
		private void onFailed(String exString) {
			final SpreadAdView host = ownerRef.get();
			if (host.spreadAdListener != null)
				host.spreadAdListener.onConnectFailed(host, exString);
			host.onAdSpreadListener = null;
			host.spreadAdListener = null;
		}

		/**
		 * Total time is show plus stay, e.g. 3 + 2 = 5; notify types 1 to 3 start message 5 with
		 * that value, other types start none.
		 */
		private void onLoaded() {
			final SpreadAdView host = ownerRef.get();
			int time = host.adsBean.getShowTime().intValue() + host.adsBean.getStayTime().intValue();
			int type = host.mSpreadSP
					.getInt("notify_type", 0);
			switch (type) {
			case 1:
			case 2:
			case 3:
				Message msg = new Message();
				msg.what = 5;
				msg.arg1 = time;
				msg.arg2 = type;
				this.sendMessage(msg);
				break;
			default:
				break;
			}
			host.setNotifyBackground((TextView) host.mContainer
					.findViewById(70008));
			// Reported after the notify setup but before the layout text is updated.
			if (host.spreadAdListener != null)
				host.spreadAdListener.onReceivedAd(host);
		}

		/**
		 * Impression is reported on the shared scheduler right after onDisplayed.
		 */
		private void onShown() {
			final SpreadAdView host = ownerRef.get();
			if (host.spreadAdListener != null)
				host.spreadAdListener
						.onDisplayed(host);
			reportImpression(host.adsBean, host.retAdBean,
					host.bAdApplication, host.scheduler);
		}

		/**
		 * Rebuilds the container; layout type depends on style, height and whether text is
		 * non-empty (1 or 0), and display mode 1 passes true.
		 */
		private void buildLayout(String adText, int w, int h) {
			final SpreadAdView host = ownerRef.get();
			host.mAdLayoutBuilder.bind(host.adsBean, host.bAdApplication,
					host);
			host.mAdLayoutBuilder.build(host.mContainer, host.getContext(),
					host.getAdLayoutType(host.adsBean.getLayoutStyle().intValue(), h,
							(adText.length() > 0) ? 1 : 0), w, h, host.adsBean.getDisplayMode()
							.intValue() == 1, host.adsBean
							.getAdType().intValue());
		}

		/**
		 * Sets the ad text on view 70005 when it is visible and not blank. It uses the ad's colors
		 * only when both are non-empty, otherwise a grey background and black text. An unparsable
		 * color string is ignored.
		 */
		private void updateText(String s) {

			final SpreadAdView host = ownerRef.get();
			TextView tv = (TextView) host.mContainer
					.findViewById(70005);
			final SpreadAdView host2 = ownerRef.get();
			if (tv != null && tv.isShown() && s != null && s.trim().length() > 0) {
				tv.setText(s);
				if (host2.adsBean.getTextColor() != null
						&& host2.adsBean.getBgColor() != null
						&& host2.adsBean.getBgColor().length() != 0
						&& host2.adsBean.getTextColor().length() != 0) {
					try {
						tv.setTextColor(Color.parseColor(host2.adsBean
								.getTextColor()));
						if (host2.mContainer
								.findViewById(70006) != null) {
							host2.mContainer
									.findViewById(70006)
									.setBackgroundColor(
											Color.parseColor(host2.adsBean
													.getBgColor()));
						}
					} catch (Exception e2) {

					}
				} else {

					if (host2.mContainer
							.findViewById(70006) != null) {
						host2.mContainer
								.findViewById(70006)
								.setBackgroundColor(Color.parseColor("#dadada"));
					}
					tv.setTextColor(Color.BLACK);
				}
			} else {
				if (host2.mContainer
						.findViewById(70006) != null
						&& host2.mLogo != null) {
					host2.mContainer.findViewById(70006)
							.setVisibility(View.GONE);
				}
			}
			final SpreadAdView host3 = ownerRef.get();
			if (host3.adsBean.getDisplayMode().intValue() == 2) {

				if (host3.mContainer
						.findViewById(70004) != null
						&& host3.mLogo != null) {
					host3.mContainer
							.findViewById(70004)
							.setVisibility(View.GONE);
				}
			} else if (host3.mContainer
					.findViewById(70002) != null
					&& host3.mLogo != null) {
				host3.mContainer.findViewById(70002)
						.setBackgroundDrawable(host3.mLogo);
			}

			// Dropping pending 3 also drops the three-second timeout (arg2 -1), so a successful
			// load does not fail. The new 3 has arg2 0 and fires after showTime seconds, e.g. 3
			// gives 3000 ms.
			removeMessages(3);
			removeMessages(2);
			Message msg = new Message();
			msg.what = 3;
			msg.arg1 = host.mSpreadSP.getInt(
							"notify_type", 0);
			this.sendMessageDelayed(msg,
					host.adsBean.getShowTime().intValue() * 1000L);
		}

		/** after a click: the listener hears it, and the timers stop unless the action type is 2 */
		final void afterClick() {
			final SpreadAdView host = ownerRef.get();
			if (host.spreadAdListener != null)
				host.spreadAdListener.onAdClicked(host);

			// Without messages 3 and 2 no timer-driven onAdClose follows, so the ad stays until
			// closed another way.
			if (host.adsBean.getActionType().intValue() != 2) {
				removeMessages(0);
				removeMessages(1);
				removeMessages(3);
				removeMessages(2);
			}
		}

		public AdHandler(SpreadAdView spreadAdView) {
			// The soft reference lets the view be collected while messages are still queued.
			ownerRef = new SoftReference<SpreadAdView>(spreadAdView);
		}

		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			final SpreadAdView host = ownerRef.get();
			switch (msg.what) {
			case 0: {
				// fail with a timeout when no ad is ready within three seconds
				Message message = new Message();
				message.what = 3;
				// arg2 -1 marks this message as the timeout, so case 3 calls onFailed; arg1 stays
				// 0, so the skip view is not shown.
				message.arg2 = -1;
				sendMessageDelayed(message, 3 * 1000);
				break;
			}
			case 1:
				// A missing bitmap skips layout and onLoaded; updateText(null) still restarts the
				// show timer.
				Bitmap bmImage = host.mImageCache.get(host.adsBean.getAdId());
				if (bmImage != null) {
					String text = host.getAdText(host.adsBean);
					buildLayout(text, bmImage.getWidth(), bmImage.getHeight());
					ImageView imgView1 = (ImageView) findView(70010);
					ImageView imgView2 = (ImageView) findView(70001);
					// Type 2 bitmaps become the background of 70010; the others are placed in
					// 70001.
					if (host.adsBean.getAdType().intValue() == 2) {
						if (imgView1 != null)
							imgView1.setBackgroundDrawable(new BitmapDrawable(
									host.getResources(), bmImage));
					} else {
						if (imgView2 != null)
							imgView2.setImageBitmap(bmImage);
					}
					onLoaded();
					// onShown and the impression happen only if one of the ad views is actually on
					// screen.
					if ((imgView2 != null && imgView2.isShown())
							|| (imgView1 != null && imgView1.isShown())
							|| (findView(70007) != null && findView(70007)
									.isShown())) {
						onShown();
					}
					updateText(text);
				} else
				{
					updateText(null);
				}
				break;

			case 2:
				// Final close once the stay time ends; listeners are cleared so later messages
				// stay silent.
				removeMessages(3);
				final SpreadAdView host2 = ownerRef.get();
				if (host2.spreadAdListener != null)
					host2.spreadAdListener.onAdClose(host2);
				host2.onAdSpreadListener = null;
				host2.spreadAdListener = null;
				break;

			case 3:
				TextView tvCount = (TextView) findView(70008);
				// arg1 carries the notify type; type 2 reveals skip view 70008 and routes its
				// touches to onTouch, where ACTION_UP posts 6.
				if (msg.arg1 == 2) {
					if (tvCount != null) {
						tvCount
								.setOnTouchListener(ownerRef
										.get());
						tvCount.setVisibility(View.VISIBLE);
					}
				}
				if (msg.arg2 == -1) {
					onFailed("REQUEST_TIMEOUT");
				}
				// With show 3 and stay 2 the ad closes five seconds after loading; with no ad bean
				// (timeout before a response) close follows after 1 ms.
				sendEmptyMessageDelayed(2,
						host.adsBean == null ? 1L
								: host.adsBean.getStayTime().intValue() * 1000L);
				break;
			case 4:
				String str = host.getAdText(host.adsBean);
				// Same density scaling as AdLoadTask, e.g. 320x50 at 1.5 gives 480x75.
				buildLayout(str, Double.valueOf(host.adsBean.getAdWidth().intValue() * host.mDensity).intValue(),
						Double.valueOf(host.adsBean.getAdHeight().intValue() * host.mDensity).intValue());
				AdWebView web = ((AdWebView) findView(70007));
				if (web != null) {
					web.setWebViewClient(new SpreadWebViewClient(host, host.adsBean));
					web.bindAd(host.getContext(),
							host.adsBean);
					SpreadWebCallback callback = new SpreadWebCallback(this, host
							.getContext(), host.adsBean,
							host.retAdBean, host.bAdApplication,
							null);
					web.setCallback(callback);
					// HTML is loaded with a null base URL after the client, ad and callback are
					// attached; onLoaded runs only if view 70007 exists.
					web.loadDataWithBaseURL(null, host.adsBean.getHtmlContent(),
							"text/html", "UTF-8", null);
					onLoaded();
					if (host.mContainer
							.findViewById(70007) != null
							&& host.mContainer
									.findViewById(70007)
									.isShown()) {
						onShown();
					}
				}
				updateText(str);
				break;
			case 5:
				TextView tv = (TextView) findView(70008);
				switch (msg.arg2) {
				case 1:
					// countdown shown on the notify view
					if (msg.arg1 > 0) {
						// Reposts itself each second with one less, e.g. 5 shows 5, 4, 3, 2, 1 and
						// stops at 0.
						if (tv != null)
							tv.setText("" + (msg.arg1));
						Message message = new Message();
						message.what = 5;
						message.arg1 = msg.arg1 - 1;
						message.arg2 = 1;
						this.sendMessageDelayed(message, 1000L);
					}
					break;
				case 2:
					// Type 2 shows a fixed label instead of a count.
					if (tv != null)
						tv.setText("跳过");
					break;
				case 3:
					// Type 3 hands container 70009 and both times to the listener to draw its own
					// notice.
					final SpreadAdView host3 = ownerRef.get();
					if (host3.spreadAdListener != null)
						host3.spreadAdListener
								.onAdNotifyCustomCallback(
										(RelativeLayout) findView(70009),
										host3.adsBean.getShowTime(),
										host3.adsBean.getStayTime());
					break;
				}
				break;
			case 6:
				final SpreadAdView host4 = ownerRef.get();
				// Removing 3 and 2 prevents the timer-driven onAdClose after the user closes.
				removeMessages(3);
				removeMessages(2);
				if (host4.spreadAdListener != null)
					host4.spreadAdListener
							.onAdClosedByUser(ownerRef
									.get());
				host4.onAdSpreadListener = null;
				host4.spreadAdListener = null;
				break;
			case -1:
				// Cancels the timeout too, so a failure is reported once rather than again as
				// REQUEST_TIMEOUT.
				removeMessages(3);
				removeMessages(2);
				onFailed("failed");
				break;
			}
		}
	};
	/**
	 * Default Handler construction binds to the looper of the thread that creates the view.
	 */
	private AdHandler mHandler = new AdHandler(this);
	/**
	 * The view's own listener methods do nothing; events go to spreadAdListener.
	 */
	@Override
	public void onAdClicked(KyAdBaseView view) {
	}
	@Override
	public void onDisplayed(KyAdBaseView view) {
	}
	@Override
	public void onReceivedAd(KyAdBaseView view) {
	}
	@Override
	public void onAdClose(KyAdBaseView view) {
	}
	@Override
	public void onConnectFailed(KyAdBaseView view, String exString) {
	}
	@Override
	public void onAdNotifyCustomCallback(ViewGroup viewGroup, int showTime,
			int stayTime) {
	}
	@Override
	public void onAdClosedByUser(KyAdBaseView view) {
	}

	/**
	 * Only ACTION_UP acts and returns false so the view's own handling continues; other actions
	 * return true, so the rest of the gesture keeps arriving here.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			switch (v.getId()) {
			case 70008:
				mHandler.sendEmptyMessage(6);
				break;
			default:
				// A tap counts when it falls in mClickArea (coordinates relative to v) or lands on
				// 70006 or 20005. It must also pass the network, action and click-limit checks.
				if (mClickArea != null
						&& (mClickArea.contains((int) event.getX(), (int) event
								.getY())
								|| v.getId() == 70006 || v
								.getId() == 20005)) {
					if (AdUtils.isConnected(getContext()) && AdUtils.checkAction(getContext(), adsBean.getActionType(), adsBean.getAdLink()) && AdUtils.canClick(adsBean, true)) {
						// Confirm mode 1 asks first; taps on 70006 have their location set to (-1,
						// -1).
						if (retAdBean.getConfirmMode() == 1) {
							if (v.getId() == 70006)
								event.setLocation(-1, -1);
							createConfirmDialog(getContext(), adsBean);
						} else {
							handleClick(event);
						}
					}
				}
				break;
			}
			return false;
		default:
		}
		return true;
	}

	/**
	 * Caches downloads on disk by URL through "sp_bitmap_local"; a recorded path is reused only if
	 * the file still exists. Any exception returns null.
	 */
	private Bitmap loadBitmap(String url, boolean needFit) {
		Bitmap bmImg = null;
		try {
			int[] mScreen = AdUtils.getScreenSize(getContext(), true);
			if (url == null) {
				return null;
			} else {
				int numFull = mScreen[0];
				SharedPreferences mCached = getContext()
						.getSharedPreferences("sp_bitmap_local",
								android.content.Context.MODE_PRIVATE);
				String cachePath = mCached.getString(url, null);
				if (cachePath != null && new File(cachePath).exists()) {
					bmImg = BitmapFactory.decodeFile(cachePath);
				} else {
					// The path is recorded only when the downloaded file decodes, so a failed file
					// is fetched again next time.
					cachePath = (String) AdUtils.downloadResource(getContext(), url, 1);
					bmImg = BitmapFactory.decodeFile(cachePath);
					if (bmImg != null) {
						SharedPreferences.Editor ed = mCached.edit();
						ed.putString(url, cachePath);
						ed.commit();
					}
				}
				if (bmImg == null) {
					AdUtils.log("CREATE_BITMAP_FAILED");
					return null;
				}
				// scale to the screen width, keeping the aspect ratio
				if (needFit) {
					// Screen 1080 and image 720x1200 give rate 1.5 and a 1080x1800 bitmap; the
					// height factor reduces to rate.
					int bma = bmImg.getWidth();
					int bmb = bmImg.getHeight();
					float rate = (float) numFull / bma;
					Matrix matrix = new Matrix();
					matrix.reset();
					matrix.postScale(rate, rate * bmb / bmb);
					bmImg = Bitmap.createBitmap(bmImg, 0, 0, bma, bmb, matrix,
							true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			bmImg = null;
		}

		return bmImg;
	}

	// the click area is given in thousandths of the ad frame
	private static Rect scaleRect(Rect scale, Rect area) {
		// Uses the frame's right and bottom as width and height, as frames start at the origin.
		// E.g. 1080x900 with (100,200,900,800) gives (108,180,972,720), and integer division
		// truncates.
		if (scale != null && area != null) {
			return new Rect((area.left * scale.right) / 1000,
					(area.top * scale.bottom) / 1000,
					(area.right * scale.right) / 1000,
					(area.bottom * scale.bottom) / 1000);
		} else {
			return null;
		}
	}

	@Override
	public void handleClick(MotionEvent event) {
		reportClick(event, bAdApplication, adsBean,
				retAdBean, scheduler);
		clickEvent(getContext(), adsBean,
				adsBean.getClickUrl());
		mHandler.afterClick();
	}

	@Override
	public boolean createBitmap(Object vData) {
		boolean result = true;
		switch (adsBean.getAdType().intValue()) {
		case 2:
			if (adsBean.getBackgroundUrl() != null && !adsBean.getBackgroundUrl().trim().equals("")) {
				break;
			}
		default:
			if (adsBean.getImageUrls() == null ||
					adsBean.getImageUrls().trim().equals(""))
				result = false;
			break;
		}
		return result;
	}

	@Override
	public void handlerMsgs(Message msg) {
		switch (msg.what) {
		case 0:
			// Only types 2, 4 and 5 start the loader, and type 5 takes its default image branch;
			// for other types nothing is posted and the timeout ends the ad.
			switch (adsBean.getAdType().intValue()) {
			case 2:
			case 4:
			case 5:
				if (scheduler == null || scheduler.isTerminated())
					scheduler = Executors.newScheduledThreadPool(1);
				scheduler.execute(new AdLoadTask(adsBean.getAdId()));
				break;
			}
			break;

		// Whatever obj holds, the finally block reports failure through message -1.
		case 1:
			try {
				if (msg.obj == null)
					msg.obj = "";
				String.valueOf(msg.obj).equals("");
			} catch (Exception e) {
			} finally {
				mHandler.sendEmptyMessage(-1);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void setBackgroundDrawable(Drawable d) {
		// Routes to the container, which is what the parent actually shows.
		mContainer.setBackgroundDrawable(d);
	}

	@Override
	public void setBackgroundColor(int color) {
		// Wrapping the color sends it through the override above to the container.
		setBackgroundDrawable(new ColorDrawable(color));
	}

	/**
	 * A null logo is ignored and keeps the previous one; view 70002 must be an ImageView, and
	 * updateText may also set the logo as its background.
	 */
	public final void setLogo(Drawable logo) {
		if (logo == null)
			return;
		this.mLogo = logo;
		((ImageView) mContainer.findViewById(70002))
				.setImageDrawable(logo);
	}
}
