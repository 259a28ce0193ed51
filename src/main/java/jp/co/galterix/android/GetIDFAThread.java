/*
 * Background thread that asks Google Play services for the advertising ID and sets the manager's
 * ID flag and xuniq from the answer. getAdvertisingIdInfo blocks, which is why this work runs on
 * its own thread.
 */
package jp.co.galterix.android;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import java.io.IOException;

/**
 * Advertising id 取得スレッド
 * <PRE>
 * Google Play services の Advertising id を取得し、BaseAdManager の xuniq を設定します。
 * 取得できない場合、または広告トラッキングが制限されている場合は Advertising id を使いません。
 */
public class GetIDFAThread extends Thread implements Constants {

	private BaseAdManager baseAdManager = null;

	/**
	 * コンストラクタ
	 *
	 * @param baseAdManager xuniq の設定先
	 */
	public GetIDFAThread(BaseAdManager baseAdManager) {
		this.baseAdManager = baseAdManager;
	}

	@Override
	public void run() {
		try {
			AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(baseAdManager.getContext());
			// The advertising ID is used only when info is present and the user has not limited ad
			// tracking.
			if (info != null && !info.isLimitAdTrackingEnabled()) {
				baseAdManager.setIdfaFlag(true);
				baseAdManager.setXuniq(info.getId());
				return;
			}
			AdmageLog.d(LOG_TAG, "Advertising id: limit ad tracking enabled.");
		} catch (GooglePlayServicesNotAvailableException e) {
			AdmageLog.d(LOG_TAG, "Advertising id not available. " + e.getMessage());
		} catch (IOException e) {
			AdmageLog.d(LOG_TAG, "Advertising id not available. " + e.getMessage());
		} catch (IllegalStateException e) {
			AdmageLog.d(LOG_TAG, "Advertising id not available. " + e.getMessage());
		}
		// Reached on limited tracking and on each caught failure. The flag is cleared and the
		// no-argument setXuniq is used instead of the advertising ID.
		baseAdManager.setIdfaFlag(false);
		baseAdManager.setXuniq();
	}
}
