/*
 * Holds per-app tracking state taken from manifest metadata and private app files, and supplies
 * the values used in server requests. The constructor loads and validates manifest values, reads
 * saved referral data and completion markers, starts GetIDFAThread with this instance, creates a
 * per-instance random xtid and formats the user agent. updateConversion parses a referrer into
 * xuid and xroute and writes them back to a properties file. setXuniq resolves the device id once,
 * from a saved random id, an advertising id or a new persisted UUID. Its file-touching public
 * methods are synchronized on the instance so reads and writes of one file don't interleave.
 */
package jp.co.galterix.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ADMAGE for Android 共通 SDK クラス
 */
public class BaseAdManager implements Constants {

	/**
	 * Static, so the value set through setRefferer is shared by every instance in the process, not
	 * kept per manager.
	 */
	public static String refferer = "";

	/**
	 * Set once in the constructor and used for package info, private file I/O and connectivity
	 * checks.
	 */
	private Context context = null;

	/** 端末固有のユニークID */
	private String xuniq = "";

	/** アプリのID */
	private String appId = "";

	/** アプリ拡張情報 */
	private String appOptions = "";

	/** ADMAGEサーバーのURL */
	private String serverUrl = "";

	/** 送客管理URLから取得したXUID */
	private String xuid = "";

	/** 送客管理URLから取得した参照元情報 */
	private String xroute = "";

	/** インストール計測時に加算有効にするかのフラグ */
	private String installCv = "";

	/** テストモード有効フラグ */
	private String testMode = "";

	/** インスタンス生成時に作成するXTID */
	private String xtid = "";

	/** アプリVersionName */
	private String versionName = "";

	/**
	 * Advertising id from the last setXuniq or setIdfa call; setXuniq() with no argument sets it
	 * to null.
	 */
	private String idfa = "";
	/**
	 * Only written by setIdfaFlag and read by getIdfaFlag; this class attaches no behaviour to it.
	 */
	private Boolean idfa_flag = false;

	/** Web側のコンバージョンを実行済かどうか */
	private boolean webConversionCompleted = false;

	/** APP側のコンバージョンを実行済かどうか */
	private boolean appConversionCompleted = false;

	/** コンバージョンページを開いたかどうか */
	private boolean conversionPageOpened = false;

	/** 端末ID */
	private String deviceId = "";

	/**
	 * Becomes true when the resolved device id is a saved or newly generated UUID rather than the
	 * advertising id.
	 */
	private Boolean isDeviceIdRandom = false;

	/** User-agent */
	private String userAgent;

	/**
	 * セッション情報イベント種別
	 */
	enum XEvent {
		/**
		 * Each constant carries a fixed string code that getId returns.
		 */
		INSTALL		("0"),
		START		("1"),
		OTHERS		("2");

		private String id;

		private XEvent(String id) {
			this.id = id;
		}

		String getId() {
			return id;
		}
	}

	/**
	 * コンストラクタ
	 *
	 * @param context
	 */
	public BaseAdManager(Context context) {
		// Must be assigned first, because every loader below reads through the context.
		this.context = context;
		// Runs before loadConversion; an invalid manifest value throws IllegalStateException here,
		// so construction fails.
		this.loadApplicationInfo();
		this.loadConversion();

		// The thread runs concurrently with the rest of construction, so code relying on idfa or
		// xuniq must not assume they are set when the constructor returns.
		new GetIDFAThread(this).start();
		// Each new manager gets a fresh random xtid; it is not written to any file.
		setXtid();

		MessageFormat format = new MessageFormat(SDK_USER_AGENT);
		// Fills SDK_USER_AGENT's four placeholders in order: OS release, model, device and
		// versionName, which stays "" if loadApplicationInfo returned before reading it.
		this.userAgent = format.format(new String[] { Build.VERSION.RELEASE, Build.MODEL, Build.DEVICE, versionName });
	}


