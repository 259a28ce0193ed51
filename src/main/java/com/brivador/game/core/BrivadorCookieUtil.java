/*
 * Wraps the platform WebView cookie store to write, read and clear cookies for the web hub domain,
 * and parses cookie header strings. Each write or read first creates the legacy sync manager,
 * starts syncing, drops expired cookies and turns on cookie acceptance, and only then uses the
 * cookie manager. Writes end with an explicit sync. Most methods take the target host from
 * BrivadorUtil.getMenuDomain, using the environment and adult flag in the SDK settings, so they
 * need those settings to be readable.
 */
package com.brivador.game.core;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.brivador.game.api.base.BrivadorSdk;
import com.brivador.lib.common.BrivadorCommonUtil;
import com.brivador.game.common.Log;

public class BrivadorCookieUtil {
	/**
	 * This attribute is appended to written values so that the cookie applies to the parent domain
	 * and its subdomains, not only the menu host.
	 */
	private static final String COOKIE_DOMAIN_NET = "domain=.webhub.example";
	/**
	 * The private constructor sets this environment-specific cookie name; for example, environment
	 * "staging" yields "SAMURAIID-stg".
	 */
	public static String COOKIE_DMMGPID;
	
	/**
	 * Picks the cookie name from the environment. An unknown or null environment falls through to
	 * the production name. This must match BrivadorCoreSetting.cookieDmmgpid().
	 */
	private BrivadorCookieUtil() {
		if ("develop".equals(BrivadorSdk.getSettings().getEnvironment())) {
			COOKIE_DMMGPID = "SAMURAIID-dev4";
		} else if ("verification".equals(BrivadorSdk.getSettings().getEnvironment())) {
			COOKIE_DMMGPID = "stagingSAMURAISBOXID";
		} else if ("sandbox".equals(BrivadorSdk.getSettings().getEnvironment())) {
			COOKIE_DMMGPID = "SAMURAISBOXID";
		} else if ("staging".equals(BrivadorSdk.getSettings().getEnvironment())) {
			COOKIE_DMMGPID = "SAMURAIID-stg";
		} else { // production
			COOKIE_DMMGPID = "SAMURAIID";
		}
	}
	
	/**
	 * Cookie設定
	 * @param key
	 * @param value
	 */
	@SuppressWarnings("deprecation")
	public static void setCookie(Context cnx, String key, String value) {
		// createInstance must run before getInstance, which has no instance to return until it
		// does.
		CookieSyncManager.createInstance(cnx);
		CookieSyncManager.getInstance().startSync();
		CookieManager cookie_manager = CookieManager.getInstance();
		cookie_manager.removeExpiredCookie();
		cookie_manager.setAcceptCookie(true);
		
		// This overload writes to a fixed parent-domain host instead of the environment's menu
		// domain, so the environment does not affect it.
		String url = ".webhub.example";
		Log.d("setCookie url: " + url);

		// The value is concatenated without encoding, so the caller must pass text that is valid
		// inside a cookie.
		CookieManager.getInstance().setCookie(url, key + "=" + value);

		// Flushes the pending write to storage so it does not remain only in memory until the next
		// automatic sync.
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * Cookie設定
	 * @param key
	 * @param value
	 */
	@SuppressWarnings("deprecation")
	public static void setCookie(Context cnx, String key, String value, boolean isAdult) {

		// When BrivadorCommonUtil.isEmpty reports the value empty, nothing is written and any
		// existing cookie stays; the three-argument overload has no such check.
		if (!BrivadorCommonUtil.isEmpty(value)) {
			CookieSyncManager.createInstance(cnx);
			CookieSyncManager.getInstance().startSync();
			CookieManager cookie_manager = CookieManager.getInstance();
			cookie_manager.removeExpiredCookie();
			cookie_manager.setAcceptCookie(true);

			String url = BrivadorUtil.getMenuDomain(BrivadorSdk.getSettings()
					.getEnvironment(), BrivadorSdk.getSettings().isAdult());
			Log.d("setCookie url: " + url);

			CookieManager.getInstance().setCookie(url,
					key + "=" + value + "; " + COOKIE_DOMAIN_NET);

			CookieSyncManager.getInstance().sync();
		}
	}

	@SuppressWarnings("deprecation")
	public static void setCookieSecure(Context cnx, String key, String value) {
		CookieSyncManager.createInstance(cnx);
		CookieSyncManager.getInstance().startSync();
		CookieManager cookie_manager = CookieManager.getInstance();
		cookie_manager.removeExpiredCookie();
		cookie_manager.setAcceptCookie(true);

		String url = BrivadorUtil.getMenuDomain(BrivadorSdk.getSettings()
				.getEnvironment(), BrivadorSdk.getSettings().isAdult());
		Log.d("setCookieSecure url: " + url);

		// Same as the four-argument setCookie plus the secure attribute, so the cookie is sent
		// only over HTTPS; unlike that method, an empty value is still written.
		cookie_manager.setCookie(url, key + "=" + value + "; " + COOKIE_DOMAIN_NET + "; secure");

		CookieSyncManager.getInstance().sync();
	}

	/**
	 * Cookie取得
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static String getCookie(Context cnx, String url) {
		CookieSyncManager.createInstance(cnx);
		CookieSyncManager.getInstance().startSync();
		CookieManager cookie_manager = CookieManager.getInstance();
		cookie_manager.removeExpiredCookie();
		cookie_manager.setAcceptCookie(true);
		// Returns the header string in the "a=1; b=2" form that getCookieValue parses, or null
		// when the URL has no cookies.
		return cookie_manager.getCookie(url);
	}

	public static void resetCookie(Context cnx) {
		CookieSyncManager.createInstance(cnx);
		CookieSyncManager.getInstance().startSync();
		CookieManager cookie_manager = CookieManager.getInstance();
		cookie_manager.setAcceptCookie(true);
		
		// This URL is used only to log whether cookies exist there before everything is cleared.
		String url = String.format("http://%s/", BrivadorUtil.getMenuDomain(BrivadorSdk.getSettings()
				.getEnvironment(), BrivadorSdk.getSettings().isAdult()));
		Log.d("url: " + url);
		
		String netCookie = cookie_manager.getCookie(url);
		Log.d("netCookie exists: " + (netCookie != null));

		// Removes every cookie in the WebView store for all domains, then syncs so the clear
		// persists.
		cookie_manager.removeAllCookie();
		CookieSyncManager.getInstance().sync();
	}
	
	/**
	 * Parses "a=1; b=2" (or a single pair "a=1") into pairs. When a key repeats, the last one wins.
	 * A value keeps everything after the first '='.
	 */
	public static String getCookieValue(String cookie ,String targetItem) {
		String result = null;
		String[] cookieArray;
		// A null or empty input returns null before any splitting.
		if (BrivadorCommonUtil.isEmpty(cookie)) return null;
		cookieArray = cookie.split(";");
		for (String set : cookieArray) {
			// Example: "a=1; b=2" with target "b" gives the segments "a=1" and " b=2". Trimming
			// makes the second "b=2", so the result is "2".
			String[] keyValue = set.trim().split("=", 2);
			if (keyValue[0].equals(targetItem)) {
				result = keyValue[1];
			}
		}
		// Returns null when no key matches exactly; keys are compared case-sensitively.
		return result;
	}
}
