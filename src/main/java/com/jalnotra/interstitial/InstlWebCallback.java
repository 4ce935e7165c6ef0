/*
 * Web callback for an interstitial: the base class first reports a click and opens it, then the
 * click is passed to the owner's instlAdListener when one is set.
 */
package com.jalnotra.interstitial;

import android.content.Context;
import android.view.MotionEvent;

import com.jalnotra.bean.AdRequestBean;
import com.jalnotra.bean.AdsBean;
import com.jalnotra.bean.RetAdBean;
import com.jalnotra.util.AdWebView;

import java.util.concurrent.ScheduledExecutorService;

final class InstlWebCallback extends AdWebView.WebCallback {
	private final InterstitialAd owner;

	InstlWebCallback(InterstitialAd owner, Context context, AdsBean adsBean, RetAdBean retAdBean,
			AdRequestBean applyAdBean, ScheduledExecutorService scheduler) {
		super(context, adsBean, retAdBean, applyAdBean, scheduler);
		this.owner = owner;
	}

	@Override
	public void onAdClick(MotionEvent event) {
		super.onAdClick(event);
		// The listener is read at click time, so a listener set after this callback was made still
		// receives clicks.
		if (owner.instlAdListener != null)
			owner.instlAdListener.onAdClicked(owner);
	}
}