	/**
	 * 送客管理URLへの送客状況を保持します。<br>
	 * ファイル同期のためにsynchronized修飾子を設定しています。
	 *
	 * @param referrer 送客管理URL
	 */
	public synchronized void updateConversion(String referrer) {

		// A null or empty referrer leaves both fields and the saved file untouched.
		if (referrer == null || referrer.length() == 0) {
			return;
		}

		AdmageLog.d(LOG_TAG, "referrer: " + referrer);

		// Example: "_xuid=abc&_xroute=r1&k=v" sets xuid "abc" and xroute "r1"; "k=v" is ignored.
		String[] query = referrer.split("&");

		for (int i = 0, end = query.length; i < end; i++) {
			String[] params = query[i].split("=");
			// Items without exactly two parts are skipped, e.g. "_xuid=" (split drops the empty
			// tail) or "_xuid=a=b"; keys absent from the referrer keep their old values, and
			// values are taken without URL decoding.
			if (params.length == 2) {
				if ("_xuid".equals(params[0])) {
					xuid = params[1];
				}
				if ("_xroute".equals(params[0])) {
					xroute = params[1];
				}
			}
		}

		// Saves even when neither key was present, rewriting the file with the current values.
		saveConversion();

		MessageFormat message = new MessageFormat("update: xuid={0} xroute={1}");
		AdmageLog.d(LOG_TAG, message.format(new String[] { xuid, xroute }));
	}

