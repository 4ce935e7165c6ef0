/*
 * When the interstitial dialog appears, reports an impression, saves the activity's requested
 * orientation in the owner, and locks the activity to the orientation matching the display's
 * current rotation; CancelListener later restores the saved value. For example, ROTATION_90
 * requests landscape and ROTATION_180 requests reverse portrait.
 */
package com.jalnotra.interstitial;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.view.Surface;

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
    // Runs on every show of the dialog, so each display counts one impression.
    owner.reportImpression(owner.adsBean, owner.retAdBean, owner.applyAdBean, owner.scheduler);
    // Must be read before the switch below overwrites it. The context must be an Activity for
    // these casts to work.
    owner.savedOrientation = ((Activity)this.context).getRequestedOrientation();
    // lock the screen to its current rotation while the ad is shown
    switch (((Activity)this.context).getWindow().getWindowManager().getDefaultDisplay().getRotation()) {
    case Surface.ROTATION_0:
      ((Activity)this.context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      break;
    case Surface.ROTATION_90:
      ((Activity)this.context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      break;
    case Surface.ROTATION_180:
      ((Activity)this.context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
      break;
    case Surface.ROTATION_270:
      ((Activity)this.context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
    }
  }
}
