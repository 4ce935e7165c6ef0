/*
 * Fills a splash ad's container in one pass. bind stores the touch listener; build then clears the
 * container and adds the ad view, an optional text bar, the logo area, the corner view and the
 * custom area, and returns the same container. Call bind before build, since build attaches
 * whatever listener is stored at that moment, null included.
 */
package com.jalnotra.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnotra.bean.AdRequestBean;
import com.jalnotra.bean.AdsBean;

/**
 * The splash ad's views: the image (70001), the type 2 background (70010) or
 * the HTML (70007); the text bar (70006) with its text (70005); the logo area
 * (70004) with the logo (70002); the corner view (70008) and the custom area (70009).
 */
public class AdLayoutBuilder {
	private View.OnTouchListener touchListener = null;

	public AdLayoutBuilder(Context context) {
	}

	/** the views that a user touches get this listener */
	public void bind(AdsBean ad, AdRequestBean request, View.OnTouchListener listener) {
		this.touchListener = listener;
	}

	/** fills the container for the layout type (see KyAdBaseView.getAdLayoutType) and returns it */
	public View build(RelativeLayout container, Context context, int layoutType, int width, int height,
			boolean fullScreen, int adType) {
		container.removeAllViews();
		// A zero width or height returns the container emptied of earlier views, with nothing
		// added.
		if (width == 0 || height == 0)
			return container;
		View ad = adType == 4 ? new AdWebView(context) : new ImageView(context);
		ad.setId(adType == 4 ? 70007 : adType == 2 ? 70010 : 70001);
		// An HTML ad gets no listener here; an AdWebView takes its clicks from the listener that
		// its setCallback installs.
		if (adType != 4)
			ad.setOnTouchListener(touchListener);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				fullScreen ? LayoutParams.MATCH_PARENT : width, height);
		container.addView(ad, params);
		if (layoutType > 0) {
			LinearLayout bar = new LinearLayout(context);
			bar.setId(70006);
			bar.setOnTouchListener(touchListener);
			TextView text = new TextView(context);
			text.setId(70005);
			bar.addView(text);
			params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// Type 1 puts the bar under the ad; type 2 aligns the bar's bottom with the ad's,
			// laying it over the ad.
			params.addRule(layoutType == 1 ? RelativeLayout.BELOW : RelativeLayout.ALIGN_BOTTOM, ad.getId());
			container.addView(bar, params);
		}
		RelativeLayout logoArea = new RelativeLayout(context);
		logoArea.setId(70004);
		ImageView logo = new ImageView(context);
		logo.setId(70002);
		logoArea.addView(logo);
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_TOP, ad.getId());
		container.addView(logoArea, params);
		TextView notify = new TextView(context);
		notify.setId(70008);
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_TOP, ad.getId());
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		container.addView(notify, params);
		RelativeLayout custom = new RelativeLayout(context);
		custom.setId(70009);
		// The custom area has no position rules, so it sits at the container's top left.
		container.addView(custom, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return container;
	}
}
