/*
 * Shared constants that BaseAdManager takes in by implementing this interface: SDK version,
 * user-agent template, cookie and URL parameter keys, manifest metadata keys, private file names
 * and request path templates. Templates use MessageFormat placeholders, filled by argument
 * position.
 */
package jp.co.galterix.android;

/**
 * ADMAGE for Android 共通 定数
 */
public interface Constants {

	/** バージョン定数 */ 
	static final int SDK_VERSION_MAJOR					= 2;
	/**
	 * SDK_VERSION_STRING is defined separately and is what the user-agent template embeds.
	 */
	static final int SDK_VERSION_MINOR					= 1;
	static final String SDK_VERSION_STRING				= "v2.1";

	/** UserAgent生成用 */
	static final String SDK_USER_AGENT					= "DMMADMAGESMPHSDK/Android/" + SDK_VERSION_STRING + "/GARRONIA/{0}/{1}/{2}/{3}";

	/** Cookie Key 定数 */
	static final String COOKIE_SDK						= "_sdk";
	static final String COOKIE_APP						= "_app";
	static final String COOKIE_XTID						= "_xtid";
	static final String COOKIE_XUNIQ					= "_xuniq";
	static final String COOKIE_APP_XUID					= "_app_xuid";
	static final String COOKIE_APP_INNER				= "_app_inner";
	/**
	 * A separate set of small distinct integer ids, not cookie keys.
	 */
	static final int ID_BACKGROUND						= 1;
	static final int ID_ICON							= 2;
	static final int ID_TITLE							= 3;
	static final int ID_DESCRIPTION						= 4;
	static final int ID_ARROW							= 5;
	static final int ID_BANNER							= 6;

	/** AndroidManifest.xml のメタデータキー定数 */
	static final String META_APP_ID						= "GARRONIA_APP_ID";
	static final String META_APP_OPTIONS				= "GARRONIA_APP_OPTIONS";
	static final String META_SERVER_URL					= "GARRONIA_SERVER_URL";
	static final String META_INSTALL_CV					= "GARRONIA_INSTALL_CV";
	static final String META_TEST_MODE					= "GARRONIA_TEST_MODE";

	/** ファイル名定数 */
	static final String FILE_RANDOM_DEVICE_ID			= "__GARRONIA_RANDOM_DEVICE_ID__";
	static final String FILE_TRACKING_XTID				= "__GARRONIA_TRACKING_XTID__";
	static final String FILE_CONVERSION					= "__GARRONIA_CONVERSION__";
	static final String FILE_WEB_CONVERSION_COMPLETED	= "__GARRONIA_WEB_CONVERSION_COMPLETED__";
	static final String FILE_APP_CONVERSION_COMPLETED	= "__GARRONIA_APP_CONVERSION_COMPLETED__";
	static final String FILE_CONVERSION_PAGE_OPENED		= "__GARRONIA_CONVERSION_PAGE_OPENED__";

	/** 特殊な形式でサーバーアクセスするためのキー配列 */
	static final String[] SINGLE_KEY_ARRAY = {
		COOKIE_APP,
		"_xuid",
		COOKIE_XTID,
		COOKIE_XUNIQ,
	};

	/** URLフォーマット定数 */
	static final String URL_DELIVER						= "/p/txt?_app={0}";
	static final String URL_CONVERSION					= "/p/cv?_app={0}&_xuid={1}&_xuniq={2}&_xevent={3}&_idfa={4}";
	static final String URL_LTV_CONVERSION				= "/p/cv?_app={0}&_xuid={1}&_xuniq={2}&_idfa={3}";
	static final String URL_TRACKING					= "/p/track?_app={0}&_xtid={1}&_xuniq={2}&_xtrack={3}&_pre_xtrack={4}&_tevent={5}&_idfa={6}";
	static final String URL_UNINSTALL					= "/p/cv?_app={0}&_out=1&_xuniq={1}&_idfa={2}";
	static final String URL_OPEN_BROWSER				= "/p/ls?_app={0}&_xuid={1}&_xuniq={2}&_idfa={3}";

	/** URLパラメータ定数 */
	static final String URL_PARAM_OUT					= "_out";
	static final String URL_PARAM_TEST_MODE				= "_sdktest";
	static final String URL_PARAM_XTID					= "_xtid";
	static final String URL_PARAM_BUID					= "_buid";
	static final String URL_PARAM_APP_OPTIONS			= "appinfo";
	static final String URL_PARAM_IS_DEVICE_ID_RANDOM 	= "_isrand";
	static final String URL_PARAM_PRICE					= "_price";
	static final String URL_PARAM_SKU					= "_sku";
	static final String URL_PARAM_CV_POINT				= "_cvpoint";
	static final String URL_PARAM_ARTICLE				= "_article";

	/** ロギング定数 */
	static final String LOG_TAG							= "GARRONIA";
	/**
	 * While false, BaseAdManager logs only the encrypted server URL.
	 */
	static final Boolean IS_LOG_OUTPUT_URL				= false;
}
