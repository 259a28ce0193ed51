/*
 * Drives the SDK's startup path end to end under Robolectric. It installs CryptoProviderStub,
 * starts GameServerStub and points the SDK's default HttpClient at it. It then steps through the
 * splash, login and game activities by hand, building each one from the intent the previous one
 * started. Background work posts to the main looper, so await idles that looper and polls until
 * each step's result appears. Once the game activity exists, NativePlugin is called as a Unity
 * script would call it, and each answer or started intent is printed.
 */
package com.brivador.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.brivador.game.api.base.BrivadorSdk;
import com.brivador.game.api.ui.BrivadorSplashActivity;
import com.brivador.lib.auth.BrivadorLoginActivity;
import com.brivador.lib.R;
import com.brivador.stub.CryptoProviderStub;
import com.brivador.stub.GameServerStub;
import com.brivador.stub.LocalRouting;
import com.brivador.unity.NativePlugin;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Unity's part under Robolectric. Starts the game-server stand-in, routes the SDK to it,
 * launches the app from its launcher intent, logs in, reaches the game activity, then calls
 * NativePlugin as a C# script would and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityStart {

    /**
     * Runs the test class in-process, prints the trace of each failure, and exits with 0 when
     * every test passed or 1 otherwise.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(UnityStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        CryptoProviderStub.install();
        GameServerStub server = new GameServerStub();
        // Every later SDK request goes through this client, which LocalRouting builds from what
        // server.start() returns; the finally below stops the server again.
        BrivadorSdk.setDefaultHttpClient(LocalRouting.newHttpClient(server.start()));
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity splash = Robolectric.buildActivity(BrivadorSplashActivity.class, launch).setup().get();
            // The splash starts the login screen for a result after background work, so await
            // polls until that intent appears and then unwraps it.
            Intent loginIntent = await(() -> shadowOf(splash).getNextStartedActivityForResult()).intent;
            System.out.println("splash -> " + loginIntent.getComponent().getShortClassName());

            Activity login = Robolectric.buildActivity(BrivadorLoginActivity.class, loginIntent).setup().get();
            ((EditText) login.findViewById(R.id.brivador_login_id)).setText("granatha_player");
            ((EditText) login.findViewById(R.id.brivador_login_password)).setText("granatha_pass");
            login.findViewById(R.id.brivador_login_button).performClick();
            // await treats null as "not yet", so the supplier returns null rather than FALSE until
            // the login screen is finishing.
            await(() -> login.isFinishing() ? Boolean.TRUE : null);
            System.out.println("login -> " + (shadowOf(login).getResultCode() == Activity.RESULT_OK ? "RESULT_OK" : "cancelled"));
            // Hands the login's result code and data back to the splash so its onActivityResult
            // runs as on a real return from the login screen.
            shadowOf(splash).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

            // After a successful login the splash starts the game activity; this waits for that
            // intent.
            Intent gameIntent = await(() -> shadowOf(splash).getNextStartedActivity());
            // The built activity is not kept; the lines below reach it through
            // UnityPlayer.currentActivity.
            Robolectric.buildActivity(UnityPlayerActivity.class, gameIntent).setup();
            System.out.println("game activity: " + UnityPlayer.currentActivity.getClass().getName());

            NativePlugin plugin = new NativePlugin("GameManager");
            plugin.setUp();
            System.out.println("getLoginInfoAsJson: " + plugin.getLoginInfoAsJson());
            System.out.println("getSdkSettingsAsJson: " + plugin.getSdkSettingsAsJson());
            System.out.println("getSocialApiInfoAsJson: " + plugin.getSocialApiInfoAsJson());
            System.out.println("getCoreApiInfoAsJson: " + plugin.getCoreApiInfoAsJson());
            // Each open call is followed at once by printStarted, which pops the next intent the
            // game activity started, so calls and prints stay paired.
            plugin.openTop();
            printStarted("openTop");
            plugin.openTermsOfUse();
            printStarted("openTermsOfUse");
            plugin.openGoldStore();
            printStarted("openGoldStore");
            plugin.tearDown();
        } finally {
            // In finally, so the server is stopped whether the steps succeed, throw or time out.
            server.stop();
        }
    }

    private static void printStarted(String call) {
        Intent intent = shadowOf(UnityPlayer.currentActivity).getNextStartedActivity();
        // Explicit intents print the target's short class name plus the "URL" extra when present;
        // implicit ones print action and data, such as an ACTION_VIEW with a web address.
        System.out.println(call + " -> " + (intent.getComponent() != null
                ? intent.getComponent().getShortClassName() + (intent.hasExtra("URL") ? " " + intent.getStringExtra("URL") : "")
                : intent.getAction() + " " + intent.getData()));
    }

    /** Runs the main looper until the supplier gives a value (background threads post to it). */
    private static <T> T await(Supplier<T> supplier) throws InterruptedException {
        // Up to 500 rounds with a 20 ms sleep each, so about 10 seconds of sleeping plus idle time
        // before giving up.
        for (int i = 0; i < 500; i++) {
            // Runs what worker threads have posted to the main looper, so their callbacks happen
            // before the supplier checks for a value.
            shadowOf(Looper.getMainLooper()).idle();
            T value = supplier.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(20);
        }
        // An AssertionError, so JUnit reports the step as a failed test.
        throw new AssertionError("timed out");
    }
}
