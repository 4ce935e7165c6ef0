package jp.basicinc.gamefeat.android.sdk.enums;

/** Stand-in for GameFeat's SDK (an ad service, not part of these sources): the ad type asked for. */
public enum GFAdsType {
	RANKING
}
