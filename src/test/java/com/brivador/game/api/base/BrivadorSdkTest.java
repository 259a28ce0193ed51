/*
 * Robolectric tests for the SDK entry point. They cover configuration loading at application
 * start, rejection of configuration XML that lacks a key, the shared HTTP client, and the
 * first-run balloon shown for the drawer menu. The missing-key cases feed inline XML through a
 * context whose resources return a pull parser over that text, so no extra resource files are
 * needed.
 */
package com.brivador.game.api.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Xml;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivador.game.api.exception.BrivadorSdkInitializationException;
import com.brivador.game.api.ui.parts.BrivadorNavigationView;
import com.brivador.game.core.BrivadorSdkCore;

import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.security.InvalidParameterException;

import org.apache.http.client.HttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class BrivadorSdkTest {

    @Test
    public void applicationStartReadsTheConfigurationResource() {
        // No setup is done here: the test relies on the SDK being initialized when Robolectric
        // creates the application, and expects the values of the configuration resource.
        BrivadorSdkSetting settings = BrivadorSdk.getSettings();
        assertEquals("100001", settings.getAppId());
        assertEquals("granatha", settings.getGameName());
        assertEquals("com.unity3d.player.UnityPlayerActivity", settings.getMainClassName());
        assertFalse(settings.isDevelopmentMode());
        assertEquals("granatha_consumer_key", BrivadorSdkCore.getConsumer().getConsumerKey());
    }

    @Test
    public void aMissingKeyFailsNamingIt() throws Exception {
        // Each case drops exactly one key from an otherwise complete set, so the error must name
        // that key.
        String rest = "<consumerKey>k</consumerKey><consumerSecret>s</consumerSecret>";
        assertMissing("gameName", "<config><appId>1</appId><mainActivity>m</mainActivity>" + rest + "</config>");
        assertMissing("mainActivity", "<config><appId>1</appId><gameName>g</gameName>" + rest + "</config>");
        assertMissing("consumerSecret",
                "<config><appId>1</appId><gameName>g</gameName><mainActivity>m</mainActivity><consumerKey>k</consumerKey></config>");
    }

    private static void assertMissing(String key, String xml) throws Exception {
        Context context = withConfiguration(xml);
        BrivadorSdkInitializationException e =
                assertThrows(BrivadorSdkInitializationException.class, () -> BrivadorSdk.initialize(context, 1));
        // The exact message, including the file name's spelling and case, is compared, so any
        // change to that text in the SDK breaks this test.
        assertEquals(key + " is not found in Brivador_asdk_configuration.xml.", e.getMessage());
    }

    /** A context whose XML resources all read the given text. */
    private static Context withConfiguration(String xml) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        // A dynamic proxy lets the plain parser pass as an XmlResourceParser. Every call is
        // forwarded to it except close, which is swallowed.
        XmlResourceParser resourceParser = (XmlResourceParser) Proxy.newProxyInstance(
                XmlResourceParser.class.getClassLoader(), new Class<?>[] {XmlResourceParser.class},
                (proxy, method, args) -> method.getName().equals("close") ? null : method.invoke(parser, args));
        Application app = RuntimeEnvironment.getApplication();
        // Resources built from the app's assets and configuration, whose getXml returns the same
        // parser for any ID; that is why initialize can be called with 1.
        Resources resources = new Resources(app.getAssets(), app.getResources().getDisplayMetrics(),
                app.getResources().getConfiguration()) {
            @Override
            public XmlResourceParser getXml(int id) {
                return resourceParser;
            }
        };
        // Only getResources is overridden, so the rest of the context is the test application.
        return new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
    }

    @Test
    public void defaultHttpClientHasTheConnectionTimeoutAndRefusesNull() {
        // Clearing the static client forces a fresh one to be built, so the check sees the default
        // 30000 ms connection timeout.
        ReflectionHelpers.setStaticField(BrivadorSdk.class, "sDefaultHttpClient", null);
        HttpClient client = BrivadorSdk.getDefaultHttpClient();
        assertEquals(30000, HttpConnectionParams.getConnectionTimeout(client.getParams()));
        // A second call must return the same instance, since the client is cached once created.
        assertSame(client, BrivadorSdk.getDefaultHttpClient());
        // Passing null to the setter must fail with InvalidParameterException.
        assertThrows(InvalidParameterException.class, () -> BrivadorSdk.setDefaultHttpClient(null));
    }

    @Test
    public void drawerMenuBalloonShowsBesideAnEndNavigationViewOnTheFirstStartOnly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout content = new FrameLayout(activity);
        // The navigation view sits at the top end of the content, and the test expects that layout
        // to give a right-side balloon.
        content.addView(new BrivadorNavigationView(activity),
                new FrameLayout.LayoutParams(100, 100, Gravity.END | Gravity.TOP));
        activity.setContentView(content);

        BrivadorSdk.initalizeBrivadorDrawerMenu(activity);
        Toast toast = ShadowToast.getLatestToast();
        // The toast is expected to carry Gravity.RIGHT, not END.
        assertEquals(Gravity.RIGHT, toast.getGravity());
        assertEquals(activity.getString(com.brivador.game.R.string.ballon_menu_right),
                ((TextView) toast.getView()).getText().toString());

        // A second call must not show another toast, so the shown count stays at one.
        BrivadorSdk.initalizeBrivadorDrawerMenu(activity);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void drawerMenuBalloonIsOnTheLeftWithoutANavigationView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BrivadorSdk.initalizeBrivadorDrawerMenu(activity);
        // With no navigation view in the content, the balloon is expected on the left.
        assertEquals(Gravity.LEFT, ShadowToast.getLatestToast().getGravity());
    }
}
