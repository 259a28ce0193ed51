/*
 * Collects constants shared across the library. These are the environment names that
 * BrivadorCommonUtil.isDevelopmentMode compares against, the Intent extra keys and result values
 * BrivadorManagedActivity reads or writes, and the EMPTY_STR default that UserInfo uses for
 * missing preferences.
 */
package com.brivador.lib.common;

/**
 * DMMのAndroidライブラリ群で利用される共通変数がこのクラスに定義されます。
 */
public final class  BrivadorDefine {

	/**
	 * 設定画面を表すリクエストコード。
	 */
	public static final int REQ_CODE_SETTING = 0x0;


	/**
	 * 開発環境です。
	 */
	public static final String ENVIRONMENT_DEVELOP = "develop";

	/**
	 * ステージング環境です。
	 */
	public static final String ENVIRONMENT_STAGING = "staging";

	/**
	 * 検証環境です。
	 */
    public static final String ENVIRONMENT_VERIFICATION = "verification";

    /**
     * リリース環境です。
     */
    public static final String ENVIRONMENT_RELEASE = "release";

    /**
     * isDevelopmentMode treats this as a development environment, as it does develop, verification
     * and staging. Release is not in that list.
     */
    public static final String ENVIRONMENT_SANDBOX = "sandbox";

    /**
     * The default for every preference read in UserInfo, and the value generateUuid takes to mean
     * no UUID is stored yet.
     */
    public static final String EMPTY_STR = "";

    /**
     * ログインキャンセルを表す文字列
     */
    public static final String CANCELD_LOGIN = "CANCELD_LOGIN";

    /**
     * ログインエラーメッセージを表すextra
     */
    public static final String EXTRA_KEY_ERROR_MSG = "loginErrorMessageFromPortalApp";

    /**
     * 入力ログインIDを表す
     */
    public static final String EXTRA_KEY_INPUT_LOGINID = "inputId";

    /**
     * 環境設定ファイドのキー名を表すextra
     */
    public static final String EXTRA_KEY_ENVIRONMENT = "environment";


    /**
     * Consumer keyを表すextera
     */
    public static final String EXTRA_KEY_CONSUMER_KEY = "consumerKey";

    /**
     * Consumer secretを表すextera
     */
    public static final String EXTRA_KEY_CONSUMER_SECRET = "consumerSecret";

	/**
	 * APP_COLOR_SCHEMAを示すExtra
	 */
	public static final String EXTRA_KEY_LOGIN_THEME_COLOR = "loginActivityThemeColor";


    public static final String EXTRA_KEY_LOGIN_REFERER_USER_RESULT = "loginActivityRefererUserOnResult";


	/*----------------------------------- フラグ -----------------------------------*/
    public static final String EXTRA_KEY_SHOW_HOMEASUP = "showHomeAsUp";
    public static final String EXTRA_KEY_LOGIN_R18 = "extraLoginToR18";
}
