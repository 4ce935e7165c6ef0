/* Stand-in for GameFeat's SDK (an ad service, not part of these sources): the ad type asked for. */
package jp.basicinc.gamefeat.android.sdk.enums;

public enum GFAdsType {
	RANKING
}
