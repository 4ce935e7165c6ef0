/*
 * Callbacks an ad view makes to its host; when KyAdBaseView implements this itself, it calls
 * onReceivedAd on the main thread after a successful request.
 */
package com.jalnotra.interfaces;

import android.view.ViewGroup;

import com.jalnotra.KyAdBaseView;

public interface OnAdListener {
	void onReceivedAd(KyAdBaseView view);

	void onDisplayed(KyAdBaseView view);

	void onAdClicked(KyAdBaseView view);

	void onAdClose(KyAdBaseView view);

	void onAdClosedByUser(KyAdBaseView view);

	void onConnectFailed(KyAdBaseView view, String error);

	void onAdNotifyCustomCallback(ViewGroup view, int showTime, int stayTime);
}
