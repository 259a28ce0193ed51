/*
 * Sends tracking strings through a Tracker that shares the given AdManager's BaseAdManager,
 * tagging each string with a type code. trackStart and trackStop pass straight to the Tracker, and
 * the three send methods differ only in the code they pass.
 */
package jp.co.galterix.android.track;

import jp.co.galterix.android.BaseAdManager;
import jp.co.galterix.android.Constants;
import jp.garronia.android.AdManager;

/**
 * <p>トラッキングマネージャー。</p>
 * <PRE>
 * AdManagerを元にトラッキングデータを送信します。
 *
 */
public class TrackManager
implements Constants
{
	private AdManager adManager = null;
	private BaseAdManager baseAdManager = null;
	private Tracker tracker = null;
	/**
	 * Type codes passed as the second argument to Tracker.track: misc for track, view for
	 * trackPageView, event for trackEvent.
	 */
	private String TRACK_TYPE_MISC = "0";
	private String TRACK_TYPE_VIEW = "1";
	private String TRACK_TYPE_EVENT = "2";


	/**
	 * コンストラクタ
	 */
	public TrackManager(AdManager adManager) {
		this.adManager = adManager;
		this.baseAdManager = adManager.getBaseAdManager();
		tracker = new Tracker(this.baseAdManager);
	}
	
	/**
	 * トラッキング開始
	 */
	public void trackStart() {
		tracker.start();
	}

	/**
	 * トラッキング停止
	 */
	public void trackStop() {
		tracker.stop();
	}

	/**
	 * トラッキングデータを送信
	 *
	 * @param xtrack 送信するトラッキングデータ
	 */
	public void track(String xtrack) {
		tracker.track(xtrack, TRACK_TYPE_MISC);
	}

	/**
	 * PV計測データを送信
	 *
	 * @param xtrack 送信するトラッキングデータ
	 */
	public void trackPageView(String xtrack) {
		tracker.track(xtrack, TRACK_TYPE_VIEW);
	}

	/**
	 * イベント計測データを送信
	 *
	 * @param xtrack 送信するトラッキングデータ
	 */
	public void trackEvent(String xtrack) {
		tracker.track(xtrack, TRACK_TYPE_EVENT);
	}

}
