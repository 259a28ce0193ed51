package com.brivador.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.brivador.game.api.event.BrivadorEventGold;
import com.brivador.game.api.ui.BrivadorAboutActivity;
import com.brivador.game.api.ui.BrivadorGenericWebViewActivity;
import com.brivador.game.api.ui.BrivadorGoldActivity;
import com.brivador.game.api.ui.BrivadorPaymentActivity;
import com.brivador.game.api.ui.BrivadorSplashActivity;
import com.brivador.game.core.BrivadorCookieUtil;
import com.brivador.game.core.BrivadorSdkCore;
import com.brivador.test.HostTestCase;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Unity's calls on NativePlugin from the game activity, after login. */
@RunWith(RobolectricTestRunner.class)
public class NativePluginTest extends HostTestCase {
    /**
     * The payment page URL. Paths beneath it are ordinary page links that the payment screen lets
     * the web view load.
     */
    private static final String PAY = "https://pay.webhub.example/p";
    private Activity game;
    private NativePlugin plugin;

    @Before
    public void logIn() throws Exception {
        // The endpoints are read from the app before the plugin's social and core API JSON can
        // report them.
        BrivadorSdkCore.initializeEndpoints(RuntimeEnvironment.getApplication());
        BrivadorSdkCore.getConsumer().setTokenWithSecret("tok", "secret");
        BrivadorSdkCore.getSettings().setUserId("10001");
        BrivadorSdkCore.getSettings().setSessionId("sess1");
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Building the game activity may already send messages, so clearing the list leaves only
        // those caused by the test.
        UnityPlayer.sentMessages.clear();
        // "Brivador" is the Unity object that result messages address, checked as message[0] in
        // pay.
        plugin = new NativePlugin("Brivador");
    }

    @Test
    public void infoAsJson() {
        // Login info combines the user id from the settings with the consumer's token and secret.
        assertEquals("{\"userId\":\"10001\",\"accessToken\":{\"token\":\"tok\",\"tokenSecret\":\"secret\"}}",
                plugin.getLoginInfoAsJson());
        assertEquals("{\"appId\":\"100001\",\"gameName\":\"granatha\",\"environment\":\"release\","
                + "\"isDevelopmentMode\":false,\"canUpdate\":false,\"versionCode\":1,"
                + "\"consumerKey\":\"granatha_consumer_key\",\"consumerSecret\":\"granatha_consumer_secret\"}",
                plugin.getSdkSettingsAsJson());
        assertEquals("{\"scheme\":\"https\",\"host\":\"osapi.apihub.example\",\"endpoint\":\"/social_android/rest/\"}",
                plugin.getSocialApiInfoAsJson());
        assertEquals("{\"scheme\":\"https\",\"host\":\"mobileapi.webhub.example\",\"endpoint\":\"/\"}",
                plugin.getCoreApiInfoAsJson());
    }

    @Test
    public void pagesOpenInTheBrowserOrTheWebScreen() {
        plugin.openTop();
        // openTop and openFaq hand the URL to an outside viewer as intent data. The other pages
        // open in BrivadorGenericWebViewActivity with a title.
        assertEquals("http://www.webhub.example/home/", next().getDataString());
        plugin.openFaq();
        assertEquals("https://www.webhub.example/support/", next().getDataString());

        plugin.openGameSupport();
        webScreen("https://www.webhub.example/support/game-inquiries/", "Game support");
        plugin.openWebsiteContact();
        webScreen("https://www.webhub.example/support/general-inquiries/", "Support");
        plugin.openTermsOfUse();
        webScreen("http://www.webhub.example/terms/", "Terms of use");
    }

    @Test
    public void goldStoreFiresItsEventsUntilThePageEnds() {
        final List<String> events = new ArrayList<>();
        BrivadorEventGold.GoldEventListener listener = new BrivadorEventGold.GoldEventListener() {
            public void onCreateGold() { events.add("create"); }
            public void onDestroyGold() { events.add("destroy"); }
            public void onCompleteGold() { events.add("complete"); }
            public void onCancelGold() { events.add("cancel"); }
            public void onErrorGold(Exception e) { events.add("error"); }
        };
        BrivadorEventGold.addEventListener(listener);
        try {
            plugin.openGoldStore();
            ActivityController<BrivadorGoldActivity> gold = Robolectric.buildActivity(BrivadorGoldActivity.class, next()).setup();
            assertEquals("http://www.webhub.example/members/cart/purchase/point/", webView(gold.get()).getLastLoadedUrl());
            // Creating the gold screen fires create, and the complete URL fires complete. pageEnds
            // then destroys the screen, which fires destroy, giving the order create, complete,
            // destroy.
            pageEnds(gold, "brivador://complete?result=ok");
            assertEquals(Arrays.asList("create", "complete", "destroy"), events);
        } finally {
            BrivadorEventGold.removeEventListener(listener);
        }
    }

