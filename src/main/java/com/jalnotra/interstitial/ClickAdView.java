package com.jalnotra.interstitial;

import android.content.Context;
import android.view.MotionEvent;

import com.jalnotra.bean.AdRequestBean;
import com.jalnotra.bean.AdsBean;
import com.jalnotra.bean.RetAdBean;
import com.jalnotra.util.AdWebView;

import java.util.concurrent.ScheduledExecutorService;

final class ClickAdView extends AdWebView.WebCallback
{
  private SpreadAdView.AdHandler listener;

  ClickAdView(SpreadAdView.AdHandler point, Context context, AdsBean adsBean, RetAdBean retAdBean, AdRequestBean applyAdBean, ScheduledExecutorService scheduler)
  {
    super(context, adsBean, retAdBean, applyAdBean, null);
    listener = point;
  }

  @Override
  public final void onAdClick(MotionEvent event) {
    super.onAdClick(event);
    this.listener.afterClick();
  }
}
