/*
 * Sends conversion events for the ad SDK. Each public method builds a URL from the Constants
 * formats and the manager's IDs, then either sends it with Util.send or opens it in a browser.
 * Completion is marked by creating an empty private file, after which the manager's state is
 * reloaded so its completed checks skip the same conversion on later calls. HTTP sends record
 * completion only on a 200 reply, while browser opens record it at once. A Tracker started in the
 * constructor serves track calls.
 */
package jp.co.galterix.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.MessageFormat;

import jp.co.galterix.android.track.Tracker;

/**
 * コンバージョン送信クラス
 * <PRE>
 * Constants のURLフォーマットからリクエストURLを組み立て、ADMAGEサーバーへ送信します。
 * 完了した送信は Constants のファイル名でファイルに記録し、二度送信しません。
 */
public class Conversion implements Constants {

	/** 開始ページURLを渡すパラメータ(Constants に定義がないためここで定義) */
	private static final String URL_PARAM_REDIRECT = "_rurl";

	private BaseAdManager baseAdManager = null;

	/** track(String) 用のトラッカー */
	private Tracker tracker = null;

	/**
	 * コンストラクタ
	 *
	 * @param baseAdManager 共通 SDK クラス
	 */
	public Conversion(BaseAdManager baseAdManager) {
		this.baseAdManager = baseAdManager;
		// The tracker is started at once, so track works right after construction.
		tracker = new Tracker(baseAdManager);
		tracker.start();
	}

	/**
	 * コンバージョン送信(APP側)
	 * <PRE>
	 * 送信済(FILE_APP_CONVERSION_COMPLETED)の場合は送信しません。
	 */
	public void sendConversion() {
		if (baseAdManager.isAppConversionCompleted()) {
			AdmageLog.d(LOG_TAG, "app conversion already completed.");
			return;
		}
		// The record runnable runs on Util.send's worker thread and only after a 200 reply. A
		// failed or offline send leaves the conversion unmarked, so the next call tries again.
		Util.send(baseAdManager, getConversionUrl(BaseAdManager.XEvent.START, false), record(FILE_APP_CONVERSION_COMPLETED));
	}

	/**
	 * コンバージョン送信(Web側)
	 * <PRE>
	 * コンバージョンURLをブラウザで開き、サーバーから開始ページへ遷移させます。
	 * 送信済(FILE_WEB_CONVERSION_COMPLETED)の場合は開きません。
	 *
	 * @param startPageUrl 開始ページのURL
	 */
	public void sendConversion(String startPageUrl) {
		if (baseAdManager.isWebConversionCompleted()) {
			AdmageLog.d(LOG_TAG, "web conversion already completed.");
			return;
		}
		// The START conversion URL with the encoded start page appended as the redirect parameter.
		String url = getConversionUrl(BaseAdManager.XEvent.START, false)
				+ "&" + URL_PARAM_REDIRECT + "=" + Util.encode(startPageUrl);
		openBrowser(url);
		// Recorded as soon as the browser is asked to open, since there is no reply to wait for.
		// Unlike the HTTP path, this runs on the calling thread.
		record(FILE_WEB_CONVERSION_COMPLETED).run();
	}

	/**
	 * コンバージョンページを開く
	 * <PRE>
	 * URL_OPEN_BROWSER をブラウザで開き、サーバーから開始ページへ遷移させます。
	 * 一度開いた(FILE_CONVERSION_PAGE_OPENED)場合は開きません。
	 *
	 * @param startPageUrl 開始ページのURL
	 */
	public void openConversionPage(String startPageUrl) {
		if (baseAdManager.isConversionPageOpened()) {
			AdmageLog.d(LOG_TAG, "conversion page already opened.");
			return;
		}
		String url = baseAdManager.getSeverUrl()
				+ MessageFormat.format(URL_OPEN_BROWSER, Util.encode(baseAdManager.getAppId()), Util.encode(baseAdManager.getXuid()),
						Util.encode(baseAdManager.getXuniq()), Util.encode(baseAdManager.getIdfa()))
				+ getCommonParams(false)
				+ "&" + URL_PARAM_REDIRECT + "=" + Util.encode(startPageUrl);
		openBrowser(url);
		record(FILE_CONVERSION_PAGE_OPENED).run();
	}

