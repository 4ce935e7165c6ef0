/*
 * Turns navigation inside an HTML interstitial's web view into an ad click. For route type 4, the
 * text after "?url=" is URL-encoded first. If the ad's click mode is positive, the owner either
 * opens its confirm dialog or handles the click directly, and the web view is told the load is
 * handled.
 */
package com.jalnotra.interstitial;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalnotra.bean.AdsBean;
import com.jalnotra.util.AdUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

final class AdWebViewClient extends WebViewClient
{
  private final AdsBean adBean;
  private InterstitialAd owner;

  AdWebViewClient(InterstitialAd owner, AdsBean adBean )
  {
	this.owner = owner;
    this.adBean = adBean;
  }

  public final boolean shouldOverrideUrlLoading(WebView view, String url)
  {
    try
    {
      if (this.adBean.getRouteType().intValue() == 4) {
        int index = url.indexOf("?url=");
        if (-1 != index) {
          url = url.substring(0, url.indexOf("?url=")) + "?url=" + URLEncoder.encode(url.substring(url.indexOf("?url=") + 5), "UTF-8");
        }
      }
    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
    }
    // With a positive click mode the navigation is consumed even when the connectivity, action or
    // click-limit checks fail, so the page never follows the link itself. With click mode 0 or
    // below, the web view loads the URL normally.
    if (this.adBean.getClickMode().intValue() > 0)
    {
      if ((AdUtils.isConnected(this.owner.getContext())) && (AdUtils.checkAction(this.owner.getContext(), this.adBean.getActionType(), this.adBean.getAdLink())) && (AdUtils.canClick(this.adBean, true)))
	      if (owner.retAdBean.getConfirmMode() == 1) {
	        owner.createConfirmDialog(owner.getContext(), this.adBean);
	      } else {
	        owner.handleClick(null);
	      }
      return true;
    }
    return false;
  }
}
