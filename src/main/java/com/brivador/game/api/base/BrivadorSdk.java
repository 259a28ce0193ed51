package com.brivador.game.api.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.XmlResourceParser;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.brivador.game.R;
import com.brivador.game.api.exception.BrivadorSdkInitializationException;
import com.brivador.game.api.exception.BrivadorSdkNotInitializedException;
import com.brivador.game.api.ui.parts.BrivadorNavigationView;
import com.brivador.game.common.Log;
import com.brivador.game.core.BrivadorSdkCore;
import com.brivador.game.core.BrivadorUtil;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.xmlpull.v1.XmlPullParserException;

/**
 * <p>
 * {@link BrivadorSdk} クラスは com.brivador.game.api パッケージ内の API を操作するための基本クラスです。
 * SDK を利用する上で、必ず初めに呼び出す API でもあります。
 * </p>
 * 
 * <p>
 * SDK を使用する前に初期化する必要があります。
 * {@link #initialize(Context, int)} 呼び出し時には、 consumer key と secret が必要となります。
 * consumer key/secret は、XML リソースの設定ファイル ({@code Brivador_asdk_configuration.xml}) から読み込まれます。
 * </p>
 * 
 * 設定ファイルには、以下のキーに対する値が必要となります。
 * 
 * <ul>
 * <li>{@code consumerKey} - (必須) consumer key です</li>
 * <li>{@code consumerSecret} - (必須) consumer secret です</li>
 * </ul>
 */
public class BrivadorSdk {

	/**
	 * consumer key が設定されているキー
	 */
	private static final String CONFIG_KEY_CONSUMERKEY = "consumerKey";
	/**
	 * consumer secret が設定されているキー
	 */
	private static final String CONFIG_KEY_CONSUMERSECRET = "consumerSecret";

	/**
	 * タイムアウト時間(30 秒)
	 */
	private static final int CONNECTION_TIMEOUT = 30 * 1000;

	/**
	 * デフォルトの {@link HttpClient} を保持
	 */
	private static HttpClient sDefaultHttpClient = null;

	/**
	 * ゲーム毎のコンフィグを保持
	 */
	private static BrivadorSdkSetting sSettings = null;

	/**
	 * <p>
	 * Brivador_asdk_configuration の設定を読み込み、DMM GP API の初期化を行います。
	 * 他の API を利用するには、この関数を呼び出す必要があります。
	 * </p>
	 * 
	 * @param context
	 *            コンテキスト
	 * @param resId
	 *            設定ファイルのリソースID
	 * @throws BrivadorSdkInitializationException
	 *             初期化に失敗した場合
	 */
	public static void initialize(Context context, int resId) {
		Map<String, String> config = null;

		// XML リソースからの読み込み
		XmlResourceParser xml = context.getResources().getXml(resId);

		// A parse failure is wrapped so callers see only BrivadorSdkInitializationException; config
		// stays null on that path, which is why the throw must stay inside the catch.
		try {
			// 設定ファイルの解析
			config = parseXml(xml);
		} catch (Exception exception) {
			throw new BrivadorSdkInitializationException(exception);
		} finally {
			xml.close();
		}

		// Settings are built before the consumer key and secret are checked, so a missing appId,
		// gameName or mainActivity is reported first, and sSettings is already replaced even if a
		// later check throws.
		sSettings = new BrivadorSdkSetting(config);

		String consumerKey = config.get(CONFIG_KEY_CONSUMERKEY);
		if (consumerKey == null) {
			throw new BrivadorSdkInitializationException("consumerKey is not found in Brivador_asdk_configuration.xml.");
		}

		String consumerSecret = config.get(CONFIG_KEY_CONSUMERSECRET);
		if (consumerSecret == null) {
			throw new BrivadorSdkInitializationException("consumerSecret is not found in Brivador_asdk_configuration.xml.");
		}

		// Reached only when both consumer values are present; a value with an empty text element
		// still passes because only null is rejected.
		BrivadorSdkCore.initializeConsumer(consumerKey, consumerSecret);
	}

	/**
	 * {@link XmlResourceParser} からデータを読み込み、キーとなる名前を取得して {@link Map} にまとめます。
	 * 
	 * @param xml
	 *            {@link XmlResourceParser}
	 * @return {@link Map}
	 * @throws XmlPullParserException
	 *             {@link XmlPullParserException}
	 * @throws IOException
	 *             {@link IOException}
	 */
	private static Map<String, String> parseXml(XmlResourceParser xml) throws XmlPullParserException, IOException {
		Map<String, String> config = new HashMap<String, String>();

		// Depth is -1 before START_DOCUMENT, 0 at the document, 1 for the root element and 2 for
		// each setting element, so only direct children of the root become keys.
		int depth = -1;
		String key = "";
		int type = xml.getEventType();
		while (type != XmlResourceParser.END_DOCUMENT) {
			switch (type) {
			case XmlResourceParser.START_DOCUMENT:
				depth = 0;
				break;
			case XmlResourceParser.END_DOCUMENT:
				depth = -1;
				break;
			case XmlResourceParser.START_TAG:
				depth++;
				// Deeper tags do not change the key, so text inside a nested element is stored
				// under its enclosing depth-2 name.
				if (depth == 2) {
					key = xml.getName();
				}
				break;
			case XmlResourceParser.END_TAG:
				depth--;
				break;
			case XmlResourceParser.TEXT:
				// Every TEXT event is stored, including text directly under the root; a later
				// element with the same name overwrites the earlier value.
				config.put(key, xml.getText());
				// 値には consumer secret が含まれるため、キーのみ出力する
				Log.d("config: " + key);
				break;
			}

			type = xml.next();
		}

		return config;
	}

