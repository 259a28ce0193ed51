package jp.co.galterix.android;

import android.util.Log;

/**
 * ADMAGE for Android ログ出力クラス
 * <PRE>
 * android.util.Log に出力します。既定では何も出力しません。
 * setLogOutput(true) で i / e を、さらに setDebugLogging(true) で d を出力します。
 */
public class AdmageLog {

	/** デバッグログを出力するかどうか */
	private static boolean debugLogging = false;

	/** ログを出力するかどうか */
	private static boolean logOutput = false;

	/**
	 * デバッグログの出力を切り替えます。
	 */
	public static void setDebugLogging(boolean debug) {
		// Both flags are static, so one switch affects every caller in the process.
		debugLogging = debug;
	}

	/**
	 * ログの出力を切り替えます。
	 */
	public static void setLogOutput(boolean output) {
		logOutput = output;
	}

	/**
	 * デバッグログ
	 */
	public static void d(String tag, String msg) {
		// Needs both switches. setDebugLogging(true) alone prints nothing.
		if (logOutput && debugLogging) {
			Log.d(tag, msg);
		}
	}

	/**
	 * 情報ログ
	 */
	public static void i(String tag, String msg) {
		if (logOutput) {
			Log.i(tag, msg);
		}
	}

	/**
	 * エラーログ
	 */
	public static void e(String tag, String msg) {
		if (logOutput) {
			Log.e(tag, msg);
		}
	}
}
