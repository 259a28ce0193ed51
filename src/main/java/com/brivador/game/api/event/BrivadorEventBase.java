package com.brivador.game.api.event;

import java.util.Map;

/**
 * Base for per-feature event dispatchers; subclasses are singletons that fan each callback out to
 * a static listener list.
 */
public abstract class BrivadorEventBase {

	/**
	 * <p>
	 * 結果パラメータのキー
	 * </p>
	 * 
	 * @see #onError(Map...)
	 */
	public static final String KEY_RESULT = "__RESULT";

	/**
	 * <p>
	 * 各機能の初期化処理が呼び出される際に実行されます。
	 * </p>
	 * 
	 */
	public abstract void onCreate();

	/**
	 * <p>
	 * 各機能の終了処理が呼び出される際に実行されます。
	 * </p>
	 * 
	 */
	public abstract void onDestroy();

	/**
	 * <p>
	 * 各機能の正常処理が終了した際に呼び出される処理です。
	 * </p>
	 * 
	 * @param resultInfo
	 *            実行結果が格納されたマップです。
	 */
	public abstract void onComplete(Map<String, Object>... resultInfo);

	/**
	 * <p>
	 * 各機能の処理がキャンセルされた際に呼び出される処理です。
	 * </p>
	 * 
	 * @param resultInfo
	 *            実行結果が格納されたマップです。
	 */
	public abstract void onCancel(Map<String, Object>... resultInfo);

	/**
	 * <p>
	 * 各機能の処理が例外発生により中断された、もしくは、処理の実行前に発生した例外を表します。
	 * </p>
	 * 
	 * @param e
	 *            発生した例外
	 */
	public abstract void onError(Exception e);

	/**
	 * <p>
	 * 各機能の処理が終了する際にエラーが発生した場合に呼び出される処理です。
	 * </p>
	 * 
	 * @param errorInfo
	 *            実行結果が格納されたマップです。
	 */
	public abstract void onError(Map<String, Object>... errorInfo);
}
