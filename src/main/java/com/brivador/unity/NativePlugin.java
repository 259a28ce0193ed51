/*
 * Bridge that Unity instantiates and calls. It returns SDK and login state as JSON built with
 * Gson, opens SDK screens and menu web pages, shows the update dialog, runs payments and restarts
 * the app. Web pages take their host from BrivadorUtil.getMenuDomain, using the environment and
 * adult flag. Each openPayment registers a listener with BrivadorEventPayment; the listener
 * records itself in mWebViewEventListeners once the payment screen is created and unregisters
 * itself when the flow ends. Results are posted back through UnitySendMessage to the GameObject
 * named at construction. tearDown unregisters whatever payment listeners remain recorded.
 */
package com.brivador.unity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivador.game.api.base.BrivadorSdk;
import com.brivador.game.api.event.BrivadorEventBase;
import com.brivador.game.api.event.BrivadorEventPayment;
import com.brivador.game.api.ui.BrivadorAboutActivity;
import com.brivador.game.api.ui.BrivadorGenericWebViewActivity;
import com.brivador.game.api.ui.BrivadorGoldActivity;
import com.brivador.game.api.ui.BrivadorPaymentActivity;
import com.brivador.game.core.BrivadorSdkCore;
import com.brivador.game.core.BrivadorUtil;
import com.brivador.game.core.api.config.SocialApiEndpointConfig;
import com.brivador.game.core.task.DownloadClient;
import com.brivador.game.core.task.DownloadRequest;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EventListener;
import java.util.List;
import java.util.Map;

import oauth.signpost.OAuthConsumer;

/**
 * Lib UnityのUnity連携と画面表示用クラス
 * Unityからこのクラスインスタンスをnewしてメソッドを実行することで、
 * SDKの処理呼び出しを行う。
 *
 */
public class NativePlugin
{
    /**
     * Target object name for UnitySendMessage in handleWebViewEvent; payment results go only to
     * this object.
     */
    private String mUnityGameObjectName;

    /**
     * WebView表示のEventのライフサイクルを持つ
     */
    private List<EventListener> mWebViewEventListeners = new ArrayList<>();

    /**
     * コンストラクタ
     *
     * @param unityGameObjectName UnityオブジェクトのGameObjectInstance。
     */
    public NativePlugin(String unityGameObjectName)
    {
        this.mUnityGameObjectName = unityGameObjectName;
    }

    public void setUp()
    {
    }

    public void tearDown()
    {
        // The list gets entries only from onCreatePayment, and only PaymentEventListener instances
        // are unregistered here; clear drops the rest.
        for (EventListener eventListener : mWebViewEventListeners)
        {
            if (eventListener instanceof BrivadorEventPayment.PaymentEventListener)
            {
                BrivadorEventPayment.removeEventListener((BrivadorEventPayment.PaymentEventListener) eventListener);
            }
        }
        // Clearing after unregistering makes a second tearDown call do nothing.
        mWebViewEventListeners.clear();
    }

    public String getLoginInfoAsJson()
    {
        LoginInfo loginInfo = new LoginInfo();
        // The user ID comes from the core settings, while the token pair below comes from the
        // OAuth consumer shared by the SDK core.
        loginInfo.userId = BrivadorSdkCore.getSettings().getUserId();

        AccessToken accessToken = new AccessToken();
        OAuthConsumer consumer = BrivadorSdkCore.getConsumer();

        accessToken.token = consumer.getToken();
        accessToken.tokenSecret = consumer.getTokenSecret();
        loginInfo.accessToken = accessToken;

        // SecurityTokenは設定しない

        return new Gson().toJson(loginInfo);
    }

    public String getSdkSettingsAsJson()
    {
        // oauthSignaturePublicKey is never assigned here, and Gson skips null fields by default,
        // so it is absent from the JSON.
        SdkSettings settings = new SdkSettings();
        settings.appId = BrivadorSdk.getSettings().getAppId();
        settings.gameName = BrivadorSdk.getSettings().getGameName();
        settings.environment = BrivadorSdk.getSettings().getEnvironment();
        settings.isDevelopmentMode = BrivadorSdk.getSettings().isDevelopmentMode();

        // The application context is used for the version checks, so this works without a current
        // activity.
        Context context = BrivadorApplication.getContext();
        settings.versionCode = BrivadorUtil.getVersionCode(context);
        settings.canUpdate = BrivadorUtil.checkUpdateVersion(context);

        OAuthConsumer consumer = BrivadorSdkCore.getConsumer();
        settings.consumerKey = consumer.getConsumerKey();
        settings.consumerSecret = consumer.getConsumerSecret();

        return new Gson().toJson(settings);
    }

