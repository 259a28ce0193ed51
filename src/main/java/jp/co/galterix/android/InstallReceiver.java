/*
 * Reads the "referrer" extra from an install intent and keeps it in a static field of
 * BaseAdManager. The class is not itself a BroadcastReceiver, so a caller must pass it the context
 * and intent.
 */
package jp.co.galterix.android;

import android.content.Context;
import android.content.Intent;

/**
 * インストール時のリファラ受信処理
 * <PRE>
 * jp.garronia.android.InstallReceiver から呼ばれ、INSTALL_REFERRER の
 * リファラ(extra "referrer")を BaseAdManager.refferer に保持します。
 */
public class InstallReceiver implements Constants {

	/**
	 * コンストラクタ
	 */
	public InstallReceiver() {
	}

	/**
	 * リファラを受信して保持します。
	 */
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		AdmageLog.d(LOG_TAG, "onReceive referrer: " + referrer);
		// A missing extra leaves any earlier referrer in place rather than clearing it.
		if (referrer != null) {
			BaseAdManager.refferer = referrer;
		}
	}
}
