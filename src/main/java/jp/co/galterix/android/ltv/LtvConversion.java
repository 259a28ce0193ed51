/*
 * Builds LTV conversion requests from a list of name-value pairs that callers add and clear. It
 * either sends them as a GET through Util.send or opens them in a browser through the open-browser
 * URL with a redirect. Both paths share the pair list and neither clears it, so later sends repeat
 * earlier pairs until clearParam is called. Separate methods write, flush and read cookies through
 * the WebView CookieManager.
 */
package jp.co.galterix.android.ltv;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import jp.co.galterix.android.AdmageLog;
import jp.co.galterix.android.BaseAdManager;
import jp.co.galterix.android.Constants;
import jp.co.galterix.android.Util;

/**
 * <p>LTVコンバージョン</p>
 * <PRE>
 * addParam で追加したパラメータを付けて LTV コンバージョンを送信します。
 * パラメータは clearParam まで保持され、同じ名前でも追加されます。
 * LTV 用のパラメータはサーバーのドメインの cookie に書き込みます(android.webkit.CookieManager)。
 */
public class LtvConversion
implements Constants
{
	/** 遷移先URLを渡すパラメータ(Constants に定義がないためここで定義) */
	private static final String URL_PARAM_REDIRECT = "_rurl";

	private BaseAdManager baseAdManager = null;

	/** 送信パラメータ(名前, 値) */
	private List<String[]> params = new ArrayList<String[]>();

	/**
	 * コンストラクタ
	 */
	public LtvConversion(BaseAdManager baseAdManager) {
		this.baseAdManager = baseAdManager;
	}

	/**
	 * 配信パラメータのセット（String型）
	 */
	public void addParam(String col, String val) {
		// Duplicates are kept: adding "item" twice sends "&item=..." twice, in insertion order.
		params.add(new String[] { col, val });
	}

	/**
	 * 配信パラメータのセット（int型）
	 */
	public void addParam(String col, int val) {
		addParam(col, String.valueOf(val));
	}

	/**
	 * 配信パラメータのクリア
	 */
	public void clearParam() {
		params.clear();
	}

	/**
	 * LTVコンバージョン送信(URL_LTV_CONVERSION + 配信パラメータ)
	 */
	public void sendLtvConversion() {
		String url = baseAdManager.getSeverUrl()
				+ MessageFormat.format(URL_LTV_CONVERSION, Util.encode(baseAdManager.getAppId()), Util.encode(baseAdManager.getXuid()),
						Util.encode(baseAdManager.getXuniq()), Util.encode(baseAdManager.getIdfa()))
				+ getParams();
		// There is no success action, so the send is not recorded and nothing stops repeats.
		Util.send(baseAdManager, url, null);
	}

	/**
	 * cookie設定のための準備(cookie を受け付けるようにします)
	 *
	 * @param context Context(API 21 以降の CookieManager では使いません)
	 */
	public void prepareCookie(Context context) {
		// The context argument is not used; this call only switches on cookie acceptance.
		CookieManager.getInstance().setAcceptCookie(true);
	}

	/**
	 * ドメインの cookie にパラメータを書き込みます。値は URL エンコードします。
	 */
	public void writeParamOnCookie(String domain, String key, String value) {
		// Only the value is encoded; the key and domain go in raw. For example, key "lv" and value
		// "10 up" on domain d write "lv=10+up; domain=d; path=/".
		CookieManager.getInstance().setCookie(domain, key + "=" + Util.encode(value) + "; domain=" + domain + "; path=/");
	}

	/**
	 * 書き込んだ cookie を保存します。
	 */
	public void setCookie() {
		// flush persists the cookies written so far; without it they may stay only in memory.
		CookieManager.getInstance().flush();
	}

	/**
	 * ドメインの cookie を返します。
	 */
	public String getCookie(String domain) {
		String cookie = CookieManager.getInstance().getCookie(domain);
		AdmageLog.d(LOG_TAG, "cookie(" + domain + "): " + cookie);
		return cookie;
	}

	/**
	 * URL_OPEN_BROWSER をブラウザで開き、サーバーから指定URLへ遷移させます。
	 *
	 * @param redirectUrl 開くURL
	 */
	public void ltvOpenBrowser(String redirectUrl) {
		// Uses the same pairs and test-mode flag as sendLtvConversion, with the encoded redirect
		// URL as the last parameter.
		String url = baseAdManager.getSeverUrl()
				+ MessageFormat.format(URL_OPEN_BROWSER, Util.encode(baseAdManager.getAppId()), Util.encode(baseAdManager.getXuid()),
						Util.encode(baseAdManager.getXuniq()), Util.encode(baseAdManager.getIdfa()))
				+ getParams()
				+ "&" + URL_PARAM_REDIRECT + "=" + Util.encode(redirectUrl);
		// NEW_TASK lets the browser start from a context that may not be an activity.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		baseAdManager.getContext().startActivity(intent);
	}

	/**
	 * 配信パラメータ(テストモードを含む)をURLパラメータにします。
	 */
	private String getParams() {
		StringBuilder query = new StringBuilder();
		for (String[] param : params) {
			// Names and values are both encoded, and a null value becomes empty, giving "&name=".
			query.append("&").append(Util.encode(param[0])).append("=").append(Util.encode(param[1]));
		}
		// Only the manager's setting turns on test mode here; this class has no per-call test
		// flag.
		if ("1".equals(baseAdManager.getTestMode())) {
			query.append("&").append(URL_PARAM_TEST_MODE).append("=1");
		}
		return query.toString();
	}
}