    public String getSocialApiInfoAsJson()
    {
        ApiInfo apiInfo = new ApiInfo();

        // For the social API, scheme, host and endpoint are copied as the config reports them.
        SocialApiEndpointConfig config = BrivadorSdkCore.getSocialApiEndpoints();
        apiInfo.scheme = config.getScheme();
        apiInfo.host = config.getHost();
        apiInfo.endpoint = config.getEndpoint();

        return new Gson().toJson(apiInfo);
    }

    public String getCoreApiInfoAsJson()
    {
        ApiInfo apiInfo = new ApiInfo();

        // For the core API, the endpoint URL is split with Uri. A URL whose path is /v1 yields
        // endpoint "/v1" rather than a full address.
        Uri apiEndpoint = Uri.parse(BrivadorUtil.getBrivadorApiEndpoint(BrivadorSdk.getSettings().getEnvironment()));
        apiInfo.scheme = apiEndpoint.getScheme();
        apiInfo.host = apiEndpoint.getHost();
        apiInfo.endpoint = apiEndpoint.getPath();

        return new Gson().toJson(apiInfo);
    }

    public void openTop()
    {
        // openWebPage fills %s with the menu domain for the current environment and adult flag.
        openWebPage("http://%s/home/");
    }

    public void openGoldStore()
    {
        // Starting from the current activity, not the application context, avoids needing
        // FLAG_ACTIVITY_NEW_TASK.
        Context context = UnityPlayer.currentActivity;
        context.startActivity(new Intent(context, BrivadorGoldActivity.class));
    }

    public void openFaq()
    {
        openWebPage("https://%s/support/");
    }

