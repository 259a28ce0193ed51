/*
 * Base activity that signs a user in. runAutoLogin opens the library's login screen for a result
 * when no auto-login token is stored; otherwise it posts the stored token to the auto-login API on
 * a worker thread. Both paths end in one of the four abstract callbacks on the UI thread.
 * mAuthStatus records the last stage reached, such as "autologin 200" or "login cancelled", for
 * getAuthStatus. A token the API rejects is cleared, so the next run opens the login screen
 * instead.
 */
package com.brivador.game.auth;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brivador.game.api.base.BrivadorSdk;
import com.brivador.game.common.Log;
import com.brivador.game.core.BrivadorSdkCore;
import com.brivador.lib.auth.BrivadorLoginActivity;
import com.brivador.lib.auth.entity.LoginEntity;
import com.brivador.lib.auth.entity.UserInfo;
import com.brivador.lib.common.BrivadorCommonUtil;
import com.brivador.lib.common.BrivadorDefine;
import com.brivador.lib.common.BrivadorManagedActivity;
import com.brivador.lib.connection.BrivadorApiClient;
import com.brivador.lib.util.LibUtil;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oauth.signpost.OAuthConsumer;

/**
 * ログイン処理を行う Activity の基底クラスです。
 * <p>
 * {@link #runAutoLogin()} は保存済みの自動ログイントークンがあれば自動ログインAPIを呼び出し、
 * なければライブラリのログイン画面を表示します。結果は onBrivador…Auth… で通知されます。
 */
public abstract class BrivadorAuthActivity extends BrivadorManagedActivity {

	/**
	 * ログイン画面のリクエストコード
	 */
	private static final int REQ_CODE_LOGIN = 0x1;

	/**
	 * 自動ログインAPIのパス
	 */
	private static final String API_PATH_AUTOLOGIN = "auth/autologin";

	/**
	 * 最後の認証の状態 (どの段階か、HTTP ステータス)
	 */
	private volatile String mAuthStatus = BrivadorDefine.EMPTY_STR;

	/**
	 * ログイン画面のテーマカラーを返します。
	 *
	 * @return {@link BrivadorManagedActivity#THEME_WHITE} または {@link BrivadorManagedActivity#THEME_BLACK}
	 */
	protected abstract int getThemeColor();

	/**
	 * ログイン画面でのログインに成功した際に呼び出されます。
	 *
	 * @param sessionId セッションID
	 */
	abstract public void onBrivadorAuthSuccess(String sessionId);

	/**
	 * ログイン画面でのログインに失敗した(キャンセルされた)際に呼び出されます。
	 *
	 * @param errorMessage エラーメッセージ
	 */
	abstract public void onBrivadorAuthFailed(String errorMessage);

	/**
	 * 自動ログインに成功した際に呼び出されます。
	 *
	 * @param sessionId セッションID
	 */
	abstract public void onBrivadorAutoAuthSuccess(String sessionId);

	/**
	 * 自動ログインに失敗した際に呼び出されます。
	 *
	 * @param errorMessage エラーメッセージ
	 */
	abstract public void onBrivadorAutoAuthFailed(String errorMessage);

	/**
	 * 最後の認証の状態を返します。
	 *
	 * @return 認証の段階と HTTP ステータス (例: "autologin 401", "login")
	 */
	protected String getAuthStatus() {
		return mAuthStatus;
	}

