package com.jalnotra.interstitial;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

final class ShowListener
  implements DialogInterface.OnShowListener
{
  private final Context context;
  private InterstitialAd owner;

  ShowListener(InterstitialAd owner, Context context)
  {
	this.owner = owner;
    this.context = context;
  }

  public final void onShow(DialogInterface dialog) {
    owner.reportImpression(owner.adsBean, owner.retAdBean, owner.applyAdBean, owner.scheduler);
    if (owner.onAdInstlListener != null);
    owner.savedOrientation = ((Activity)this.context).getRequestedOrientation();
    // lock the screen to its current rotation while the ad is shown
    switch (((Activity)this.context).getWindow().getWindowManager().getDefaultDisplay().getRotation()) {
    case 0:
      ((Activity)this.context).setRequestedOrientation(1);
      break;
    case 1:
      ((Activity)this.context).setRequestedOrientation(0);
      break;
    case 2:
      ((Activity)this.context).setRequestedOrientation(9);
      break;
    case 3:
      ((Activity)this.context).setRequestedOrientation(8);
    }
  }
}
