/*
 * Sends tracking events while started, each carrying the current data and the data sent just
 * before it. start resets the previous value to empty, track sends and then remembers its data,
 * and after stop any track call only logs and returns.
 */
package jp.co.galterix.android.track;

import java.text.MessageFormat;

import jp.co.galterix.android.AdmageLog;
import jp.co.galterix.android.BaseAdManager;
import jp.co.galterix.android.Constants;
import jp.co.galterix.android.Util;

/**
 * <p>トラッカー</p>
 * <PRE>
 * start() から stop() までの間、トラッキングデータを URL_TRACKING で送信します。
 * 直前に送信したデータを _pre_xtrack として送ります。
 */
public class Tracker
implements Constants
{
	private BaseAdManager baseAdManager = null;

	/** トラッキング中かどうか */
	private boolean started = false;

	/** 直前に送信したトラッキングデータ */
	private String preXtrack = "";

	/**
	 * コンストラクタ
	 */
	public Tracker(BaseAdManager baseAdManager) {
		this.baseAdManager = baseAdManager;
	}

	/**
	 * トラッキング開始
	 */
	public void start() {
		started = true;
		// Because of this reset, the first event after each start reports an empty previous value.
		preXtrack = "";
	}

	/**
	 * トラッキング停止
	 */
	public void stop() {
		started = false;
	}

	/**
	 * トラッキングデータを送信
	 *
	 * @param xtrack 送信するトラッキングデータ
	 * @param type 種別("0" 通常, "1" PV, "2" イベント)
	 */
	public void track(String xtrack, String type) {
		// Data passed while not started is neither sent nor queued.
		if (!started) {
			AdmageLog.d(LOG_TAG, "tracking not started. xtrack=" + xtrack);
			return;
		}
		String url = baseAdManager.getSeverUrl()
				+ MessageFormat.format(URL_TRACKING, Util.encode(baseAdManager.getAppId()), Util.encode(baseAdManager.getXtid()),
						Util.encode(baseAdManager.getXuniq()), Util.encode(xtrack), Util.encode(preXtrack),
						Util.encode(type), Util.encode(baseAdManager.getIdfa()));
		if ("1".equals(baseAdManager.getTestMode())) {
			url += "&" + URL_PARAM_TEST_MODE + "=1";
		}
		// Updated before the send finishes and whether or not it succeeds, so even a failed send
		// becomes the previous value of the next event.
		preXtrack = xtrack;
		Util.send(baseAdManager, url, null);
	}
}
