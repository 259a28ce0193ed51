/*
 * Runs the app's launch flow: a background thread initializes the SDK endpoints, and then the
 * splash either shows a maintenance dialog, sends a one-time first-start ad conversion and closes,
 * or starts auto login through the inherited auth flow. The four login callbacks pass their
 * results to onAuthSuccess or onAuthFailed. These store the session, may send a one-time LTV
 * conversion, and then either offer an app update or go on to complete. The first-start and
 * first-login conversions fire once per install because flags in the private "DataSave"
 * preferences record them, and only when admageSetting has found usable ad meta-data. The login
 * and update paths end in complete, which always finishes this activity.
 */
package com.brivador.game.api.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brivador.game.R;
import com.brivador.game.api.base.BrivadorSdk;
import com.brivador.game.api.event.BrivadorEventBase;
import com.brivador.game.api.event.BrivadorEventSplash;
import com.brivador.game.auth.BrivadorAuthActivity;
import com.brivador.game.common.Log;
import com.brivador.game.core.BrivadorCoreSetting;
import com.brivador.game.core.BrivadorSdkCore;
import com.brivador.game.core.BrivadorUtil;
import com.brivador.game.core.task.DownloadClient;
import com.brivador.game.core.task.DownloadRequest;
import com.brivador.game.core.task.MarketingCvClient;
import com.brivador.game.core.task.MarketingCvRequest;
import com.brivador.lib.auth.entity.UserInfo;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import jp.garronia.android.AdManager;
import jp.garronia.android.LtvManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the auth activity, so results of the inherited auto login and login arrive through the
 * onBrivador* callbacks below.
 */
public final class BrivadorSplashActivity extends BrivadorAuthActivity {

    /**
     * Set to true by the background init thread once endpoint initialization returns.
     * onAuthSuccess initializes user data and reports completion only when this flag is true.
     */
    private boolean isInitializedEndpoints = false;
    /**
     * Receives the splash's lifecycle, error and completion notifications.
     */
    private BrivadorEventBase mSplash = null;

    /**
     * Created only by admageSetting when the meta-data is usable and otherwise stays null. Each
     * use of it below sits inside a useAdmage check.
     */
    private AdManager ad = null;
    /**
     * Built on first login from ad, and read later by the conversion-request callback in
     * ltvSendConversion.
     */
    private LtvManager ltv = null;
    /**
     * Sent with the user ID when LTV data is requested. A non-empty GARRONIA_TAG meta-data value
     * replaces it.
     */
    private String admageTag = "login_app_samurai";
    private boolean useAdmage = false;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows the logo layout with the action bar hidden while initialization runs.
        setContentView(R.layout.activity_logo);
        getSupportActionBar().hide();

        mSplash = BrivadorEventSplash.getInstance();
        // Must run before the job starts, because the job's success callback reads useAdmage and
        // ad.
        admageSetting();

