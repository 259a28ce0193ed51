/*
 * Helpers for the ad SDK: host extraction from a URL, null-tolerant UTF-8 URL encoding, and a
 * fire-and-forget GET sender that runs each request on a new thread and reports only through logs
 * and an optional success action.
 */
package jp.co.galterix.android;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * ADMAGE for Android 共通 ユーティリティ
 */
public class Util implements Constants {

	/**
	 * サーバーURLのドメイン(ホスト名)を返します。
	 *
	 * @param serverUrl サーバーURL
	 * @return ホスト名(取得できない場合は null)
	 */
	public static String getDomain(String serverUrl) {
		return Uri.parse(serverUrl).getHost();
	}

	/**
	 * URLパラメータ値をエンコードします。null は空文字になります。
	 */
	public static String encode(String value) {
		if (value == null) {
			return "";
		}
		try {
			// Form-style encoding: a space becomes "+", so "a b&c" gives "a+b%26c".
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * 別スレッドで URL に GET リクエストを送ります(SDK の User-Agent 付き)。
	 *
	 * @param baseAdManager User-Agent と接続状態の取得元
	 * @param url 送信先URL
	 * @param onSuccess 応答が 200 のときに実行する処理(null 可)
	 */
	public static void send(final BaseAdManager baseAdManager, final String url, final Runnable onSuccess) {

		// Checked on the caller's thread. When offline the request is dropped, and onSuccess never
		// runs.
		if (!baseAdManager.isConnected()) {
			AdmageLog.e(LOG_TAG, "not connected. " + (IS_LOG_OUTPUT_URL ? url : ""));
			return;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setRequestProperty("User-Agent", baseAdManager.getUserAgent());
					int status = connection.getResponseCode();
					// Responses with codes of 400 and above carry their body in the error stream,
					// which may be null.
					InputStream in = (status < 400) ? connection.getInputStream() : connection.getErrorStream();
					if (in != null) {
						byte[] buffer = new byte[1024];
						// The body is drained and discarded before close; only the status is used.
						while (in.read(buffer) != -1) {
						}
						in.close();
					}
					AdmageLog.d(LOG_TAG, "send: status=" + status + (IS_LOG_OUTPUT_URL ? " url=" + url : ""));
					// onSuccess runs on this worker thread and only for exactly 200; other 2xx and
					// 3xx codes count as not done.
					if (status == HttpURLConnection.HTTP_OK && onSuccess != null) {
						onSuccess.run();
					}
				} catch (IOException e) {
					AdmageLog.e(LOG_TAG, "send failed. " + e.getMessage());
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}).start();
	}
}
