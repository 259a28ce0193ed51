/*
 * Sends LTV conversions and writes LTV cookies through an LtvConversion that shares the
 * AdManager's BaseAdManager. The constructor reads the app id, xuid, server URL, Context, user
 * agent and xtid once through init. setLtvCookie writes these as cookies for the server's domain.
 * Parameters added with addParam build up in the LtvConversion until clearParam runs. Each send
 * adds the conversion point, and optionally a buid, to that same parameter set.
 */
package jp.garronia.android;

import android.content.Context;

import jp.co.galterix.android.AdmageLog;
import jp.co.galterix.android.BaseAdManager;
import jp.co.galterix.android.Constants;
import jp.co.galterix.android.Util;
import jp.co.galterix.android.ltv.LtvConversion;

/**
 * <p>LTVマネージャー</p>
 * <PRE>
 * LTVコンバージョンのパラメータ送信に使用します。
 *
 * usage：
 * 
 *  LtvManager ltvManager = new LtvManager(adManager);
 *  ltvManager.setLtvCookie();  // cookie設定
 *  ltvManager.addParam("_buid", "buid***");       // buidの設定
 *  ltvManager.sendLtvConversion(0);  // LTVコンバージョンの送信
 *  ltvManager.ltvOpenBrowser(redirectUrl);     // ブラウザで開く場合
 *  ltvManager.clearParam(); // パラメータを初期化
 *  
 */

public class LtvManager
implements Constants
{
	private BaseAdManager baseAdManager = null;
	private LtvConversion ltvConversion = null;
	private AdManager adManager = null;

	private String xuniq = "";
	private String appId = "";
	private String serverUrl = "";
	private String xuid = "";
	/**
	 * Fixed at "1" and only written out as the COOKIE_APP_INNER cookie.
	 */
	private String app_inner = "1";
	private String userAgent;
	private String xtid = "";
	private Context context = null;

	/**
	 * コンストラクタ
	 */
	public LtvManager(AdManager adManager) {
		this.adManager = adManager;
		baseAdManager = this.adManager.getBaseAdManager();
		// Holds the parameter set that addParam, clearParam and both sendLtvConversion overloads
		// work on.
		ltvConversion = new LtvConversion(baseAdManager);
		
		// 変数の初期化
		init();
	}
	
	/**
	 * LTVコンバージョン送信
	 * @param cvPoint int コンバージョンポイント
	 */
	public void sendLtvConversion(int cvPoint){

		// The point joins whatever parameters are already set, as a string (cvPoint 3 becomes
		// "3"). This method does not clear them afterwards, so call clearParam between unrelated
		// sends.
		ltvConversion.addParam(URL_PARAM_CV_POINT, String.valueOf(cvPoint));
		ltvConversion.sendLtvConversion();
	}
	
	/**
	 * LTVコンバージョン送信(buid指定）
	 * @param cvPoint int コンバージョンポイント
	 * @param buid String buid
	 */
	public void sendLtvConversion(int cvPoint, String buid){

		ltvConversion.addParam(URL_PARAM_CV_POINT, String.valueOf(cvPoint));
		// Within this class, nothing but clearParam removes the buid, so a later one-argument send
		// still carries it.
		ltvConversion.addParam(URL_PARAM_BUID, buid);
		ltvConversion.sendLtvConversion();
	}
	
	/**
	 * (LTV)cookieの設定
	 *
	 * <PRE>
	 * サーバーのドメインに対してLTV用のパラメータをcookieに書き込みます。
	 *
	 */
	public void setLtvCookie(){

		// cookie設定のための準備
		ltvConversion.prepareCookie(context);

		// cookie設定
		String domain = Util.getDomain(serverUrl);

		// Each cookie targets the host taken from the server URL that init cached. prepareCookie
		// runs first with the cached Context, and setCookie is called only after all six writes.
		ltvConversion.writeParamOnCookie(domain, COOKIE_APP_XUID, xuid);
		ltvConversion.writeParamOnCookie(domain, COOKIE_SDK, userAgent);
		ltvConversion.writeParamOnCookie(domain, COOKIE_APP, appId);
		// Unlike the other values, xuniq is reread here from the BaseAdManager rather than taken
		// from the cached field.
		ltvConversion.writeParamOnCookie(domain, COOKIE_XUNIQ, baseAdManager.getXuniq());
		AdmageLog.d(LOG_TAG, "GARRONIA Xuniq:" + baseAdManager.getXuniq());
		ltvConversion.writeParamOnCookie(domain, COOKIE_APP_INNER, app_inner);
		ltvConversion.writeParamOnCookie(domain, COOKIE_XTID, xtid);
		ltvConversion.setCookie();
		ltvConversion.getCookie(domain);
	}


	/**
	 * 指定URLをブラウザで開く
	 * @param redirectUrl String 開くURL
	 */
	public void ltvOpenBrowser(String redirectUrl) {

		ltvConversion.ltvOpenBrowser(redirectUrl);
	}
	
		
	/**
	 * 配信パラメータのセット（String型）
	 * @param col String:パラメータカラム名
	 * @param val String:パラメータ値
	 */
	public void addParam(String col, String val){
		ltvConversion.addParam(col, val);
	}

	/**
	 * 配信パラメータのセット（int型）
	 * @param col String:パラメータカラム名
	 * @param val int:パラメータ値
	 */
	public void addParam(String col, int val){
		ltvConversion.addParam(col, val);
	}

	/**
	 * 配信パラメータのクリア
	 */
	public void clearParam(){
		ltvConversion.clearParam();
	}

	// ////////////////////////////////////////////
	// private methods
	// ////////////////////////////////////////////
	
	/**
	 * private: 変数の初期化を行います。
	 *
	 */
	private void init(){

		// Runs only from the constructor, so every later use of these fields sees the values as
		// they were at construction.
		appId = baseAdManager.getAppId();
		xuniq = baseAdManager.getXuniq();
		xuid = baseAdManager.getXuid();
		serverUrl = baseAdManager.getSeverUrl();
		context = baseAdManager.getContext();
		userAgent = baseAdManager.getUserAgent();
		xtid = baseAdManager.getXtid();
	}
}