	/**
	 * 自動ログインを行います。
	 * 自動ログイントークンが保存されていない場合はログイン画面を表示します。
	 */
	public void runAutoLogin() {
		// The application context, not the activity, is what the worker thread below uses for
		// UserInfo.
		final Context appCtx = getApplicationContext();
		final String autoLoginToken = new UserInfo(appCtx).getAutoLoginToken();

		if (BrivadorCommonUtil.isEmpty(autoLoginToken)) {
			Log.d("No auto-login token, starting login screen");
			// Set before the screen starts; onActivityResult later replaces it with "login OK" or
			// "login cancelled".
			mAuthStatus = "login";
			// The login screen gets the shared consumer's key and secret as extras, along with the
			// environment and theme color.
			OAuthConsumer consumer = BrivadorSdkCore.getConsumer();
			Intent intent = new Intent(this, BrivadorLoginActivity.class);
			intent.putExtra(BrivadorDefine.EXTRA_KEY_CONSUMER_KEY, consumer.getConsumerKey());
			intent.putExtra(BrivadorDefine.EXTRA_KEY_CONSUMER_SECRET, consumer.getConsumerSecret());
			intent.putExtra(BrivadorDefine.EXTRA_KEY_ENVIRONMENT, BrivadorSdk.getSettings().getEnvironment());
			intent.putExtra(BrivadorDefine.EXTRA_KEY_LOGIN_THEME_COLOR, getThemeColor());
			// The answer comes back through onActivityResult under REQ_CODE_LOGIN.
			startActivityForResult(intent, REQ_CODE_LOGIN);
			return;
		}

		mAuthStatus = "autologin";
		final String url = Uri.withAppendedPath(
				Uri.parse(LibUtil.getAndroidApiUrl(BrivadorSdk.getSettings().getEnvironment())),
				API_PATH_AUTOLOGIN).toString();
		final OAuthConsumer consumer = BrivadorSdkCore.newConsumer();
		// The post blocks, so it runs on its own thread and hands each outcome back through
		// runOnUiThread.
		new Thread() {
			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("autologin_token", autoLoginToken));

				LoginEntity entity = new LoginEntity();
				String errorMessage;
				try {
					int status = BrivadorApiClient.post(url, params, consumer, entity);
					// Written from the worker thread, which is why the field is volatile; a
					// rejected token gives e.g. "autologin 401".
					mAuthStatus = "autologin " + status;
					// Success needs both a 200 and a parsed result; a 200 without a result counts
					// as a failure and clears the token.
					if (status == HttpStatus.SC_OK && entity.getResult() != null) {
						// The answer's login data is saved before the callback, so UserInfo is up
						// to date when onBrivadorAutoAuthSuccess runs.
						new UserInfo(appCtx).saveAutoLoginInfo(entity);
						final String sessionId = entity.getSessionId();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								onBrivadorAutoAuthSuccess(sessionId);
							}
						});
						// Returning here keeps the failure callback below from also running.
						return;
					}
					errorMessage = entity.getErrorMessage();
					// 拒否されたトークンは破棄し、次回はログイン画面から始める
					new UserInfo(appCtx).clearAutoLoginToken();
				} catch (IOException e) {
					// A network failure keeps the stored token, unlike a rejected one, so the next
					// run tries auto-login again.
					e.printStackTrace();
					mAuthStatus = "autologin IOException";
					errorMessage = e.toString();
				}

				// A final copy for the inner Runnable, since errorMessage is assigned on two
				// paths.
				final String message = errorMessage;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onBrivadorAutoAuthFailed(message);
					}
				});
			}
		}.start();
	}

	/**
	 * ログイン画面の結果を onBrivadorAuth… に通知します。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results for other request codes are left to the superclass call above.
		if (requestCode != REQ_CODE_LOGIN) {
			return;
		}

		if (resultCode == RESULT_OK) {
			mAuthStatus = "login OK";
			// The session ID is read back from UserInfo, not from the result intent.
			onBrivadorAuthSuccess(new UserInfo(getApplicationContext()).getSessionId());
		} else {
			mAuthStatus = "login cancelled";
			// The back key finishes the login screen without data, which is also a cancel.
			String errorMessage = (data != null)
					? data.getStringExtra(BrivadorDefine.EXTRA_KEY_ERROR_MSG)
					: BrivadorDefine.CANCELD_LOGIN;
			// When data is present but has no error extra, the message passed on is null.
			onBrivadorAuthFailed(errorMessage);
		}
	}
}
