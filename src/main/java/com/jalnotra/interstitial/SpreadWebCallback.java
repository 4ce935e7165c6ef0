/*
 * Web callback for spread ads. It runs the base click handling, then calls the SpreadAdView
 * handler's afterClick. The base callback receives null in place of the scheduler.
 */
package com.jalnotra.interstitial;

import android.content.Context;
import android.view.MotionEvent;

import com.jalnotra.bean.AdRequestBean;
import com.jalnotra.bean.AdsBean;
import com.jalnotra.bean.RetAdBean;
import com.jalnotra.util.AdWebView;

import java.util.concurrent.ScheduledExecutorService;

final class SpreadWebCallback extends AdWebView.WebCallback
{
  private SpreadAdView.AdHandler listener;

  SpreadWebCallback(SpreadAdView.AdHandler handler, Context context, AdsBean adsBean, RetAdBean retAdBean, AdRequestBean applyAdBean, ScheduledExecutorService scheduler)
  {
    super(context, adsBean, retAdBean, applyAdBean, null);
    listener = handler;
  }

  @Override
  public final void onAdClick(MotionEvent event) {
    // afterClick runs only once the base handling returns; if the base handling throws, it is
    // skipped.
    super.onAdClick(event);
    this.listener.afterClick();
  }
}