    public void openGameSupport()
    {
        // SDK 10と19では外部ブラウザで開く
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1 || Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT)
        {
            openWebPage("https://%s/support/game-inquiries/");
        }
        else
        {
            // The title is read from application resources and handed to the in-app WebView as its
            // header text.
            Context context = BrivadorApplication.getContext();
            String title = context.getResources().getString(R.string.menu_game_support);
            openWebViewPage("https://%s/support/game-inquiries/", title);
        }
    }

    public void openWebsiteContact()
    {
        // SDK 10と19では外部ブラウザで開く
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1 || Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT)
        {
            openWebPage("https://%s/support/general-inquiries/");
        }
        else
        {
            Context context = BrivadorApplication.getContext();
            String title = context.getResources().getString(R.string.menu_support);
            openWebViewPage("https://%s/support/general-inquiries/", title);
        }
    }

    /**
     * Terms always open in the in-app WebView, whatever the API level.
     */
    public void openTermsOfUse()
    {
        Context context = BrivadorApplication.getContext();
        String title = context.getResources().getString(R.string.menu_terms);
        openWebViewPage("http://%s/terms/", title);
    }

    public void openAbout()
    {
        Context context = UnityPlayer.currentActivity;
        context.startActivity(new Intent(context, BrivadorAboutActivity.class));
    }

    /**
     * 外部ブラウザでURLを開く
     *
     * @param baseUrl ドメイン情報が含まれるURL
     */
    private void openWebPage(String baseUrl)
    {
        // String.format replaces the single %s with the host, so each baseUrl here must contain
        // exactly one %s.
        String domain = BrivadorUtil.getMenuDomain(BrivadorSdk.getSettings().getEnvironment(),
                BrivadorSdk.getSettings().isAdult());
        String url = String.format(baseUrl, domain);
        UnityPlayer.currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * アプリ内WebViewを起動する
     *
     * @param baseUrl ドメイン情報が含まれるURL
     * @param title   アプリ内WebViewのヘッダータイトル
     */
    private void openWebViewPage(String baseUrl, String title)
    {
        String domain = BrivadorUtil.getMenuDomain(BrivadorSdk.getSettings().getEnvironment(),
                BrivadorSdk.getSettings().isAdult());
        String url = String.format(baseUrl, domain);

        Context context = UnityPlayer.currentActivity;
        Intent intent = new Intent(context, BrivadorGenericWebViewActivity.class);
        // The URL and TITLE extras carry the page address and header to
        // BrivadorGenericWebViewActivity.
        intent.putExtra("URL", url);
        intent.putExtra("TITLE", title);
        context.startActivity(intent);
    }

    /**
     * 新バージョンへのアップデートのダイアログを表示します。
     */
    public void openUpdateDialog()
    {
        // Declared final because the click listener and the download callbacks below use it.
        final Activity activity = UnityPlayer.currentActivity;
        // AlertDialog.Builderのコンストラクタに渡すContextTheme
        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity,
                R.style.BrivadorToolbarTheme));

        // custom layoutの追加
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // activity.findViewById searches the activity's current views. When it finds nothing, the
        // layout is inflated without a parent.
        View inflated = layoutInflater.inflate(R.layout.update_dialog_layout, (ViewGroup) activity
                .findViewById(R.id.update_dialog_root));
        TextView descriptionText = (TextView) inflated.findViewById(R.id.update_dialog_description);
        descriptionText.setText(BrivadorSdkCore.getVersionConfig().getDescription());

        builder.setView(inflated);
        builder.setTitle(R.string.update_title);
        // A null listener makes the cancel button just close the dialog.
        builder.setNegativeButton(activity.getString(R.string.download_cancel), null);
        builder.setPositiveButton(R.string.update_run, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The update URL is read when the button is tapped, not when the dialog is built.
                DownloadRequest request = new DownloadRequest();
                request.setUrl(BrivadorSdkCore.getVersionConfig().getUpdateUrl());
                request.setListener(new DownloadRequest.DownloadRequestListener()
                {
                    @Override
                    public void onSuccess(DownloadRequest downloadRequest)
                    {
                        Log.d("#### DownloadRequest Success");
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The downloaded file is handed to the package installer by its MIME type.
                        // The game activity is finished afterwards so the install takes over.
                        intent.setDataAndType(Uri.fromFile(new File(downloadRequest.getFilePath())),
                                "application/vnd.android.package-archive");
                        activity.startActivity(intent);
                        activity.finish();
                    }

                    @Override
                    public void onCancel(DownloadRequest downloadRequest)
                    {
                        Log.d("#### DownloadRequest cancel");
                    }

                    @Override
                    public void onFailed(DownloadRequest downloadRequest)
                    {
                        Log.d("#### DownloadRequest failed");
                    }
                });
                DownloadClient.getInstance().startDownload(activity, request);
            }
        });
        // With cancelling disabled, back or an outside tap cannot close the dialog; only its two
        // buttons can.
        builder.setCancelable(false);
        // The dialog is built on the caller's thread, but showing it is posted to the UI thread,
        // as Android requires for dialogs.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                builder.show();
            }
        });
    }

    /**
     * 決済(WebView)画面の起動。
     *
     * @param url       決済画面のURL
     * @param subjectId Unityへ返す結果の識別子
     */
    public void openPayment(String url, final String subjectId)
    {
        // A new listener is created per call, and each captures its own subjectId so Unity can
        // tell results apart. It is registered before the payment activity starts so no event is
        // missed.
        BrivadorEventPayment.addEventListener(new BrivadorEventPayment.PaymentEventListener()
        {
            @Override
            public void onCreatePayment()
            {
                // Recording happens only once the screen exists, so tearDown can unregister
                // listeners whose flow is still open.
                mWebViewEventListeners.add(this);
            }

            @Override
            public void onDestroyPayment()
            {
                // Unregisters but stays in mWebViewEventListeners until tearDown, which removes it
                // again.
                BrivadorEventPayment.removeEventListener(this);
            }

            @Override
            public void onCompletePayment(Map<String, Object> response)
            {
                // Each outcome callback sends exactly one result and then unregisters, so later
                // events for this payment are ignored.
                handleWebViewEvent(subjectId, WebViewEventKind.SUCCEEDED, response);
                BrivadorEventPayment.removeEventListener(this);
            }

            @Override
            public void onErrorPayment(Exception ex)
            {
                // Failures carry no response map, only the exception message, which goes into the
                // message field.
                handleWebViewEvent(subjectId, WebViewEventKind.FAILED, null, ex);
                BrivadorEventPayment.removeEventListener(this);
            }

            @Override
            public void onCancelPayment(Map<String, Object> response)
            {
                handleWebViewEvent(subjectId, WebViewEventKind.CANCELLED, response);
                BrivadorEventPayment.removeEventListener(this);
            }
        });

        Context context = UnityPlayer.currentActivity;
        Intent intent = new Intent(context, BrivadorPaymentActivity.class);
        intent.putExtra("URL", url);
        context.startActivity(intent);
    }

    private void handleWebViewEvent(String subjectId, int kind, Map<String, Object> response)
    {
        handleWebViewEvent(subjectId, kind, response, null);
    }

    private void handleWebViewEvent(String subjectId, int kind, Map<String, Object> response, Exception ex)
    {
        WebViewEvent webViewEvent = new WebViewEvent();
        webViewEvent.kind = kind;
        webViewEvent.message = (ex != null) ? ex.getMessage() : null;

        // A String result fills value, and a Collection fills values with each element's toString.
        // Any other type, or a missing response, leaves both null.
        Object result = (response != null) ? response.get(BrivadorEventBase.KEY_RESULT) : null;
        if (result instanceof String)
        {
            webViewEvent.value = (String) result;
        }
        else if (result instanceof Collection)
        {
            List<String> values = new ArrayList<>();
            for (Object value : (List) result)
            {
                values.add(value.toString());
            }

            webViewEvent.values = values;
        }

        WebViewResult webViewResult = new WebViewResult();
        webViewResult.subjectId = subjectId;
        webViewResult.webViewEvent = webViewEvent;
        // Unity receives JSON through its OnWebViewResult method. For example, a cancel whose
        // result is "abc" sends subjectId plus webViewEvent with kind 3 and value "abc"; null
        // fields are left out.
        UnityPlayer.UnitySendMessage(mUnityGameObjectName, "OnWebViewResult", new Gson().toJson(webViewResult));
    }


    public void reboot()
    {
        Activity activity = UnityPlayer.currentActivity;

        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so only the
        // newest launch is scheduled.
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // The alarm is held by the system AlarmManager, so it still fires after System.exit ends
        // this process.
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // 100ミリ秒後に再起動
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
        // プロセスを終了
        System.exit(0);
    }



    /**
     * Top-level JSON object sent to Unity: the subjectId from openPayment plus the event details.
     */
    private class WebViewResult
    {
        public String subjectId;
        public WebViewEvent webViewEvent;
    }


    /**
     * kind holds one of the WebViewEventKind codes. value and values are mutually exclusive,
     * depending on the result's type.
     */
    private static class WebViewEvent
    {
        int kind;
        String value;
        List<String> values;
        String message;
    }


    /**
     * Numeric codes written into WebViewEvent.kind: 1 for success, 2 for failure, 3 for cancel.
     */
    private static class WebViewEventKind
    {
        public static final int SUCCEEDED = 1;
        public static final int FAILED = 2;
        public static final int CANCELLED = 3;
    }

    private static class SdkSettings
    {
        public String appId;
        public String gameName;
        public String environment;
        public boolean isDevelopmentMode;
        public boolean canUpdate;
        public int versionCode;
        public String consumerKey;
        public String consumerSecret;
        public String oauthSignaturePublicKey;
    }


    private static class AccessToken
    {
        public String token;
        public String tokenSecret;
    }


    /**
     * securityToken is never assigned in getLoginInfoAsJson, so it is always absent from the JSON.
     */
    private static class LoginInfo
    {
        public String userId;
        public AccessToken accessToken;
        public SecurityToken securityToken;
    }


    private static class SecurityToken
    {
        public String token;
        public Date dateTime;
    }


    /**
     * Shared by both API info methods. endpoint holds the config's endpoint for the social API but
     * the URL path for the core API.
     */
    private static class ApiInfo
    {
        public String scheme;
        public String host;
        public String endpoint;
    }
}
