/*
 * Close-button handler that cancels the owner's dialog only while it is showing, so CancelListener
 * runs and restores the orientation.
 */
package com.jalnotra.interstitial;

import android.view.View;

final class ClickListener
  implements View.OnClickListener
{
  private InterstitialAd owner;

  ClickListener(InterstitialAd owner)
  {
	this.owner = owner;
  }

  public final void onClick(View v) {
    if (owner.confirmDialog != null && owner.confirmDialog.isShowing())
      owner.confirmDialog.cancel();
  }
}