        // The job starts a thread only while endpoints are not yet initialized. Otherwise neither
        // callback ever runs.
        SdkInitializeJob job = new SdkInitializeJob();
        job.start(null, new JobCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // This callback runs on the worker thread, so the maintenance check happens there,
                // and showMaintenanceDialog moves the dialog to the UI thread itself.
                if (BrivadorSdkCore.getSettings().isMaintenance()) {
                    showMaintenanceDialog();
                } else {
                    // Preference access and navigation are posted to the UI thread because the
                    // callback itself runs on the background thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SharedPreferences appData = getSharedPreferences("DataSave", Context.MODE_PRIVATE);
                            // The value defaults to true, so a fresh install counts as a first
                            // start. The flag is cleared only when Admage is in use, so a build
                            // without ad meta-data leaves it set.
                            boolean isStartUp = appData.getBoolean("isStartUp", true);

                            if ( isStartUp && useAdmage ) {
                                Log.d("#### FirstStart");
                                SharedPreferences.Editor editor = appData.edit();
                                editor.putBoolean("isStartUp", false);
                                // The flag is cleared before the conversion is sent, so the next
                                // launch takes the login path instead.
                                editor.apply();

                                final String baseAppUrl = "myapp://" + BrivadorUtil.getMenuDomain(BrivadorSdk.getSettings().getEnvironment(),
                                        BrivadorSdk.getSettings().isAdult());
                                final String sendConversionUrl =  baseAppUrl.concat("/cv://");

                                ad.sendConversion(sendConversionUrl);
                                // On a first start the splash closes without logging in or opening
                                // the main screen.
                                finish();
                            } else {
                                // Inherited from the auth activity. Its result comes back through
                                // onBrivadorAutoAuthSuccess or onBrivadorAutoAuthFailed.
                                runAutoLogin();
                            }
                        }
                    });
                }
            }
            @Override
            public void onError(Exception ex) {
                // Appends the cause's message to the localized prefix and keeps the cause
                // attached. Then the splash exits without opening the main screen.
                mSplash.onError(new RuntimeException(getString(R.string.error_msg_endpoint_initialize) + ex.getMessage(), ex));
                BrivadorSplashActivity.this.complete(false);
            }
        });

        // Reported just after the init thread is launched, so the job's callbacks may run before
        // or after this call.
        mSplash.onCreate();

        // UA追加
        String httpUrlConnectionUa = System.getProperty("http.agent");
        // String.valueOf lets a missing property be checked without an exception. The ends-with
        // test stops the custom agent from being appended again when the activity is recreated in
        // the same process.
        if (!String.valueOf(httpUrlConnectionUa).endsWith(" " + BrivadorCoreSetting.CUSTOM_USER_AGENT)) {
            System.setProperty("http.agent", httpUrlConnectionUa + " " + BrivadorCoreSetting.CUSTOM_USER_AGENT);
        }

    }

    /**
     * メイン画面に遷移する
     * @param isSuccess true:DMMGPサービス開始 false:終了
     */
    private void complete(boolean isSuccess) {
        if(isSuccess) {
            // Resolves the host's main activity from its configured class name. complete(false)
            // skips this and only finishes.
            final String mainClassName = BrivadorSdk.getSettings().getMainClassName();
            Class<?> clazz = null;
            try {
                clazz = Class.forName(mainClassName);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            final Intent intent = new Intent(this, clazz);
            startActivity(intent);
        }
        // Finishes on both outcomes, so the splash is not left beneath the main activity.
        this.finish();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy()
    {
        mSplash.onDestroy();
        // Clears the tasks held by the shared DownloadClient when the splash is destroyed.
        DownloadClient.getInstance().clearTask();
        super.onDestroy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBrivadorAuthSuccess(String sessionId) {
        // Manual and automatic login share the same success handling.
        onAuthSuccess(sessionId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBrivadorAuthFailed(String errorMessage) {
        // Manual and automatic login failures share the same failure handling.
        onAuthFailed(errorMessage);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBrivadorAutoAuthSuccess(String sessionId) {
        onAuthSuccess(sessionId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBrivadorAutoAuthFailed(String errorMessage) {
        onAuthFailed(errorMessage);
    }

    /**
     * テーマカラーを返却
     */
    @Override
    protected int getThemeColor() {
        return THEME_BLACK;
    }

    /**
     * ログイン成功時の処理
     * ユーザ情報を保存する
     * @param sessionId セッションID
     */
    public void onAuthSuccess(String sessionId) {
        // Marks the result as OK for any caller that started this activity for a result.
        setResult(Activity.RESULT_OK);

        Log.d("SessionId ID received");

        // The session is stored first, so user initialization and the later conversion request run
        // with it already set.
        BrivadorSdkCore.getSettings().setSessionId(sessionId);

        // Runs only once background init has finished. If it has not, user setup and the
        // completion event are skipped for this login.
        if (isInitializedEndpoints) {
            BrivadorSdkCore.initializeUser(new UserInfo(getApplicationContext()));
            mSplash.onComplete(new HashMap<>());
        }

        SharedPreferences appData = getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        // Kept separate from isStartUp: the start flag drives the install conversion, and this
        // flag drives the LTV conversion once a user is logged in.
        boolean isFirstLogin = appData.getBoolean("isFirstLogin", true);

        if ( isFirstLogin && useAdmage ) {
            Log.d("#### FirstLogin");
            SharedPreferences.Editor editor = appData.edit();
            editor.putBoolean("isFirstLogin",false);
            editor.apply();

            // Created before ltvSendConversion because that request's callback reads this field.
            ltv = new LtvManager(ad);
            ltvSendConversion();
        }

        // The update dialog's buttons and the download callbacks call complete themselves, so
        // complete(true) is called here only when no dialog is shown.
        if (BrivadorUtil.isShowUpdateDialog(getApplicationContext())) {
            showUpdateDialog();
        } else {
             complete(true);
         }
    }
    /**
     * ログイン失敗時の処理
     * @param errorMessage エラーメッセージ
     */
    public void onAuthFailed(String errorMessage) {
        setResult(Activity.RESULT_CANCELED);
        // The format string receives the inherited auth status and then the error message, in that
        // order.
        mSplash.onError(new Exception(String.format(getString(R.string.error_msg_auth_failed), getAuthStatus(), errorMessage)));
        this.complete(false);
    }

    /**
     * メンテナンスダイアログを表示
     */
    private void showMaintenanceDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alertDialog  = new AlertDialog.Builder(BrivadorSplashActivity.this);
                alertDialog.setTitle(getResources().getString(R.string.maintenance_title));
                String message = BrivadorSdkCore.getMaintenanceConfig().getMessage();
                // Uses the server's message when it is non-empty and the bundled default text
                // otherwise.
                if (!message.isEmpty()) {
                    alertDialog.setMessage(message);
                } else {
                    alertDialog.setMessage(getResources().getString(R.string.maintenance_message));
                }
                // The dialog can't be dismissed, so OK is the only way out, and OK closes the
                // splash without logging in.
                alertDialog.setCancelable(false);
                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        BrivadorSplashActivity.this.finish();
                    }
                });
                alertDialog.show();
            }
        });
    }
    /**
     * アップデートダイアログを表示
     */
    private void showUpdateDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog.Builder dialog = new AlertDialog.Builder(BrivadorSplashActivity.this);
                LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
                final View layout = inflater.inflate(R.layout.update_dialog_layout,
                        (ViewGroup)findViewById(R.id.update_dialog_root));

                int negativeResId;
                // For a forced update the negative button means "finish". For an optional one it
                // means "later", and the don't-show-again checkbox appears, pre-checked when the
                // next prompt is already disabled.
                if (BrivadorSdkCore.getVersionConfig().isForceUpdate()) {
                    // 強制アップデート
                    negativeResId = R.string.update_finish;
                } else {
                    // 任意アップデート
                    layout.findViewById(R.id.update_dialog_checkbox).setVisibility(View.VISIBLE);
                    ((CheckBox)layout.findViewById(R.id.update_dialog_checkbox)).setChecked(
                            !BrivadorUtil.isShowNextUpdateDialog(getApplicationContext()));
                    negativeResId = R.string.update_later;
                }

                ((TextView)layout.findViewById(R.id.update_dialog_description)).setText(
                        BrivadorSdkCore.getVersionConfig().getDescription());

                dialog.setView(layout);
                dialog.setTitle(R.string.update_title);
                dialog.setNegativeButton(negativeResId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 閉じるorあとで
                        final boolean isDisable
                        	=   ((CheckBox)layout.findViewById(R.id.update_dialog_checkbox)).isChecked();
                        // Stores the inverse of the checkbox, since checked means the prompt is
                        // not shown next time. Then an optional update continues to the main
                        // screen and a forced one closes the splash.
                        BrivadorUtil.setShowNextUpdateDialog(getApplicationContext(), !isDisable);
                        // 強制アップデート時は終了
                        complete(!BrivadorSdkCore.getVersionConfig().isForceUpdate());
                    }
                });
                dialog.setPositiveButton(R.string.update_run, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // アップデート実行
                       final DownloadRequest request = new DownloadRequest();
                        // Downloads from the version config's update URL. The listener decides
                        // what happens on each outcome.
                        request.setUrl(BrivadorSdkCore.getVersionConfig().getUpdateUrl());
                        request.setListener( new DownloadRequest.DownloadRequestListener() {

                            @Override
                            public void onSuccess(DownloadRequest request) {
                                Log.d("#### DownloadRequest Success");

                                // The file goes to the installer only if its package name and
                                // signing certificates match this app's.
                                if (!hasSameSigner(request.getFilePath())) {
                                    Log.d("#### DownloadRequest signature mismatch");
                                    complete(false);
                                    return;
                                }

                                // APKが取れたらダウンロード完了、インテント飛ばす。
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // A file URI with the APK MIME type asks the system to open the
                                // package installer on the download.
                                intent.setDataAndType(Uri.fromFile(new File(request.getFilePath())),
                                        "application/vnd.android.package-archive");
                                startActivity(intent);
                                // The splash closes without opening the main screen while the
                                // installer is showing.
                                complete(false);
                            }

                            @Override
                            public void onCancel(DownloadRequest request) {
                                // ダウンロードが途中でキャンセルされた場合
                                Log.d("#### DownloadRequest cancel");
                                // A cancelled download turns the prompt back on for the next
                                // launch. It then continues like the "later" button: to the main
                                // screen unless the update is forced.
                                BrivadorUtil.setShowNextUpdateDialog(getApplicationContext(), true);
                                complete(!BrivadorSdkCore.getVersionConfig().isForceUpdate());
                            }


                            @Override
                            public void onFailed(DownloadRequest request) {
                                // 失敗したらSDK終了。
                                Log.d("#### DownloadRequest failed");
                                // Any download failure closes the splash without opening the main
                                // screen.
                                complete(false);
                            }
                        });
                        DownloadClient.getInstance().startDownload(BrivadorSplashActivity.this,request);
                    }
                });
                dialog.setCancelable(false); // ダイアログは閉じないようにする
                dialog.show();
            }
        });
    }

    /**
     * APKがこのアプリと同じパッケージ名・署名かを確認
     * @param path APKのパス
     * @return true:一致
     */
    private boolean hasSameSigner(String path) {
        // Returns false for a null path, an unreadable archive, an archive with no signatures, a
        // different package name, an installed app with no signatures, or an installed package
        // that can't be looked up.
        if (path == null) {
            return false;
        }
        final PackageManager pm = getPackageManager();
        final PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            final PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // Compares the two signatures as sets, so order does not matter but each certificate
            // must appear on both sides. For example, an archive with {A} against an installed {A,
            // B} gives false.
            return new HashSet<>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * LTVコンバージョン送信
     */
    private void ltvSendConversion() {

        // The stored user's ID is sent with admageTag to fetch the conversion values.
        final UserInfo userInfo = new UserInfo(getApplicationContext());
        final String userId = userInfo.getUserId();

        final MarketingCvRequest request = new MarketingCvRequest();
        request.setUrl(userId,admageTag);
        request.setListener(new MarketingCvRequest.MarketingCvRequestListener() {
            @Override
            public void onSuccess(MarketingCvRequest mk) {
                Log.d("#### getCvValue Success");
                final String cvResult = mk.getResponseData();
                Log.d("#### CvResult:" + cvResult);

                // Expects a JSON object with string fields _buyer, _buid, _mid, vid and _cvpoint.
                // Malformed JSON or a missing key throws JSONException, which is logged before
                // sendLtvConversion is reached.
                try {
                    JSONObject json = new JSONObject(cvResult);
                    ltv.addParam("_buyer", json.getString("_buyer"));
                    ltv.addParam("_buid", json.getString("_buid"));
                    ltv.addParam("_mid", json.getString("_mid"));
                    ltv.addParam("vid", json.getString("vid"));

                    // The four params are added first, then _cvpoint is parsed to an int as the
                    // conversion point.
                    ltv.sendLtvConversion(Integer.parseInt(json.getString("_cvpoint")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(MarketingCvRequest mk) {
                Log.d("#### getCvValue failed");
            }
        });
        // The request runs through the shared MarketingCvClient, and the listener above handles
        // the reply.
        MarketingCvClient.getInstance().getLtvData(this,request);
    }

    /** SDK初期化JOB */
    private class SdkInitializeJob implements Job<Object, Boolean> {
        @Override
        public void start(final Object param, final JobCallback<Boolean> callback) {
            // Does nothing when endpoints are already initialized, and the callback is not invoked
            // in that case.
            if (!isInitializedEndpoints) {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // Runs off the UI thread. The flag is set before onSuccess, so code
                            // reached from the callback sees it set.
                            BrivadorSdkCore.initializeEndpoints(getApplicationContext());
                            isInitializedEndpoints = true;
                            if (callback != null) { callback.onSuccess(false); }
                        } catch(Exception e) {
                            e.printStackTrace();
                            if (callback != null) { callback.onError(e); }
                        }
                    }
                }.start();
            }
        }
    }

    /** ジョブ コールバック */
    private interface JobCallback<T> {
        void onSuccess(T result);
        void onError(Exception ex);
    }

    /** ジョブ */
    private interface Job<T, TResult> {
        void start(final T param, final JobCallback<TResult> callback);
    }

    /**
     * Called once from onCreate before the init job starts. If the app's own package info can't be
     * read, the exception is logged and Admage stays off.
     */
    private void admageSetting() {
        try {
            final ApplicationInfo appliInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // `getInt` returns 0 when the key is absent. No meta-data at all, an app ID of 0 or 999,
            // or an empty server URL leaves Admage disabled and `ad` null.
            if (appliInfo.metaData == null) { return; }
            final int appId = appliInfo.metaData.getInt("GARRONIA_APP_ID");
            final String serverUrl = appliInfo.metaData.getString("GARRONIA_SERVER_URL");
            final String idTag = appliInfo.metaData.getString("GARRONIA_TAG");

            // Admage is turned on only when the app ID passes the checks and a server URL is
            // present. The tag is optional.
            if ( appId != 0 && appId != 999 && serverUrl != null && serverUrl.length() != 0 ) {
                useAdmage = true;
                if ( idTag != null && idTag.length() != 0 ) {
                    admageTag = idTag;
                }
                ad = new AdManager(this);
            }
        } catch (PackageManager.NameNotFoundException e) { e.printStackTrace(); }
    }

}
