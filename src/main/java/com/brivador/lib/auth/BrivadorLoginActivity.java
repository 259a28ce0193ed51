/*
 * Login screen that posts an ID and password to the login API of the environment named in the
 * starting intent, signed with OAuth using that intent's consumer key and secret. The button
 * handler calls login, which disables the button and runs the request on a new thread; UI changes
 * go back through runOnUiThread. On HTTP 200 with a result object the response is stored and the
 * activity finishes with RESULT_OK. Any other outcome shows an error and re-enables the button so
 * the user can try again.
 */
package com.brivador.lib.auth;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brivador.lib.R;
import com.brivador.lib.auth.entity.LoginEntity;
import com.brivador.lib.auth.entity.UserInfo;
import com.brivador.lib.common.BrivadorDefine;
import com.brivador.lib.common.BrivadorManagedActivity;
import com.brivador.lib.common.Log;
import com.brivador.lib.connection.BrivadorApiClient;
import com.brivador.lib.util.LibUtil;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

/**
 * ID・パスワードでログインする画面です。
 * <p>
 * 成功時はログイン情報を {@link UserInfo} に保存し、RESULT_OK で終了します。
 * 失敗時はエラーを画面に表示し、画面はそのまま残ります。
 */
public class BrivadorLoginActivity extends BrivadorManagedActivity {

    /**
     * ログインAPIのパス
     */
    private static final String API_PATH_LOGIN = "auth/login";

    private String mConsumerKey;
    private String mConsumerSecret;
    private String mEnvironment;

    private EditText mIdText;
    private EditText mPasswordText;
    private Button mLoginButton;
    private TextView mErrorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brivador_login);

        // The consumer key, secret and environment come only from the starting intent. If the
        // caller leaves any of them out, it stays null and is passed on as is.
        mConsumerKey = getIntent().getStringExtra(BrivadorDefine.EXTRA_KEY_CONSUMER_KEY);
        mConsumerSecret = getIntent().getStringExtra(BrivadorDefine.EXTRA_KEY_CONSUMER_SECRET);
        mEnvironment = getIntent().getStringExtra(BrivadorDefine.EXTRA_KEY_ENVIRONMENT);

        mIdText = (EditText) findViewById(R.id.brivador_login_id);
        mPasswordText = (EditText) findViewById(R.id.brivador_login_password);
        mLoginButton = (Button) findViewById(R.id.brivador_login_button);
        mErrorText = (TextView) findViewById(R.id.brivador_login_error);

        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(mIdText.getText().toString(), mPasswordText.getText().toString());
            }
        });
    }

    /**
     * ログインAPIを別スレッドで呼び出します。
     *
     * @param loginId  ログインID
     * @param password パスワード
     */
    private void login(final String loginId, final String password) {
        // Disabling the button first stops a second tap from starting a parallel request; only the
        // failure path enables it again.
        mLoginButton.setEnabled(false);
        mErrorText.setText(BrivadorDefine.EMPTY_STR);

        // withAppendedPath adds the login path as one encoded segment after the environment's API
        // base URL.
        final String url = Uri.withAppendedPath(Uri.parse(LibUtil.getAndroidApiUrl(mEnvironment)), API_PATH_LOGIN).toString();
        new Thread() {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("login_id", loginId));
                params.add(new BasicNameValuePair("password", password));

                LoginEntity entity = new LoginEntity();
                String errorMessage;
                try {
                    // Blocking POST, which is why it runs off the main thread. The entity is
                    // filled from the response body before the status is checked.
                    int status = BrivadorApiClient.post(url, params,
                            new CommonsHttpOAuthConsumer(mConsumerKey, mConsumerSecret), entity);
                    // Success needs both a 200 status and a result object; a 200 body without one
                    // is handled as a failure.
                    if (status == HttpStatus.SC_OK && entity.getResult() != null) {
                        // Saved on the worker thread before the UI is told, so the data is stored
                        // by the time the caller receives RESULT_OK.
                        new UserInfo(getApplicationContext()).saveUserInfo(entity);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                        return;
                    }
                    // For example, a 401 with error "invalid" gives "401 invalid"; with no error
                    // field it reads "401 null".
                    errorMessage = status + " " + entity.getErrorMessage();
                } catch (IOException e) {
                    e.printStackTrace();
                    // The client reports network, signing and parsing failures all as IOException,
                    // and the exception's text becomes the message.
                    errorMessage = e.toString();
                }

                Log.d("Login failed: " + errorMessage);
                // The message is formatted into the brivador_login_error string here on the worker
                // thread, and only the finished text is handed to the UI thread.
                final String message = getString(R.string.brivador_login_error, errorMessage);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mErrorText.setText(message);
                        mLoginButton.setEnabled(true);
                    }
                });
            }
        }.start();
    }
}
