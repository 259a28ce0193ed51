package com.brivador.game.api.event;

import java.util.EventListener;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * SPA のｹﾞﾝ購入のイベントリスナーを制御します。
 * イベントリスナーを追加、削除をします。
 */
public class BrivadorEventPayment extends BrivadorEventBase {

	/**
	 * シングルトンインスタンス
	 */
	private static BrivadorEventPayment sSelf = new BrivadorEventPayment();

	/**
	 * Static list shared by all callers; each loop walks a snapshot, so a listener may remove itself
	 * from inside its callback.
	 */
	private static CopyOnWriteArrayList<PaymentEventListener> sListeners = new CopyOnWriteArrayList<PaymentEventListener>();

	/**
	 * コンストラクタ
	 */
	private BrivadorEventPayment() {

	}

	/**
	 * シングルトンインスタンスを取得します。
	 * 
	 * @return {@link BrivadorEventPayment} シングルトンインスタンス
	 */
	public static BrivadorEventBase getInstance() {
		return sSelf;
	}

	/**
	 * <p>
	 * SPA のｹﾞﾝ購入のイベントリスナーを追加します。
	 * </p>
	 * 
	 * @param listener イベントリスナー
	 */
	public static void addEventListener(PaymentEventListener listener) {
		sListeners.add(listener);
	}

	/**
	 * <p>
	 * 追加した SPA のｹﾞﾝ購入のイベントリスナーを削除します。
	 * </p>
	 * 
	 * @param listener イベントリスナー
	 */
	public static void removeEventListener(PaymentEventListener listener) {
		sListeners.remove(listener);
	}

	@Override
	public void onCreate() {
		for (PaymentEventListener listener : sListeners) {
			listener.onCreatePayment();
		}
	}

	@Override
	public void onDestroy() {
		for (PaymentEventListener listener : sListeners) {
			listener.onDestroyPayment();
		}
	}

	@Override
	public void onComplete(Map<String, Object>... resultInfo) {
		for (PaymentEventListener listener : sListeners) {
			// Only the first map is forwarded; calling with no arguments throws
			// ArrayIndexOutOfBoundsException when any listener is registered.
			listener.onCompletePayment(resultInfo[0]);
		}
	}

	@Override
	public void onCancel(Map<String, Object>... resultInfo) {
		for (PaymentEventListener listener : sListeners) {
			// Same as onComplete: resultInfo must hold at least one map when listeners exist.
			listener.onCancelPayment(resultInfo[0]);
		}
	}

	@Override
	public void onError(Exception e) {
		for (PaymentEventListener listener : sListeners) {
			listener.onErrorPayment(e);
		}
	}

	@Override
	public void onError(Map<String, Object>... errorInfo) {
		for (PaymentEventListener listener : sListeners) {
			// The error map is turned into an Exception whose message is the KEY_RESULT value,
			// which must be a String or the cast throws; a missing entry gives a null message.
			listener.onErrorPayment(new Exception((String) errorInfo[0].get(KEY_RESULT)));
		}
	}

	/**
	 * SPA のｹﾞﾝ購入のイベントリスナー
	 */
	public interface PaymentEventListener extends EventListener {

		/**
		 * <p>
		 * SPA のｹﾞﾝ購入の初期化処理が呼び出される際に実行されます。
		 * </p>
		 * 
		 */
		public void onCreatePayment();

		/**
		 * <p>
		 * SPA のｹﾞﾝ購入の終了処理が呼び出される際に実行されます。
		 * </p>
		 * 
		 */
		public void onDestroyPayment();

		/**
		 * <p>
		 * SPA のｹﾞﾝ購入の正常処理が終了した際に呼び出される処理です。
		 * </p>
		 * 
		 * @param info
		 *            イベント発生時に設定された付属情報が格納されたマップです。
		 */
		public void onCompletePayment(Map<String, Object> info);

		/**
		 * <p>
		 * SPA の ｹﾞﾝ購入のキャンセル際に呼び出される処理です。
		 * </p>
		 * 
		 * @param info
		 *            イベント発生時に設定された付属情報が格納されたマップです。
		 */
		public void onCancelPayment(Map<String, Object> info);

		/**
		 * <p>
		 * ｹﾞﾝの処理が例外発生により中断された、もしくは、処理の実行前に発生した例外を表します。
		 * </p>
		 * 
		 * @param e
		 *            発生した例外
		 */
		public void onErrorPayment(Exception e);
	}
}
