package com.brivador.lib.common;

/**
 * ログユーティリティです。
 *
 */
public final class Log {
	/**
	 * このクラスで使用されるデフォルトのタグです。
	 */
	private static final String DEFAULT_TAG = "com.brivador.lib.common";
	/**
	 * デバッグが有効か否かです。
	 */
	private static boolean sDebug = false;

	/**
	 * 情報ログを出力します。
	 *
	 * @param msg
	 *            ログメッセージ
	 */
	public static void d(String msg) {
		// Messages are dropped unless setDebug(true) has been called. Debug output is off by
		// default.
		if (sDebug) {
		    android.util.Log.d(DEFAULT_TAG, msg);
		}
	}

	/**
	 * デバッグを有効にするか否かを設定します。
	 *
	 * @param debug
	 *            デバッグを有効にする場合 true
	 */
	public static void setDebug(boolean debug) {
		sDebug = debug;
	}
}
