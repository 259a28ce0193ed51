package com.brivador.game.api.base;

import com.brivador.game.core.BrivadorUtil;

/**
 * <p>
 * SDK が呼び出す API の URL をまとめたクラスです。
 * </p>
 */
public final class BrivadorApi {

	/**
	 * 設定取得 API のパス
	 */
	private static final String PATH_BATCH_CONFIG = "batch/config";

	private BrivadorApi() {
	}

	/**
	 * <p>
	 * 設定取得 (batch) API の URL を、SDK の起動環境に合わせて返します。
	 * </p>
	 * 
	 * @return 設定取得 API の URL
	 */
	public static String getBatchApi() {
		// The path is appended with no separator, so the endpoint must end with "/". The SDK
		// settings must already be available.
		return BrivadorUtil.getBrivadorApiEndpoint(BrivadorSdk.getSettings().getEnvironment())
				+ PATH_BATCH_CONFIG;
	}
}
