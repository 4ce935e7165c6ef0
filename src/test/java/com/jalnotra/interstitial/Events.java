/*
 * Records each OnAdListener callback as a short word in heard, in call order, so a test can
 * compare the whole sequence with one toString, for example [received, displayed, close]. Failures
 * add their error text, and the custom callback adds the view id and both times.
 */
package com.jalnotra.interstitial;

import android.view.ViewGroup;

import com.jalnotra.KyAdBaseView;
import com.jalnotra.interfaces.OnAdListener;

import java.util.ArrayList;
import java.util.List;

/** What an app's ad listener hears, in order. */
class Events implements OnAdListener {
	final List<String> heard = new ArrayList<>();

	public void onReceivedAd(KyAdBaseView view) { heard.add("received"); }
	public void onDisplayed(KyAdBaseView view) { heard.add("displayed"); }
	public void onAdClicked(KyAdBaseView view) { heard.add("clicked"); }
	public void onAdClose(KyAdBaseView view) { heard.add("close"); }
	public void onAdClosedByUser(KyAdBaseView view) { heard.add("closedByUser"); }
	public void onConnectFailed(KyAdBaseView view, String error) { heard.add("failed " + error); }
	public void onAdNotifyCustomCallback(ViewGroup view, int showTime, int stayTime) {
		heard.add("custom " + view.getId() + " " + showTime + " " + stayTime);
	}
}
