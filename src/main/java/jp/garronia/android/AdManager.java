package jp.garronia.android;

import android.content.Context;

import jp.co.galterix.android.BaseAdManager;
import jp.co.galterix.android.Constants;
import jp.co.galterix.android.Conversion;

/**
 * <p>ADMAGE SDK管理クラス</p>
 * <PRE>
 * BaseAdManager と Conversion を保持し、その機能を提供するラッパークラスです。
 * コンバージョン,トラッキング機能を持ちます。
 *
 */
public class AdManager
implements Constants
{
	private BaseAdManager baseAdManager = null;
	private Conversion conversion = null;

	/**
	 * コンストラクタ
	 */
	public AdManager(Context context) {
		// The BaseAdManager is created here and shared with Conversion, and through
		// getBaseAdManager with TrackManager and LtvManager; it must exist before Conversion is
		// built.
		baseAdManager = new BaseAdManager(context);
		conversion = new Conversion(baseAdManager);
	}	
	
	/**
	 * コンバージョン送信
	 */
	public void sendConversion(){
		conversion.sendConversion();
	}
	
	/**
	 * コンバージョン送信
	 * @param startPageUrl String 開始ページのURL
	 */
	public void sendConversion(String startPageUrl){
		conversion.sendConversion(startPageUrl);
	}

	/**
	 * コンバージョンページを開く
	 * @param startPageUrl String 開始ページのURL
	 */
	public void openConversionPage(String startPageUrl){
		conversion.openConversionPage(startPageUrl);
	}

	/**
	 * コンバージョン送信(インストール時)
	 * <PRE>
	 * インストール時にパラメータを送信するメソッドです。
	 * ManifestにInstallReceiverの追記が必要です。
	 * @param referrer String インストール時のリファラ
	 */
	public void sendConversionOnInstall(String referrer){
		conversion.sendConversionOnInstall(referrer);
	}
	
	/**
	 * トラッキングデータ送信
	 * @param xtrack String 送信するデータ
	 */
	public void track(String xtrack){
		conversion.track(xtrack);
	}
	
	/**
	 * テスト送信(インストール時)
	 * <PRE>
	 * コンバージョンのテストを行えるインストール時送信用メソッド
	 * @param referrer String インストール時のリファラ
	 */
	public void testSendConversionOnInstall(String referrer){
		conversion.testSendConversionOnInstall(referrer);
	}

	/**
	 * baseAdManagerのゲッタ
	 * @return ベースとなるAdManager
	 */
	public BaseAdManager getBaseAdManager(){
		return baseAdManager;
	}
	
	/**
	 * Contextを取得
	 * @return android.content.Context
	 */
	public Context getContext(){
		return baseAdManager.getContext();
	}

}
