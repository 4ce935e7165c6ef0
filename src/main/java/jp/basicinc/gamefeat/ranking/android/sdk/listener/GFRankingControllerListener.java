/*
 * registUuid calls onStart, then onSuccess or onError, then onFinish.
 */
package jp.basicinc.gamefeat.ranking.android.sdk.listener;

public interface GFRankingControllerListener {
	void onStart();

	void onSuccess();

	void onError();

	void onFinish();
}
