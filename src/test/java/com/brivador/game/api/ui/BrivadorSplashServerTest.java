/*
 * Covers the splash outcomes decided by the settings the server stub returns. Each test sets
 * server fields with server.set before starting a splash: maintenance, version_code, force_update
 * or consumer_key, or it stops the server. Dialogs are reached through ShadowAlertDialog's latest
 * dialog, and click idles the main looper so the button's handlers run before assertions. The
 * update check follows login, so splashWithUpdateDialog first accepts a login result and then
 * waits for the update dialog.
 */
package com.brivador.game.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.brivador.game.api.event.BrivadorEventSplash;
import com.brivador.test.HostTestCase;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The splash's paths that the settings server decides (maintenance, update, server down). */
@RunWith(RobolectricTestRunner.class)
public class BrivadorSplashServerTest extends HostTestCase {

    /**
     * Unlike the login test's helper, this does not wait. Callers wait for whatever the path
     * should produce, such as a dialog, an error or finishing.
     */
    private static Activity startSplash() {
        return Robolectric.buildActivity(BrivadorSplashActivity.class).setup().get();
    }

    /** Starts the splash, hands it a successful login and returns it showing the update dialog. */
    private static Activity splashWithUpdateDialog() throws InterruptedException {
        Activity splash = startSplash();
        // The login screen is started for a result here, so the wait peeks at the for-result
        // queue.
        waitFor(() -> shadowOf(splash).peekNextStartedActivityForResult() != null);
        Intent login = shadowOf(splash).getNextStartedActivityForResult().intent;
        // Clearing the queue leaves only the activities started after the login, so a later
        // getNextStartedActivity sees the game or nothing.
        shadowOf(splash).clearNextStartedActivities();
        shadowOf(splash).receiveResult(login, Activity.RESULT_OK, null);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return splash;
    }

    private static void click(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // Idling runs the work the click posted, such as finishing the splash or starting the
        // game, before the caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void maintenanceShowsTheServerMessageAndStartsNoLogin() throws Exception {
        server.set("maintenance", "true");
        Activity splash = startSplash();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        assertEquals(server.get("maintenance_message"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // In maintenance the splash starts no login screen. Only the dialog's positive button
        // remains, and it finishes the splash.
        assertNull(shadowOf(splash).getNextStartedActivity());
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void maintenanceWithoutAMessageShowsTheBundledText() throws Exception {
        server.set("maintenance", "true");
        // With the server message set to null, the dialog falls back to the bundled
        // maintenance_message string.
        server.set("maintenance_message", null);
        Activity splash = startSplash();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(splash.getString(com.brivador.game.R.string.maintenance_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void newerVersionOffersAnUpdateThatIsOptionalUnlessForced() throws Exception {
        server.set("version_code", "2");
        Activity splash = splashWithUpdateDialog();
        // In the optional update dialog, the negative button skips the update and starts the game.
        click(DialogInterface.BUTTON_NEGATIVE); // "later"
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The same server now also forces the update, so on a new splash the negative button
        // finishes without starting the game.
        server.set("force_update", "true");
        Activity forced = splashWithUpdateDialog();
        click(DialogInterface.BUTTON_NEGATIVE); // "finish"
        assertNull(shadowOf(forced).getNextStartedActivity());
        assertTrue(forced.isFinishing());
    }

    @Test
    public void updateDownloadsTheFileThenRefusesAnArchiveNotSignedLikeTheApp() throws Exception {
        server.set("version_code", "2");
        Activity splash = splashWithUpdateDialog();
        // The positive button starts the download and shows a ProgressDialog while it runs.
        click(DialogInterface.BUTTON_POSITIVE);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);

        waitFor(splash::isFinishing);
        assertFalse(progress.isShowing());
        // The file name combines the game name and the offered version code (granatha + 2) and is
        // placed in the app's external files directory.
        File file = new File(splash.getExternalFilesDir(null), "granatha-2.apk");
        assertEquals(server.get("update_content"), new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        // The downloaded bytes match update_content, but because the archive is not signed like
        // the app, the splash dismisses the progress and finishes without an installer or the
        // game.
        assertNull(shadowOf(splash).getNextStartedActivity()); // no installer, no game
    }

    @Test
    public void settingsRefusedOrServerDownReportsAnErrorToTheSplashListeners() throws Exception {
        final List<Exception> errors = new ArrayList<>();
        BrivadorEventSplash.SplashEventListener listener = new BrivadorEventSplash.SplashEventListener() {
            public void onCreateSplash() {}
            public void onDestroySplash() {}
            public void onCompleteSplash(Map<String, Object> info) {}
            public void onCancelSplash(Map<String, Object> info) {}
            public void onErrorSplash(Exception e) { errors.add(e); }
        };
        BrivadorEventSplash.addEventListener(listener);
        try {
            // A consumer key the server does not accept makes the settings request fail with a
            // message ending in "invalid consumer key".
            server.set("consumer_key", "another_game_key");
            Activity refused = startSplash();
            waitFor(() -> errors.size() == 1);
            assertTrue(errors.get(0).getMessage(), errors.get(0).getMessage().endsWith("invalid consumer key"));
            assertTrue(refused.isFinishing());

            // With the server stopped, the settings request fails, giving the second error and a
            // splash that finishes without starting anything. HostTestCase.stopHost calls stop
            // again afterwards.
            server.stop();
            Activity splash = startSplash();
            waitFor(() -> errors.size() == 2);
            assertTrue(splash.isFinishing());
            assertNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            BrivadorEventSplash.removeEventListener(listener);
        }
    }
}
