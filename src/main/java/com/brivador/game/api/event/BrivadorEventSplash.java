package com.brivador.game.api.event;

import java.util.EventListener;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * SPA のスプラッシュのイベントリスナーを制御します。
 * イベントリスナーを追加、削除をします。
 */
public class BrivadorEventSplash extends BrivadorEventBase {

	/**
	 * シングルトンインスタンス
	 */
	private static BrivadorEventSplash sSelf = new BrivadorEventSplash();

	/**
	 * イベントリスナ
	 */
	private static CopyOnWriteArrayList<SplashEventListener> sListeners = new CopyOnWriteArrayList<SplashEventListener>();

	/**
	 * コンストラクタ
	 */
	private BrivadorEventSplash() {
	}

	/**
	 * <p>
	 * シングルトンインスタンスを取得します。
	 * </p>
	 * 
	 * @return {@link BrivadorEventSplash} シングルトンインスタンス
	 */
	public static BrivadorEventBase getInstance() {
		return sSelf;
	}

	/**
	 * <p>
	 * SPA のスプラッシュのイベントリスナーを追加します。
	 * </p>
	 * 
	 * @param listener イベントリスナー
	 */
	public static void addEventListener(SplashEventListener listener) {
		sListeners.add(listener);
	}

	/**
	 * <p>
	 * 追加した SPA のスプラッシュのイベントリスナーを削除します。
	 * </p>
	 * 
	 * @param listener イベントリスナー
	 */
	public static void removeEventListener(SplashEventListener listener) {
		sListeners.remove(listener);
	}

	@Override
	public void onCreate() {
		for (SplashEventListener listener : sListeners) {
			listener.onCreateSplash();
		}
	}

	@Override
	public void onDestroy() {
		for (SplashEventListener listener : sListeners) {
			listener.onDestroySplash();
		}
	}

	@Override
	public void onComplete(Map<String, Object>... resultInfo) {
		for (SplashEventListener listener : sListeners) {
			// Only resultInfo[0] reaches listeners; an empty varargs call fails once a listener is
			// registered.
			listener.onCompleteSplash(resultInfo[0]);
		}
	}

	@Override
	public void onCancel(Map<String, Object>... resultInfo) {
		for (SplashEventListener listener : sListeners) {
			// Cancel also forwards just the first map and needs at least one.
			listener.onCancelSplash(resultInfo[0]);
		}
	}

	@Override
	public void onError(Exception e) {
		for (SplashEventListener listener : sListeners) {
			listener.onErrorSplash(e);
		}
	}

	/**
	 * Map-based errors are not forwarded; splash listeners see errors only through
	 * onError(Exception).
	 */
	@Override
	public void onError(Map<String, Object>... errorInfo) {
		// リスナーへは通知しない
	}

	/**
	 * SPA のスプラッシュのイベントリスナー
	 */
	public interface SplashEventListener extends EventListener {

		/**
		 * <p>
		 * SPA のスプラッシュの初期化処理が呼び出される際に実行されます。
		 * </p>
		 * 
		 */
		public void onCreateSplash();

		/**
		 * <p>
		 * SPA のスプラッシュの終了処理が呼び出される際に実行されます。
		 * </p>
		 * 
		 */
		public void onDestroySplash();

		/**
		 * <p>
		 * SPA のスプラッシュの正常処理が終了した際に呼び出される処理です。
		 * </p>
		 * 
		 * @param info
		 *            イベント発生時に設定された付属情報が格納されたマップです。
		 */
		public void onCompleteSplash(Map<String, Object> info);

		/**
		 * <p>
		 * SPA のスプラッシュのキャンセル際に呼び出される処理です。
		 * </p>
		 * 
		 * @param info
		 *            イベント発生時に設定された付属情報が格納されたマップです。
		 */
		public void onCancelSplash(Map<String, Object> info);

		/**
		 * <p>
		 * スプラッシュの処理が例外発生により中断された、もしくは、処理の実行前に発生した例外を表します。
		 * </p>
		 * 
		 * @param e
		 *            発生した例外
		 */
		public void onErrorSplash(Exception e);
	}
}
