/*
 * Shows a web page in a JavaScript-enabled WebView with the login session set as a cookie, and
 * turns the page's final brivador: navigation into a callback. Subclasses choose the page, title
 * and event by overriding getUrl, getTitleText and getEvent. The event gets onCreate and onDestroy
 * along with the activity. Navigation to any other scheme loads normally in the WebView.
 */
package com.brivador.game.api.ui;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivador.game.R;
import com.brivador.game.api.base.BrivadorSdk;
import com.brivador.game.api.event.BrivadorEventBase;
import com.brivador.game.common.Log;
import com.brivador.game.core.BrivadorCookieUtil;
import com.brivador.game.core.BrivadorCoreSetting;
import com.brivador.game.core.BrivadorSdkCore;
import com.brivador.lib.common.BrivadorManagedActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * アプリ内WebView画面。
 * <p>
 * extra "URL" のページを開き、extra "TITLE" をツールバーに表示します。
 * ページは brivador://complete|cancel|error?result=... へ遷移して終了を伝えます。
 * その結果は {@link #getEvent()} のイベントへ通知され、画面を閉じます。
 */
public class BrivadorGenericWebViewActivity extends BrivadorManagedActivity {

	/** ページが終了を伝えるURLのスキーム */
	private static final String SCHEME_BRIVADOR = "brivador";

	/** 結果を受け取るイベント (無い場合は null) */
	private BrivadorEventBase mEvent;

	/** {@inheritDoc} */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brivador_webview);
		getSupportActionBar().setTitle(getTitleText());

		// Read once and kept, so handleUrl and onDestroy tell the same event that got onCreate.
		mEvent = getEvent();
		if (mEvent != null) {
			mEvent.onCreate();
		}

		// ログインセッションをページへ渡す
		BrivadorCookieUtil.setCookie(this, BrivadorCoreSetting.cookieDmmgpid(),
				BrivadorSdkCore.getSettings().getSessionId(), BrivadorSdk.getSettings().isAdult());

		WebView webView = (WebView) findViewById(R.id.brivador_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps the WebView from loading brivador: addresses; other
				// addresses return false and load normally.
				return handleUrl(url);
			}
		});
		// The cookie is set above, before this first load, so the page's first request already
		// carries the session.
		String url = getUrl();
		Log.d("load url: " + url);
		webView.loadUrl(url);
	}

	/** {@inheritDoc} */
	@Override
	protected void onDestroy() {
		if (mEvent != null) {
			mEvent.onDestroy();
		}
		super.onDestroy();
	}

	/**
	 * 表示するページのURL
	 *
	 * @return extra "URL"
	 */
	protected String getUrl() {
		return getIntent().getStringExtra("URL");
	}

	/**
	 * ツールバーのタイトル
	 *
	 * @return extra "TITLE"
	 */
	protected String getTitleText() {
		return getIntent().getStringExtra("TITLE");
	}

	/**
	 * ページの結果を受け取るイベント
	 *
	 * @return イベント、通知しない場合は null
	 */
	protected BrivadorEventBase getEvent() {
		// Default of no event: a brivador: address then only closes the screen.
		return null;
	}

	/**
	 * ページの終了を伝えるURLならイベントへ通知して画面を閉じます。
	 *
	 * @param url 遷移先URL
	 * @return 処理した場合 true (WebViewでは読み込まない)
	 */
	private boolean handleUrl(String url) {
		Uri uri = Uri.parse(url);
		if (!SCHEME_BRIVADOR.equals(uri.getScheme())) {
			return false;
		}
		Log.d("page result: " + url);

		if (mEvent != null) {
			// 値が1つなら String、複数なら List<String>
			Map<String, Object> result = new HashMap<String, Object>();
			List<String> values = uri.getQueryParameters("result");
			if (values.size() == 1) {
				result.put(BrivadorEventBase.KEY_RESULT, values.get(0));
			} else if (values.size() > 1) {
				result.put(BrivadorEventBase.KEY_RESULT, values);
			}

			String host = uri.getHost();
			// A host other than complete, cancel or error gets no callback, yet the screen is
			// still finished below.
			if ("complete".equals(host)) {
				mEvent.onComplete(result);
			} else if ("cancel".equals(host)) {
				mEvent.onCancel(result);
			} else if ("error".equals(host)) {
				mEvent.onError(result);
			}
		}
		// Finishes whether or not an event exists, so any brivador: address closes the page.
		finish();
		return true;
	}
}
