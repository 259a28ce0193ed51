package com.brivador.game.api.event;

import java.util.EventListener;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * SPA のゴールド購入のイベントリスナーを制御します。
 * イベントリスナーを追加、削除をします。
 */
public class BrivadorEventGold extends BrivadorEventBase {

	/**
	 * シングルトンインスタンス
	 */
	private static BrivadorEventGold sSelf = new BrivadorEventGold();

	/**
	 * イベントリスナ
	 */
	private static CopyOnWriteArrayList<GoldEventListener> sListeners = new CopyOnWriteArrayList<GoldEventListener>();

	/**
	 * コンストラクタ
	 */
	private BrivadorEventGold() {
	}

	/**
	 * シングルトンインスタンスを取得します。
	 * 
	 * @return {@link BrivadorEventGold} シングルトンインスタンス
	 */
	public static BrivadorEventBase getInstance() {
		return sSelf;
	}

	/**
	 * <p>
	 * SPA のゴールド購入のイベントリスナーを追加します。
	 * </p>
	 * 
	 * @param listener イベントリスナー
	 */
	public static void addEventListener(GoldEventListener listener) {
		// Duplicates are allowed, so a listener added twice is called twice; remove takes out one
		// occurrence per call.
		sListeners.add(listener);
	}

	/**
	 * <p>
	 * 追加した SPA のゴールド購入のイベントリスナーを削除します。
	 * </p>
	 * 
	 * @param listener イベントリスナー
	 */
	public static void removeEventListener(GoldEventListener listener) {
		sListeners.remove(listener);
	}

	@Override
	public void onCreate() {
		// Listeners are called in registration order; each loop walks a snapshot, so a listener may
		// add or remove listeners from inside its callback.
		for (GoldEventListener listener : sListeners) {
			listener.onCreateGold();
		}
	}

	@Override
	public void onDestroy() {
		for (GoldEventListener listener : sListeners) {
			listener.onDestroyGold();
		}
	}

	@Override
	public void onComplete(Map<String, Object>... resultInfo) {
		// The result maps are not passed on; gold listeners get only the notification.
		for (GoldEventListener listener : sListeners) {
			listener.onCompleteGold();
		}
	}

	@Override
	public void onCancel(Map<String, Object>... resultInfo) {
		for (GoldEventListener listener : sListeners) {
			listener.onCancelGold();
		}
	}

	@Override
	public void onError(Exception e) {
		for (GoldEventListener listener : sListeners) {
			listener.onErrorGold(e);
		}
	}

	/**
	 * Map-based errors are dropped, so gold listeners hear of errors only through
	 * onError(Exception).
	 */
	@Override
	public void onError(Map<String, Object>... errorInfo) {
		// リスナーへは通知しない
	}

	/**
	 * SPA のゴールド購入のイベントリスナー
	 */
	public interface GoldEventListener extends EventListener {

		/**
		 * <p>
		 * SPA のゴールド購入の初期化処理が呼び出される際に実行されます。
		 * </p>
		 * 
		 */
		public void onCreateGold();

		/**
		 * <p>
		 * SPA のゴールド購入の終了処理が呼び出される際に実行されます。
		 * </p>
		 * 
		 */
		public void onDestroyGold();

		/**
		 * <p>
		 * SPA のゴールド購入の正常処理が終了した際に呼び出される処理です。
		 * </p>
		 * 
		 */
		public void onCompleteGold();

		/**
		 * <p>
		 * SPA のゴールド購入のキャンセル際に呼び出される処理です。
		 * </p>
		 * 
		 */
		public void onCancelGold();

		/**
		 * <p>
		 * ゴールド購入の処理が例外発生により中断された、もしくは、処理の実行前に発生した例外を表します。
		 * </p>
		 * 
		 * @param e
		 *            発生した例外
		 */
		public void onErrorGold(Exception e);
	}
}
