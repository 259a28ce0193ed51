/*
 * Drives the splash's login paths under Robolectric against the game-server stub that HostTestCase
 * starts. startSplash builds the splash and waits until it starts another activity or finishes. A
 * test then reads the started intent, builds the login screen from it, submits credentials, and
 * hands the login result back to the splash with receiveResult. After that the splash either
 * starts UnityPlayerActivity or finishes. A listener registered in @Before and removed in @After
 * collects splash errors, and the tests read them to learn why a splash ended. Login data saved
 * through UserInfo in shared preferences persists between splash starts within a test, so a second
 * start can log in with the stored token.
 */
package com.brivador.game.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.brivador.game.api.event.BrivadorEventSplash;
import com.brivador.game.core.BrivadorSdkCore;
import com.brivador.lib.R;
import com.brivador.lib.auth.BrivadorLoginActivity;
import com.brivador.lib.auth.entity.LoginEntity;
import com.brivador.lib.auth.entity.UserInfo;
import com.brivador.lib.common.BrivadorDefine;
import com.brivador.stub.CryptoProviderStub;
import com.brivador.test.HostTestCase;
import com.unity3d.player.UnityPlayerActivity;

import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** The login paths, each run from the splash against the game-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BrivadorSplashLoginTest extends HostTestCase {

    /**
     * Filled only by onErrorSplash. It stays empty on a successful login, and its first entry's
     * message explains a failed or cancelled start.
     */
    private final List<Exception> splashErrors = new ArrayList<>();
    private final BrivadorEventSplash.SplashEventListener listener = new BrivadorEventSplash.SplashEventListener() {
        public void onCreateSplash() {}
        public void onDestroySplash() {}
        public void onCompleteSplash(Map<String, Object> info) {}
        public void onCancelSplash(Map<String, Object> info) {}
        public void onErrorSplash(Exception e) { splashErrors.add(e); }
    };

    @Before
    public void listen() {
        BrivadorEventSplash.addEventListener(listener);
    }

    @After
    public void unlisten() {
        BrivadorEventSplash.removeEventListener(listener);
    }

    /**
     * This is the same application context whose shared preferences UserInfo reads and writes.
     */
    private static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the splash and waits for the activity it starts (login screen or game). */
    private static Activity startSplash() throws InterruptedException {
        Activity splash = Robolectric.buildActivity(BrivadorSplashActivity.class).setup().get();
        // peekNextStartedActivity does not consume the intent, so callers can still take it with
        // getNextStartedActivity. waitFor idles the main looper, where background threads post
        // their results.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null || splash.isFinishing());
        return splash;
    }

    private static Activity startLoginScreen(Intent intent) {
        return Robolectric.buildActivity(BrivadorLoginActivity.class, intent).setup().get();
    }

    /**
     * The login request is asynchronous, so callers wait on the error text or on the screen
     * finishing rather than checking right after the click.
     */
    private static void submit(Activity login, String id, String password) {
        ((EditText) login.findViewById(R.id.brivador_login_id)).setText(id);
        ((EditText) login.findViewById(R.id.brivador_login_password)).setText(password);
        login.findViewById(R.id.brivador_login_button).performClick();
    }

    private static void assertGameStarted(Activity splash) {
        // getNextStartedActivity consumes the queued intent. This check therefore works once per
        // started activity.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstStartLogsInOnTheLoginScreenThenLaterStartsLogInWithTheToken() throws Exception {
        // This extra listener unregisters itself inside onCompleteSplash. That exercises removal
        // during the splash's own complete dispatch in a real login.
        BrivadorEventSplash.addEventListener(new BrivadorEventSplash.SplashEventListener() {
            public void onCreateSplash() {}
            public void onDestroySplash() {}
            public void onCompleteSplash(Map<String, Object> info) { BrivadorEventSplash.removeEventListener(this); }
            public void onCancelSplash(Map<String, Object> info) {}
            public void onErrorSplash(Exception e) {}
        });
        Activity splash = startSplash();
        Intent loginIntent = shadowOf(splash).getNextStartedActivity();
        assertEquals(BrivadorLoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        // The splash passes the app's consumer key to the login screen as an intent extra.
        assertEquals("granatha_consumer_key", loginIntent.getStringExtra(BrivadorDefine.EXTRA_KEY_CONSUMER_KEY));
        Activity login = startLoginScreen(loginIntent);

        // With a wrong password, the server's 401 status appears in the error view and the screen
        // stays open for another try.
        submit(login, "granatha_player", "wrong_pass");
        TextView error = login.findViewById(R.id.brivador_login_error);
        waitFor(() -> error.getText().length() > 0);
        assertTrue(error.getText().toString().contains("401"));
        assertFalse(login.isFinishing());

        submit(login, "granatha_player", "granatha_pass");
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // Robolectric does not route results between activities, so the login's RESULT_OK (with no
        // data) is handed to the splash by hand.
        shadowOf(splash).receiveResult(loginIntent, Activity.RESULT_OK, null);
        assertGameStarted(splash);
        UserInfo user = new UserInfo(ctx());
        assertEquals("10001", user.getUserId());
        // A successful login stores the same session id in UserInfo and in the SDK core settings.
        assertEquals(user.getSessionId(), BrivadorSdkCore.getSettings().getSessionId());
        String raw = ctx().getSharedPreferences("BrivadorUserInfo", Context.MODE_PRIVATE)
                .getString("pref_autoLoginToken", null);
        // The raw preference value differs from what UserInfo returns, so the token is not stored
        // as plain text.
        assertNotEquals(user.getAutoLoginToken(), raw);

        // The saved token lets this second splash reach the game directly without the login
        // screen.
        Activity second = startSplash();
        assertGameStarted(second);
        assertTrue(splashErrors.isEmpty());
    }

    @Test
    public void appWithoutMetaDataStillReachesTheLoginScreen() throws Exception {
        // This clears the app's manifest meta-data. The splash must still fall through to the
        // login screen rather than fail.
        shadowOf(ctx().getPackageManager()).getInternalMutablePackageInfo(ctx().getPackageName())
                .applicationInfo.metaData = null;
        Intent next = shadowOf(startSplash()).getNextStartedActivity();
        assertEquals(BrivadorLoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void storedLoginIsReadBackWithoutTheCryptoProvider() {
        // The Crypto provider that HostTestCase installed is removed before saving, yet the token
        // still reads back unchanged.
        Security.removeProvider(CryptoProviderStub.NAME);
        LoginEntity login = new LoginEntity();
        // saveAutoLoginInfo takes session_id and autologin_token from the response's "result"
        // object.
        login.setResponse("{\"result\":{\"session_id\":\"s1\",\"autologin_token\":\"t1\"}}");
        new UserInfo(ctx()).saveAutoLoginInfo(login);
        assertEquals("t1", new UserInfo(ctx()).getAutoLoginToken());
    }

    @Test
    public void upButtonOnTheLoginScreenCancelsTheStart() throws Exception {
        Activity splash = startSplash();
        Intent loginIntent = shadowOf(splash).getNextStartedActivity();
        Activity login = startLoginScreen(loginIntent);

        // android.R.id.home is the up button. Selecting it finishes the login screen with
        // RESULT_CANCELED.
        login.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());

        shadowOf(splash).receiveResult(loginIntent, Activity.RESULT_CANCELED, shadowOf(login).getResultIntent());
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // A cancelled login reaches splash listeners through onErrorSplash, with a message
        // containing CANCELD_LOGIN.
        assertTrue(splashErrors.get(0).getMessage().contains(BrivadorDefine.CANCELD_LOGIN));
    }

    @Test
    public void unknownStoredTokenFailsTheAutoLogin() throws Exception {
        // This token is saved locally but unknown to the server, so the automatic login with it is
        // rejected.
        LoginEntity stale = new LoginEntity();
        stale.setResponse("{\"result\":{\"session_id\":\"old\",\"autologin_token\":\"stale\"}}");
        new UserInfo(ctx()).saveAutoLoginInfo(stale);

        Activity splash = startSplash();
        waitFor(splash::isFinishing);
        assertNull(shadowOf(splash).getNextStartedActivity());
        String message = splashErrors.get(0).getMessage();
        // The error message combines the failed autologin request's 401 status with the server's
        // text. Passing it as the assertion message shows it if the check fails.
        assertTrue(message, message.contains("autologin 401") && message.contains("invalid autologin token"));
        // After the rejection, the stored token is cleared.
        assertNull(new UserInfo(ctx()).getAutoLoginToken());
    }
}