    @Test
    public void paymentResultsReachUnityOnce() {
        // A complete URL gives kind 1 and collects every result parameter, here "a" and "b", into
        // values.
        assertEquals("{\"subjectId\":\"s1\",\"webViewEvent\":{\"kind\":1,\"values\":[\"a\",\"b\"]}}",
                pay("s1", "brivador://complete?result=a&result=b"));
        // A cancel URL gives kind 3 with the single result as value.
        assertEquals("{\"subjectId\":\"s2\",\"webViewEvent\":{\"kind\":3,\"value\":\"c\"}}",
                pay("s2", "brivador://cancel?result=c"));
        // An error URL gives kind 2 with the result as message.
        assertEquals("{\"subjectId\":\"s3\",\"webViewEvent\":{\"kind\":2,\"message\":\"e\"}}",
                pay("s3", "brivador://error?result=e"));

        // The page's own links don't end it; tearDown drops the listener of an open payment.
        plugin.openPayment(PAY, "s4");
        ActivityController<BrivadorPaymentActivity> payment = Robolectric.buildActivity(BrivadorPaymentActivity.class, next()).setup();
        WebView view = payment.get().findViewById(com.brivador.game.R.id.brivador_webview);
        // false means the web view loads the link itself, so the payment stays open.
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, PAY + "/confirm"));
        // tearDown drops the open payment's listener. After the messages are cleared, ending the
        // page sends nothing to Unity.
        plugin.tearDown();
        UnityPlayer.sentMessages.clear();
        pageEnds(payment, "brivador://complete?result=x");
        assertTrue(UnityPlayer.sentMessages.isEmpty());
    }

    @Test
    public void aboutShowsTheVersions() {
        plugin.openAbout();
        Activity about = Robolectric.buildActivity(BrivadorAboutActivity.class, next()).setup().get();
        // The about screen reads the SDK version and the app's version name with its code in
        // parentheses.
        assertEquals("SDK version 1.1.0", text(about, com.brivador.game.R.id.brivador_about_sdk_version));
        assertEquals("App version 1.0 (1)", text(about, com.brivador.game.R.id.brivador_about_app_version));
    }

    @Test
    public void updateDialogDownloadsAndStartsTheInstaller() throws Exception {
        // Accepting the update downloads the package and finishes the game. The started intent
        // carries the package-archive MIME type and a file whose bytes match what the server sent.
        plugin.openUpdateDialog();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> game.isFinishing());
        Intent installer = next();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("stand-in update package of Granatha version 2",
                new String(Files.readAllBytes(Paths.get(installer.getData().getPath())), "UTF-8"));
    }

    @Test
    public void rebootSchedulesTheLaunchIntentAndEndsTheProcess() {
        // The current security manager is kept so the finally block can put it back.
        SecurityManager previous = System.getSecurityManager();
        // This manager permits everything except exit, which it turns into a SecurityException
        // carrying the status. reboot's System.exit can then be observed without ending the test
        // JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // reboot exits with status 0.
            assertEquals("exit 0", assertThrows(SecurityException.class, plugin::reboot).getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
        // Before exiting, reboot schedules an alarm whose PendingIntent launches
        // BrivadorSplashActivity.
        PendingIntent launch = shadowOf(alarms).getNextScheduledAlarm().operation;
        assertEquals(BrivadorSplashActivity.class.getName(), shadowOf(launch).getSavedIntent().getComponent().getClassName());
    }

    private Intent next() {
        // This consumes the game's next started intent, so successive calls return successive
        // activities.
        return shadowOf(game).getNextStartedActivity();
    }

    private void webScreen(String url, String title) {
        Intent intent = next();
        assertEquals(BrivadorGenericWebViewActivity.class.getName(), intent.getComponent().getClassName());
        AppCompatActivity screen = Robolectric.buildActivity(BrivadorGenericWebViewActivity.class, intent).setup().get();
        assertEquals(title, screen.getSupportActionBar().getTitle());
        assertEquals(url, webView(screen).getLastLoadedUrl());
        // Opening a web screen sets a SAMURAIID cookie for its URL holding the session id from
        // logIn.
        assertEquals("sess1", BrivadorCookieUtil.getCookieValue(CookieManager.getInstance().getCookie(url), "SAMURAIID"));
    }

    private String pay(String subjectId, String end) {
        UnityPlayer.sentMessages.clear();
        plugin.openPayment(PAY, subjectId);
        ActivityController<BrivadorPaymentActivity> payment = Robolectric.buildActivity(BrivadorPaymentActivity.class, next()).setup();
        assertEquals(PAY, webView(payment.get()).getLastLoadedUrl());
        pageEnds(payment, end);
        // Each ended payment sends exactly one message to Unity.
        assertEquals(1, UnityPlayer.sentMessages.size());
        String[] message = UnityPlayer.sentMessages.get(0);
        assertEquals("Brivador.OnWebViewResult", message[0] + "." + message[1]);
        // message[0] is the object and message[1] the method; message[2] is the JSON result that
        // the callers compare.
        return message[2];
    }

    private static org.robolectric.shadows.ShadowWebView webView(Activity screen) {
        return shadowOf((WebView) screen.findViewById(com.brivador.game.R.id.brivador_webview));
    }

    private static void pageEnds(ActivityController<?> controller, String url) {
        WebView view = controller.get().findViewById(com.brivador.game.R.id.brivador_webview);
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url));
        assertTrue(controller.get().isFinishing());
        // Driving the controller through pause, stop and destroy runs onDestroy, which fires the
        // screen's destroy event.
        controller.pause().stop().destroy();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