	/**
	 * コンバージョン送信(インストール時)
	 * <PRE>
	 * リファラの送客情報(_xuid, _xroute)を保持し、GARRONIA_INSTALL_CV が "1" なら
	 * インストールをコンバージョンとして送信します(APP側が送信済の場合は送信しません)。
	 *
	 * @param referrer インストール時のリファラ
	 */
	public void sendConversionOnInstall(String referrer) {
		// The decoded referrer is passed to the manager even when no install conversion is sent.
		baseAdManager.updateConversion(decode(referrer));
		// Sends only if the install-CV setting is exactly "1" and the app conversion is not yet
		// recorded. The INSTALL send marks the same file as the START send, so whichever succeeds
		// first blocks the other.
		if (!"1".equals(baseAdManager.getInstallCv()) || baseAdManager.isAppConversionCompleted()) {
			return;
		}
		Util.send(baseAdManager, getConversionUrl(BaseAdManager.XEvent.INSTALL, false), record(FILE_APP_CONVERSION_COMPLETED));
	}

	/**
	 * トラッキングデータ送信
	 *
	 * @param xtrack 送信するデータ
	 */
	public void track(String xtrack) {
		// Always sent as type "0"; the tracker drops the data if it is not started.
		tracker.track(xtrack, "0");
	}

	/**
	 * テスト送信(インストール時)
	 * <PRE>
	 * テストモードでインストール時のコンバージョンを送信します。送信済かどうかに関わらず送信し、記録しません。
	 *
	 * @param referrer インストール時のリファラ
	 */
	public void testSendConversionOnInstall(String referrer) {
		baseAdManager.updateConversion(decode(referrer));
		// Test mode is forced and onSuccess is null, so nothing is recorded and repeated sends are
		// allowed.
		Util.send(baseAdManager, getConversionUrl(BaseAdManager.XEvent.INSTALL, true), null);
	}

	// ////////////////////////////////////////////
	// private methods
	// ////////////////////////////////////////////

	/**
	 * URL_CONVERSION からコンバージョンURLを組み立てます。
	 */
	private String getConversionUrl(BaseAdManager.XEvent event, boolean test) {
		return baseAdManager.getSeverUrl()
				+ MessageFormat.format(URL_CONVERSION, Util.encode(baseAdManager.getAppId()), Util.encode(baseAdManager.getXuid()),
						Util.encode(baseAdManager.getXuniq()), event.getId(), Util.encode(baseAdManager.getIdfa()))
				+ getCommonParams(test);
	}

	/**
	 * アプリ拡張情報、ランダムなデバイスIDかどうか、テストモードのパラメータを返します。
	 */
	private String getCommonParams(boolean test) {
		StringBuilder params = new StringBuilder();
		String appOptions = baseAdManager.getAppOptions();
		// Each optional parameter starts with "&", so the result assumes the format already holds
		// a query string. For example, app options "a b" with a random device ID and test mode
		// give "&<app options>=a+b&<random id>=1&<test mode>=1".
		if (appOptions != null && appOptions.length() > 0) {
			params.append("&").append(URL_PARAM_APP_OPTIONS).append("=").append(Util.encode(appOptions));
		}
		if (baseAdManager.getIsDeviceRandom()) {
			params.append("&").append(URL_PARAM_IS_DEVICE_ID_RANDOM).append("=1");
		}
		// Test mode is on when the caller forces it or when the manager's test-mode setting is
		// exactly "1".
		if (test || "1".equals(baseAdManager.getTestMode())) {
			params.append("&").append(URL_PARAM_TEST_MODE).append("=1");
		}
		return params.toString();
	}

	/**
	 * URLをブラウザで開きます。
	 */
	private void openBrowser(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NEW_TASK is required to start an activity from a context that may not be an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		baseAdManager.getContext().startActivity(intent);
	}

	/**
	 * 完了をファイルに記録し、BaseAdManager の状態を読み直す処理を返します。
	 */
	private Runnable record(final String fileName) {
		return new Runnable() {
			@Override
			public void run() {
				try {
					// Creates or truncates an empty file; the file's presence alone marks
					// completion.
					baseAdManager.getContext().openFileOutput(fileName, Context.MODE_PRIVATE).close();
				} catch (IOException e) {
					AdmageLog.e(LOG_TAG, "record failed. file '" + fileName + "'. " + e.getMessage());
				}
				// Reloaded even when writing failed, so the manager reflects whatever is on disk.
				baseAdManager.loadConversion();
			}
		};
	}

	/**
	 * URLエンコードされたリファラを戻します。
	 */
	private static String decode(String referrer) {
		// A null referrer is passed through as null.
		if (referrer == null) {
			return null;
		}
		try {
			return URLDecoder.decode(referrer, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return referrer;
		}
	}
}
