/*
 * Builds an interstitial's view tree: getFrameSize scales the ad, buildLayout creates the root,
 * the centered content holder and, if asked, the close button, and the getters hand these views to
 * the caller. Every getter returns null before buildLayout, and the getters for another ad type's
 * views stay null after it.
 */
package com.jalnotra.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalnotra.bean.AdRequestBean;
import com.jalnotra.bean.AdsBean;

/**
 * The interstitial's frame: the ad (20001, holding the image 20005, the HTML
 * 20006 or a type 2 ad's icon) and the close button (20002).
 */
public class AdFrame {
	private final Context context;
	private RelativeLayout rootLayout = null;
	private LinearLayout contentLayout = null;
	private ImageView closeButton = null;
	private WebView imageWebView = null;
	private AdWebView htmlView = null;

	public AdFrame(Context context, AdRequestBean request, AdsBean ad) {
		this.context = context;
	}

	/** the ad's size fitted into nine tenths of the screen, keeping its proportions */
	public int[] getFrameSize(int width, int height) {
		int[] screen = AdUtils.getScreenSize(context, true);
		// The rate is the smaller ratio to 90% of the screen, capped at 1 so no ad is enlarged.
		// For example, a 1080x1920 screen and a 1200x800 ad give min(1, 0.81, 2.16) = 0.81, a
		// 972x648 frame. A zero side divides to infinity, so the other ratio decides.
		float rate = Math.min(1f, Math.min(screen[0] * 0.9f / width, screen[1] * 0.9f / height));
		return new int[] { (int) (width * rate), (int) (height * rate) };
	}

	public void buildLayout(int[] size, String bitmapPath, boolean fullScreen, boolean showClose, Integer adType) {
		rootLayout = new RelativeLayout(context);
		// Only a full-screen frame gets the translucent black backdrop.
		if (fullScreen)
			rootLayout.setBackgroundColor(0x99000000);
		contentLayout = new LinearLayout(context);
		contentLayout.setId(20001);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size[0], size[1]);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		rootLayout.addView(contentLayout, params);
		LinearLayout.LayoutParams fill = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// adType is unboxed, so null throws; 4 gets the HTML view, 2 an ImageView from bitmapPath,
		// and anything else the WebView that shows the image.
		if (adType.intValue() == 4) {
			htmlView = new AdWebView(context);
			htmlView.setId(20006);
			contentLayout.addView(htmlView, fill);
		} else if (adType.intValue() == 2) {
			ImageView icon = new ImageView(context);
			if (bitmapPath != null)
				icon.setImageBitmap(BitmapFactory.decodeFile(bitmapPath));
			contentLayout.addView(icon, fill);
		} else {
			imageWebView = new WebView(context);
			imageWebView.setId(20005);
			contentLayout.addView(imageWebView, fill);
		}
		if (showClose) {
			closeButton = new ImageView(context);
			closeButton.setId(20002);
			closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
			RelativeLayout.LayoutParams corner = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// Both rules refer to id 20001, pinning the button to the ad's top right corner.
			corner.addRule(RelativeLayout.ALIGN_TOP, 20001);
			corner.addRule(RelativeLayout.ALIGN_RIGHT, 20001);
			rootLayout.addView(closeButton, corner);
		}
	}

	public RelativeLayout getRootLayout() { return rootLayout; }
	public LinearLayout getContentLayout() { return contentLayout; }
	public ImageView getCloseButton() { return closeButton; }
	public WebView getImageWebView() { return imageWebView; }
	public AdWebView getHtmlView() { return htmlView; }
}
