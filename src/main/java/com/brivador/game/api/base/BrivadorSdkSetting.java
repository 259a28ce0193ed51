package com.brivador.game.api.base;

import com.brivador.game.api.exception.BrivadorSdkInitializationException;
import com.brivador.game.core.BrivadorSdkCore;
import com.brivador.lib.common.BrivadorCommonUtil;
import com.brivador.lib.util.LibUtil;

import java.io.Serializable;
import java.util.Map;

/**
 * <p>
 * {@link BrivadorSdk}から取得したゲーム固有の情報を持つクラスです。
 * </p>
 */
public class BrivadorSdkSetting implements Serializable {
	/**
	 * インスタンスをシリアライズするための、ID
	 */
	private static final long serialVersionUID = -3425318789280368847L;

	/**
	 * appId が定義されているキー
	 */
	private static final String CONFIG_KEY_APPID = "appId";

	/**
	 * gameName が定義されているキー
	 */
	private static final String CONFIG_KEY_GAMENAME = "gameName";

	/**
	 * environment が定義されているキー
	 */
	private static final String CONFIG_KEY_ENVIRONMENT = "environment";

	/**
	 * メインクラス名が定義されているキー
	 */
	private static final String CONFIG_KEY_MAINACTIVITY = "mainActivity";

	/**
	 * ゲームID
	 */
	private String mAppId;

	/**
	 * ゲームを識別するための名前
	 */
	private String mGameName;

	/**
	 * ゲームの起動環境
	 */
	private String mEnvironment;

	/**
	 * メインクラス名
	 */
	private String mMainClassName;

	/**
	 * 設定値の読み込み
	 * 
	 * @param config
	 *            コンフィグ
	 */
	public BrivadorSdkSetting(Map<String, String> config) {
		// Required keys throw BrivadorSdkInitializationException in this order: appId, gameName, then
		// mainActivity; the first missing one stops construction.
		String appId = config.get(CONFIG_KEY_APPID);
		if (appId == null) {
			throw new BrivadorSdkInitializationException("appId is not found in Brivador_asdk_configuration.xml.");
		}
		mAppId = appId;

		String gameName = config.get(CONFIG_KEY_GAMENAME);
		if (gameName == null) {
			throw new BrivadorSdkInitializationException("gameName is not found in Brivador_asdk_configuration.xml.");
		}
		mGameName = gameName;

		// environment is optional and defaults to "release".
		mEnvironment = config.get(CONFIG_KEY_ENVIRONMENT);
		if (mEnvironment == null) {
			mEnvironment = "release";
		}
		// The library debug log switch is set as a side effect of constructing settings, using the
		// environment string.
		LibUtil.setLibDebugLog(BrivadorCommonUtil.isDevelopmentMode(mEnvironment));

		String mainClassName = config.get(CONFIG_KEY_MAINACTIVITY);
		if (mainClassName == null) {
			throw new BrivadorSdkInitializationException("mainActivity is not found in Brivador_asdk_configuration.xml.");
		}
		mMainClassName = mainClassName;
	}

	/**
	 * <p>
	 * 設定された MainActivity 名を取得します。
	 * </p>
	 * 
	 * @return MainActivity名
	 */
	public String getMainClassName() {
		return mMainClassName;
	}

	/**
	 * <p>
	 * 設定されたゲーム名を取得します。
	 * </p>
	 * 
	 * @return ゲーム名
	 */
	public String getGameName() {
		return mGameName;
	}

	/**
	 * <p>
	 * 設定された環境を取得します。
	 * </p>
	 * 
	 * @return 環境
	 */
	public String getEnvironment() {
		return mEnvironment;
	}

	/**
	 * <p>
	 * ログインモードが開発者モードか判定します。
	 * </p>
	 * 
	 * @return 開発者モードの場合は {@code true}
	 */
	public boolean isDevelopmentMode() {
		// Exact, case-sensitive match on four names; "release" and any unknown value count as not
		// development mode.
		return getEnvironment().equals("develop")
				|| getEnvironment().equals("verification")
				|| getEnvironment().equals("staging")
				|| getEnvironment().equals("sandbox");
	}

	/**
	 * <p>
	 * 設定されたゲームIDを取得します。
	 * </p>
	 * 
	 * @return ゲームID
	 */
	public String getAppId() {
		return mAppId;
	}

	/**
	 * <p>
	 * ログイン時に取得したユーザー ID を取得します。
	 * </p>
	 * 
	 * @return ユーザID
	 */
	public String getUserId() {
		// User id and adult flag are read live from the core settings, not stored here, so they
		// are not part of the serialized state.
		return BrivadorSdkCore.getSettings().getUserId();
	}

	/**
	 * <p>
	 * ユーザーのアダルト設定を判定します。
	 * </p>
	 * 
	 * @return アダルト設定が有効の場合は {@code true}
	 */
	public boolean isAdult() {
		return BrivadorSdkCore.getSettings().isAdult();
	}
}