	/**
	 * 送客管理URLへの送客状況をファイルに保存します。
	 */
	private void saveConversion() {

		FileOutputStream fos = null;
		try {
			// Propertiesにデータを格納
			Properties props = new Properties();
			props.setProperty("xuid", xuid);
			props.setProperty("xroute", xroute);

			setXuid(xuid);

			// ファイル出力
			fos = context.openFileOutput(FILE_CONVERSION, Context.MODE_PRIVATE);
			// Properties.store writes the comment and a timestamp line before the escaped
			// key=value pairs, replacing the previous file contents.
			props.store(fos, "ADMAGE Session Information");

		} catch (FileNotFoundException e) {
			// Write errors are logged and swallowed; the in-memory xuid and xroute remain updated
			// even if the file is not.
			AdmageLog.e(LOG_TAG, "saveConversion failed. file '" + FILE_CONVERSION + "' not found.");
		} catch (IOException e) {
			AdmageLog.e(LOG_TAG, "saveConversion failed. " + e.getMessage());
		} finally {

			// Closing in finally releases the stream whatever happened above; a failing close is
			// ignored.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ignore) {
				}
			}
		}

		MessageFormat message = new MessageFormat("save: xuid={0} xroute={1}");
		AdmageLog.d(LOG_TAG, message.format(new String[] { xuid, xroute }));
	}

	/**
	 * 送客管理URLへの送客状況をファイル読み込みします。<br>
	 * ファイル同期のためにsynchronized修飾子を設定しています。
	 */
	public synchronized void loadConversion() {

		FileInputStream fis = null;
		try {
			// Propertiesファイルから読み込み
			Properties props = new Properties();
			// On first run the file doesn't exist; that is logged at debug level and xuid and
			// xroute keep their current values.
			fis = context.openFileInput(FILE_CONVERSION);
			props.load(fis);

			// Missing keys default to "".
			xuid = props.getProperty("xuid", "");
			xroute = props.getProperty("xroute", "");

		} catch (FileNotFoundException e) {
			AdmageLog.d(LOG_TAG, "loadConversion failed. file '" + FILE_CONVERSION + "' not found.");
		} catch (IOException e) {
			AdmageLog.e(LOG_TAG, "loadConversion failed. " + e.getMessage());
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ignore) {
				}
			}
		}

		// Completion flags depend only on whether a file with that name exists in the app's
		// private files directory, not on its contents; this method only reads them.
		List<String> files = Arrays.asList(context.fileList());
		webConversionCompleted = files.contains(FILE_WEB_CONVERSION_COMPLETED);
		appConversionCompleted = files.contains(FILE_APP_CONVERSION_COMPLETED);
		conversionPageOpened = files.contains(FILE_CONVERSION_PAGE_OPENED);

		MessageFormat message = new MessageFormat("load: xuid={0} xroute={1} conversionCompleted={2} conversionPageOpened={3}");
		AdmageLog.d(LOG_TAG, message.format(new Object[] { xuid, xroute, webConversionCompleted, appConversionCompleted, conversionPageOpened }));
	}

	/**
	 * デバイスIDを返します。<br>
	 * 取得できない場合は、新たにランダムなIDを生成して保持します。<br>
	 * ファイル同期のためにsynchronized修飾子を設定しています。
	 *
	 * @return デバイスID
	 */
	private synchronized String getDeviceId() {
		// Same as resolving with no advertising id.
		return getDeviceId(null);
	}


	/**
	 * デバイスIDを返します。<br>
	 * 取得できない場合は、新たにランダムなIDを生成して保持します。<br>
	 * ファイル同期のためにsynchronized修飾子を設定しています。
	 *
	 * @param adId Advertising id
	 * @return デバイスID
	 */
	private synchronized String getDeviceId(String adId) {

		// Once resolved, the id is cached for the life of the instance and any later adId is
		// ignored.
		if (deviceId != null && deviceId.length() > 0) {
			AdmageLog.d(LOG_TAG, "deviceID: " + deviceId);
			return deviceId;
		}

		String new_device_id = "";
		Boolean isEmulator = false;

		// 以前ランダムに設定されたdevice idを取得
		String random_device_id = loadRandomDeviceId();
		if (random_device_id == null) random_device_id = "";

		// Advertising idを取得
		String ad_device_id = adId;
		if (ad_device_id == null || ad_device_id.length() <= 0) {
			AdmageLog.d(LOG_TAG, "Advertising id is empty.");
			ad_device_id = "";
		}

		// 以前ランダムに設定されたdevice idを優先する
		if (isEmulator) {
			// エミュレータの場合は以前ランダムに設定されたdevice idを優先する
			if (random_device_id != null && random_device_id.length() > 0) {
				// ランダムに設定されたdevice idを設定
				new_device_id = random_device_id;
				isDeviceIdRandom = true;
				AdmageLog.d(LOG_TAG, "set load random deviceID: " + random_device_id);
			}
		} else {
			// 以前ランダムに設定されたdevice idがある場合は上書きしない
			if (random_device_id != null && random_device_id.length() > 0) {
				// ランダムに設定されたdevice idを設定
				new_device_id = random_device_id;
				isDeviceIdRandom = true;
				AdmageLog.d(LOG_TAG, "set load random deviceID: " + random_device_id);
			} else if (ad_device_id != null && ad_device_id.length() > 0) {
				// Advertising idを設定
				new_device_id = ad_device_id;
			}
		}


		// Reached when neither a saved id nor an advertising id is available; the UUID is saved so
		// later runs pick it up in the branch above.
		if (new_device_id == null || new_device_id.length() == 0) {
			// 新たにランダムに生成された ID を保持
			new_device_id = UUID.randomUUID().toString();
			AdmageLog.d(LOG_TAG, "create random deviceID: " + random_device_id);
			saveRandomDeviceId(new_device_id);
			isDeviceIdRandom = true;
		}

		this.deviceId = new_device_id;

		AdmageLog.d(LOG_TAG, "deviceID: " + this.deviceId);
		return this.deviceId;
	}


	/**
	 * デバイスIDからxuniqを取得します。
	 */
	public synchronized void setXuniq() {
		// Passing null clears idfa and resolves the id from a saved or new UUID only.
		setXuniq(null);
	}

	/**
	 * デバイスIDからxuniqを取得します。
	 */
	public synchronized void setXuniq(String adId) {
		// Stored before resolution, so idfa reflects the latest call even when getDeviceId returns
		// an id cached by an earlier one.
		idfa = adId;
		xuniq = getDeviceId(adId);
		MessageFormat message = new MessageFormat("xuniq={0}");
		AdmageLog.d(LOG_TAG, message.format(new String[] { xuniq }));
	}

	public synchronized void setIdfaFlag(Boolean flag) {
		idfa_flag = flag;
	}


	/**
	 * ランダムに生成したデバイスIDをファイルに保存します。<br>
	 * ファイル同期のためにsynchronized修飾子を設定しています。
	 *
	 * @param randomDeviceId ランダムに生成したデバイスID
	 */
	private synchronized void saveRandomDeviceId(String randomDeviceId) {

		// Null or empty input writes nothing.
		if (randomDeviceId == null || randomDeviceId.length() <= 0) {

			return;
		}

		FileOutputStream fos = null;
		try {
			// Propertiesにデータを格納
			Properties props = new Properties();
			props.setProperty("random_device_id", randomDeviceId);

			// ファイル出力
			fos = context.openFileOutput(FILE_RANDOM_DEVICE_ID, Context.MODE_PRIVATE);
			// MODE_PRIVATE replaces any earlier file instead of appending.
			props.store(fos, "ADMAGE Random Device ID");

		} catch (FileNotFoundException e) {
			AdmageLog.e(LOG_TAG, "saveRandomDeviceId failed. file '" + FILE_RANDOM_DEVICE_ID + "' not found.");
		} catch (IOException e) {
			AdmageLog.e(LOG_TAG, "saveRandomDeviceId failed. " + e.getMessage());
		} finally {

			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ignore) {
				}
			}
		}

		MessageFormat message = new MessageFormat("save: random_device_id={0}");
		AdmageLog.d(LOG_TAG, message.format(new String[] { randomDeviceId }));
	}

	/**
	 * 以前ランダムに生成したデバイスIDをファイルから読み込みます。<br>
	 * ファイル同期のためにsynchronized修飾子を設定しています。
	 */
	private synchronized String loadRandomDeviceId() {

		// This local shadows the field; the method never reads or changes the cached deviceId.
		String deviceId = "";

		FileInputStream fis = null;
		try {
			// Propertiesファイルから読み込み
			Properties props = new Properties();
			fis = context.openFileInput(FILE_RANDOM_DEVICE_ID);
			props.load(fis);

			// A missing file or key yields "", so callers only need a length check.
			deviceId = props.getProperty("random_device_id", "");

		} catch (FileNotFoundException e) {
			AdmageLog.d(LOG_TAG, "loadRandomDeviceId failed. file '" + FILE_RANDOM_DEVICE_ID + "' not found.");
		} catch (IOException e) {
			AdmageLog.e(LOG_TAG, "loadRandomDeviceId failed. " + e.getMessage());
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ignore) {
				}
			}
		}

		if (deviceId == null) deviceId = "";

		MessageFormat message = new MessageFormat("load: random_device_id={0}");
		AdmageLog.d(LOG_TAG, message.format(new String[] { deviceId }));

		return deviceId;
	}


	/**
	 * アプリケーション共通情報を Manifest.xml から取得します。
	 */
	private synchronized void loadApplicationInfo() {

		ApplicationInfo applicationInfo = null;
		PackageInfo packageInfo = null;
		PackageManager pm = context.getPackageManager();

		if (pm == null) {
			AdmageLog.e(LOG_TAG, "PackageManager is null.");
			return;
		}

		try {
			// This first lookup uses no metadata flag; it only serves the debuggable check and
			// versionName.
			applicationInfo = pm.getApplicationInfo(context.getPackageName(), 0);
			packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);

		} catch (PackageManager.NameNotFoundException e) {
			AdmageLog.e(LOG_TAG, "loadApplicationInfo faild. " + e.getMessage());
			return;
		}

		if (applicationInfo == null) {
			AdmageLog.e(LOG_TAG, "ApplicationInfo is null.");
			return;
		}

		// A debuggable build switches on debug logging before the log calls that follow.
		if ((applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE) {
			AdmageLog.setDebugLogging(true);
			AdmageLog.setLogOutput(true);
		}
		versionName = packageInfo.versionName;

		try {
			// Requested with GET_META_DATA so applicationInfo.metaData is filled; the earlier
			// lookup with flags 0 leaves it unset.
			applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);

		} catch (PackageManager.NameNotFoundException e) {
			AdmageLog.e(LOG_TAG, "loadApplicationInfo faild. " + e.getMessage());
			return;
		}

		if (applicationInfo == null) {
			AdmageLog.e(LOG_TAG, "ApplicationInfo is null.");
			return;
		}

		versionName = packageInfo.versionName;
		appId		= getMetaData(applicationInfo, META_APP_ID);
		appOptions	= getMetaData(applicationInfo, META_APP_OPTIONS);
		// サーバーURLは暗号化されているので復号化する
		String encryptedServerUrl = null;
		try {
			encryptedServerUrl = getMetaData(applicationInfo, META_SERVER_URL);
			// The manifest holds the server URL encrypted; on failure serverUrl stays "" on a
			// fresh instance and validateApplicationInfo then throws.
			serverUrl = Encryptor.decrypt(encryptedServerUrl);
		} catch (GeneralSecurityException e) {
			AdmageLog.e(LOG_TAG, "loadApplicationInfo faild. GARRONIA_SERVER_URL = " + encryptedServerUrl + ". " + e.getMessage());
		}

		installCv	= getMetaData(applicationInfo, META_INSTALL_CV);
		testMode	= getMetaData(applicationInfo, META_TEST_MODE);

		// Throws IllegalStateException on the first invalid value, which propagates out of the
		// constructor.
		validateApplicationInfo();

		MessageFormat message = new MessageFormat("appId={0} appOptions={1} serverUrl={2}");
		// With IS_LOG_OUTPUT_URL false, only the encrypted form of the server URL reaches the log.
		if (IS_LOG_OUTPUT_URL) {
			AdmageLog.d(LOG_TAG, message.format(new String[] { appId, appOptions, serverUrl }));
		} else {
			AdmageLog.d(LOG_TAG, message.format(new String[] { appId, appOptions, encryptedServerUrl }));
		}
	}

	/**
	 * AndroidManifest.xmlから取得した値を検証します。
	 */
	private void validateApplicationInfo() {

		// Matched against the whole string with matches(), and used only for appOptions.
		Pattern pattern = Pattern.compile("[0-9a-zA-Z-_\\.]*");
		Matcher matcher;

		// appId
		if (appId == null || appId.length() == 0) {
			throw new IllegalStateException("Invalid GARRONIA_APP_ID");
		}
		// 桁数で長さの確認
		if (appId.length() > 8) {
			throw new IllegalStateException("Invalid GARRONIA_APP_ID");
		}
		// 1以上の数値
		try {
			int id = Integer.parseInt(appId);
			if (id <= 0) {
				// Thrown inside the try but not a NumberFormatException, so it propagates
				// unchanged.
				throw new IllegalStateException("Invalid GARRONIA_APP_ID");
			}
		} catch (NumberFormatException e) {
			throw new IllegalStateException("Invalid GARRONIA_APP_ID");
		}

		// appOptions
		if (appOptions != null && appOptions.length() > 0) {
			// Empty options are allowed; non-empty ones may hold up to 32 characters.
			if (appOptions.length() > 32) {
				throw new IllegalStateException("Invalid GARRONIA_APP_OPTIONS. Too long.");
			} else {
				matcher = pattern.matcher(appOptions);
				if (matcher == null || !matcher.matches()) {
					throw new IllegalStateException("Invalid GARRONIA_APP_OPTIONS. Contains invalid characters.");
				}
			}
		}

		// serverUrl
		if (serverUrl == null || serverUrl.length() == 0) {
			throw new IllegalStateException("Invalid GARRONIA_SERVER_URL");
		}
		// The URL may be 1 to 1024 characters; its form is not otherwise checked.
		if (serverUrl != null && serverUrl.length() > 1024) {
			throw new IllegalStateException("Invalid GARRONIA_SERVER_URL");
		}

		// installCv
		if (installCv != null && installCv.length() > 0 && !installCv.equals("1")) {
			throw new IllegalStateException("Invalid GARRONIA_INSTALL_CV");
		}

		// testMode
		if (testMode != null && testMode.length() > 0 && !testMode.equals("1")) {
			throw new IllegalStateException("Invalid GARRONIA_TEST_MODE");
		}

		return;
	}

	/**
	 * MetaDataから値を取得します。<br>
	 * 
	 * @return 取得したMetaDataの値
	 */
	private static String getMetaData(ApplicationInfo applicationInfo, String key) {

		// Bundle.get returns the raw value, so a numeric entry arrives as an Integer and toString
		// gives e.g. "123"; a missing bundle or key gives "".
		Object metaData = (applicationInfo.metaData == null) ? null : applicationInfo.metaData.get(key);

		return (metaData == null) ? "" : metaData.toString();
	}


	/**
	 * ネットワーク接続の確認を行います。
	 * 
	 * @return true=接続中, false=接続していない
	 */
	public boolean isConnected() {

		ConnectivityManager manager = (ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();

		// No active network counts as disconnected.
		if (info == null) {
			return false;
		}
		else {
			return info.isConnected();
		}
	}

	//getter

	public String getUserAgent() {
		return userAgent;
	}
	public Context getContext() {
		return context;
	}

	public String getXuid() {
		return xuid;
	}

	/**
	 * Updates memory only; the conversion file is rewritten only through saveConversion.
	 */
	public void setXuid(String sxuid) {
		xuid = sxuid;
	}

	public String getXroute() {
		return xroute;
	}

	public String getXuniq() {
		return xuniq;
	}

	public Boolean getIdfaFlag() {
		return idfa_flag;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppOptions() {
		return appOptions;
	}

	public String getInstallCv() {
		return installCv;
	}

	public String getSeverUrl() {
		return serverUrl;
	}

	public String getTestMode() {
		return testMode;
	}

	/**
	 * Writes the static field, so the new value is visible through every instance.
	 */
	public void setRefferer(String ref) {
		refferer = ref;
	}

	public String getRefferer() {
		return refferer;
	}

	/**
	 * Replaces xtid with a new UUID on every call, including the one made by the constructor.
	 */
	public void setXtid() {
		xtid = UUID.randomUUID().toString();
	}

	public String getIdfa() {
		return idfa;
	}

	public void setIdfa(String idfa) {
		this.idfa = idfa;
	}

	public String getXtid() {
		return xtid;
	}

	public boolean getIsDeviceRandom() {
		return isDeviceIdRandom;
	}

	/**
	 * These flags reflect marker files as of the last loadConversion, not the live file state.
	 */
	public boolean isWebConversionCompleted() {
		return webConversionCompleted;
	}

	public boolean isAppConversionCompleted() {
		return appConversionCompleted;
	}

	public boolean isConversionPageOpened() {
		return conversionPageOpened;
	}
}
