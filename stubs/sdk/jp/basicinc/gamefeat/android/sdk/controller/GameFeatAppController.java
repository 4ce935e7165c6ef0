/*
 * Stand-in for GameFeat's SDK core, an ad service that is not rebuilt: it shows
 * that it was asked for an ad, and nothing more.
 */
package jp.basicinc.gamefeat.android.sdk.controller;

import android.app.Activity;
import android.widget.Toast;

import jp.basicinc.gamefeat.android.sdk.enums.GFAdsType;

public class GameFeatAppController {
	public static void show(Activity activity, GFAdsType type) {
		Toast.makeText(activity, "GameFeat: " + type, Toast.LENGTH_SHORT).show();
	}
}
