package com.brivador.lib.common;

/**
 * ダブルオーライブラリ系クラス内で必要な関数群をまとめたDMMのヘルパークラスです。 各ライブラリ固有の変数や依存関係にある処理はここに記述しないでください。
 */
public final class BrivadorCommonUtil {

	/**
	 * コンストラクタのアクセス制限を設定します。
	 * <p>
	 * このクラスはユーティリティクラスです。
	 */
	private BrivadorCommonUtil() throws UnsupportedOperationException {
		// Throwing here stops instantiation even through reflection.
		throw new UnsupportedOperationException();
	}

	/**
	 * 文字列が空か否かを判定します。<br/>
	 * 以下の場合に空だと判断します。
	 * <ul>
	 * <li>null
	 * <li>空文字
	 * <li>"null"という文字列
	 * </ul>
	 *
	 * @param str
	 *            判定する文字列
	 * @return 文字列が空の場合 true
	 */
	public static boolean isEmpty(String str) {
		// The literal text "null" also counts as empty, so it covers values that were turned into
		// strings from a null.
		if (str == null || "".equals(str) || "null".equals(str)) {
			return true;
		}

		return false;
	}

	/**
	 * 開発環境か否かを判定します。
	 *
	 * @param environment
	 *            判定する環境名
	 * @return null またはリリース以外の既知の環境の場合 true
	 */
	public static boolean isDevelopmentMode(String environment) {
		// A null environment counts as development, so only a known non-development name,
		// including "release", returns false. Any unknown name also returns false.
		if (environment == null || environment.equals(BrivadorDefine.ENVIRONMENT_DEVELOP)|| environment.equals(BrivadorDefine.ENVIRONMENT_VERIFICATION) || environment.equals(BrivadorDefine.ENVIRONMENT_STAGING) || environment.equals(BrivadorDefine.ENVIRONMENT_SANDBOX)) {
			return true;
		}

		return false;
	}
}
