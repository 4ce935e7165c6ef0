/*
 * Shows a full-screen ranking web page for the game id passed in the launching intent, with a
 * spinner dialog while pages load. On create it asks the controller whether a uuid exists. If one
 * does, it loads the ranking URL at once; if not, it registers a uuid first and loads the URL only
 * once that succeeds, showing an error page if it fails. The web view listener reloads on update,
 * closes the activity on back and hands outside links to the system. A JavaScript bridge named
 * "gamefeat" lets page script call GameFeatAppController.show with the RANKING type.
 */
package jp.basicinc.gamefeat.ranking.android.sdk.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import jp.basicinc.gamefeat.android.sdk.controller.GameFeatAppController;
import jp.basicinc.gamefeat.android.sdk.enums.GFAdsType;
import jp.basicinc.gamefeat.ranking.android.sdk.controller.GFRankingController;
import jp.basicinc.gamefeat.ranking.android.sdk.listener.GFRankingControllerListener;
import jp.basicinc.gamefeat.ranking.android.sdk.listener.GFRankingWebViewListener;
import jp.basicinc.gamefeat.ranking.android.sdk.view.GFRankingWebView;

public class GFRankingActivity extends Activity {

	public static final String GAME_FEAT_SITE_ID = "10";
	
	public static final String URL = "url";
	
	private static final int MENU_ID_MENU1 = Menu.FIRST + 1;

	private static final String PROGRESS_MESSAGE = "Loading...";
	
	private GFRankingController appController;
	private GFRankingWebView	mWebView	= null;
	private ProgressDialog		progress	= null;
	private String				mGameId		= "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// コントローラの生成
		appController = GFRankingController.getIncetance(this);
		// getStringExtra returns null when the extra is absent, which replaces the "" default;
		// this value builds every ranking URL loaded here.
		mGameId = getIntent().getStringExtra("game_id");
		
		// プログレスダイアログ生成
		progress = new ProgressDialog(this);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setMessage(PROGRESS_MESSAGE);
		// 検索キーと戻るキーを無効にする
		progress.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Consuming search and back stops the user from closing the dialog, so it is
				// closed only by onFinish or by a registration error.
				if (KeyEvent.KEYCODE_SEARCH == keyCode ||
						KeyEvent.KEYCODE_BACK == keyCode) {
					return true;
				}
				return false;
			}
		});
		
		RelativeLayout baseLayout = new RelativeLayout(GFRankingActivity.this);
		baseLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		
		mWebView = new GFRankingWebView(this, new GFRankingWebViewListener() {
			
			@Override
			public void onUpdate() {
				
				// A web view that already holds a URL retries it, while an empty one starts over
				// with the ranking URL for mGameId.
				if( mWebView.mUrl.length() > 0 ) {
					mWebView.retry();
				} else {
					mWebView.load(appController.getViewRankingUrl(mGameId));
				}
				
			}
			
			@Override
			public void onMarket(String link) {
			}
			
			@Override
			public void onError(WebView view, int errorCode, String description, String failingUrl) {
			}
			
			@Override
			public void onClick(WebView view, String url) {
			}
			
			@Override
			public void onBrowser(String link) {
			}
			
			@Override
			public void onBack() {
				GFRankingActivity.this.finish();
			}
			
			@Override
			public void onOutsideBrowser(String link) {
				// ACTION_VIEW lets another app, such as a browser, open the link outside this web
				// view.
				Intent i = new Intent("android.intent.action.VIEW", Uri.parse(link));
				startActivity(i);
			}
			
			@Override
			public void onFinish(WebView view, String url) {
				// The isShowing checks here and in onStart pair each show with one dismiss as
				// pages start and finish.
				if( progress.isShowing() )
					progress.dismiss();
			}
			
			@Override
			public void onStart(WebView view, String url, Bitmap favicon) {
				if (!progress.isShowing()) {
					progress.show();
				}
			}
		});
		JsObject jsObj = new JsObject(this);
		// Page script reaches jsObj under the name gamefeat, and only its @JavascriptInterface
		// methods are exposed to it.
		mWebView.addJavascriptInterface(jsObj, "gamefeat");
		baseLayout.addView(mWebView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		
		
		setContentView(baseLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		// uuidの存在を確認
		if (appController.isUuid()) {
			// uuidがあった場合はランキングを表示
			mWebView.load(appController.getViewRankingUrl(mGameId));
		} else {
			// uuidがない場合は新規ユーザの登録
			registUuid();
		}
		
	}

	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * The dialog shown in onStart stays up on success until the web view's onFinish closes it
	 * after the ranking page loads; on error it is closed here.
	 */
	private void registUuid() {
		appController.registUuid(new GFRankingControllerListener() {
			
			@Override
			public void onSuccess() {
				mWebView.load(appController.getViewRankingUrl(mGameId));
			}
			
			@Override
			public void onStart() {
				if (!progress.isShowing()) {
					progress.show();
				}
			}
			
			@Override
			public void onFinish() {
			}
			
			@Override
			public void onError() {
				if (progress.isShowing()) {
					progress.dismiss();
				}
				// サーバーアクセスエラーの表示
				mWebView.showError();
			}
		});
		
	}

	/**
	 * The stored context is not used by show, which passes the outer activity instead.
	 */
	public class JsObject {
		private Context context;
		
		public JsObject(Context context) {
			this.context = context;
		}
		
		@JavascriptInterface
		public void show() {
			GameFeatAppController.show(GFRankingActivity.this, GFAdsType.RANKING);
		}
	}
	
}
