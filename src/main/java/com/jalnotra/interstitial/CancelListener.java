/*
 * Restores the activity orientation that ShowListener saved, tells the owner's ad listener the ad
 * closed, and drops the owner's onAdInstlListener when the interstitial dialog is cancelled.
 */
package com.jalnotra.interstitial;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

final class CancelListener
  implements DialogInterface.OnCancelListener
{
  private final Context context;
  private InterstitialAd owner;

  CancelListener(InterstitialAd owner, Context context)
  {
	this.owner = owner;
    this.context = context;
  }

  public final void onCancel(DialogInterface dialog) {
    ((Activity)context).setRequestedOrientation(owner.savedOrientation);
    if (owner.instlAdListener != null) {
      owner.instlAdListener.onAdClose(owner);
    }
    if (owner.onAdInstlListener != null) {
      owner.onAdInstlListener = null;
    }
  }
}