	/**
	 * <p>
	 * ゲーム毎に定義された設定を取得します。
	 * </p>
	 * 
	 * @return 設定
	 */
	public static BrivadorSdkSetting getSettings() {
		// Returns the settings only after initialize has got past constructing them; before that
		// every caller gets BrivadorSdkNotInitializedException.
		if (sSettings == null) {
			throw new BrivadorSdkNotInitializedException();
		}
		return sSettings;
	}

	/**
	 * <p>
	 * Dmmlib内部で使用するデフォルトのHttpClientを取得します。
	 * HttpClientが設定されていない場合は、デフォルトのHttpClientを返します。
	 * HttpClientを設定する場合は、{@link BrivadorSdk#setDefaultHttpClient}をご利用ください。
	 * </p>
	 * 
	 * <p>
	 * デフォルトのHttpClient(DefaultHttpClient)は、以下の設定となります。
	 * <ul>
	 * <li>タイムアウト - {@code connection:30秒}</li>
	 * </ul>
	 * </p>
	 * 
	 * @return {@link HttpClient} デフォルトのHttpClient
	 * @see BrivadorSdk#setDefaultHttpClient(HttpClient)
	 */
	public static HttpClient getDefaultHttpClient() {
		// Lazily created on first use with no locking, so two threads calling at once can each
		// build a client and one replaces the other.
		if (sDefaultHttpClient == null) {
			sDefaultHttpClient = new DefaultHttpClient();
			// Only the connection timeout is set, 30 * 1000 = 30000 ms; socket read timeout keeps
			// the library default.
			HttpConnectionParams.setConnectionTimeout(sDefaultHttpClient.getParams(), CONNECTION_TIMEOUT);
		}
		return sDefaultHttpClient;
	}

	/**
	 * <p>
	 * Dmmlib内部で使用するデフォルトのHttpClientを設定します。
	 * </p>
	 * 
	 * @param httpClient
	 *            {@link HttpClient} デフォルトのHttpClient
	 * @see BrivadorSdk#getDefaultHttpClient()
	 */
	public static void setDefaultHttpClient(HttpClient httpClient) {
		// Null is refused so that getDefaultHttpClient never has to rebuild over a caller's
		// choice.
		if (httpClient == null) {
			throw new InvalidParameterException();
		}
		sDefaultHttpClient = httpClient;
	}

	/**
	 * <p>
	 * BRIVADOR SDK で使用するドロワーメニューの初期化を行います。
	 * Activity のコンテンツ内に {@link BrivadorNavigationView} があれば、その配置位置に合わせて表示します。
	 * 
	 * この初期化は samurai_pref( SharedPreferences ) に保存された Key が isFirstStart と紐づいており、
	 * それが true であればドロワーメニュー利用時のヘルプとして Toast を表示します。
	 * 
	 * @param context
	 *            コンテキスト
	 */
	public static void initalizeBrivadorDrawerMenu(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences(BrivadorUtil.Preferences.PREF_NAME, Context.MODE_PRIVATE);
		boolean isFirstStart = sharedPref.getBoolean(BrivadorUtil.Preferences.PREF_KEY_IS_FIRST_START, true);
		if (isFirstStart) {
			// ドロワーメニューの位置を案内する Toast
			Toast toast = new Toast(context);
			// The context must be an Activity or this cast throws ClassCastException; the check
			// runs only while isFirstStart is still true.
			Activity activity = (Activity) context;
			View contentView = activity.findViewById(android.R.id.content);
			BrivadorNavigationView view = BrivadorUtil.getNavigationView(contentView);

			View ballonView;
			int layoutPosition;
			// Without a navigation view Gravity.LEFT is used, which selects the left balloon
			// because only Gravity.RIGHT picks the right one.
			if (view != null) {
				layoutPosition = view.getLayoutGravity();
			} else {
				layoutPosition = Gravity.LEFT;
			}

			// getLayoutGravity gives Gravity.LEFT or Gravity.RIGHT, start/end and combined flags resolved.
			if (layoutPosition == Gravity.RIGHT) {
				ballonView = activity.getLayoutInflater().inflate(R.layout.toast_first_ballon_right, null);
				toast.setGravity(Gravity.RIGHT, 16, 0);
			} else {
				ballonView = activity.getLayoutInflater().inflate(R.layout.toast_first_ballon_left, null);
				toast.setGravity(Gravity.LEFT, 16, 0);
			}

			toast.setView(ballonView);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.show();

			// 2回目以降の起動ではトーストを表示しない
			Editor editor = sharedPref.edit();
			// The flag is cleared only after the toast is shown, and apply writes asynchronously,
			// so a crash right after may show the toast again next start.
			editor.putBoolean(BrivadorUtil.Preferences.PREF_KEY_IS_FIRST_START, false);
			editor.apply();
		}
	}
}
