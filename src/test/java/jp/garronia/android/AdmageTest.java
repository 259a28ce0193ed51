/*
 * Two Robolectric tests. The first sends an install-referrer broadcast to this app and checks that
 * its referrer extra lands unchanged in the static BaseAdManager.refferer. The second writes an
 * app id and a server URL value into the app's manifest metadata, then checks that constructing
 * AdManager fails with IllegalStateException "Invalid GARRONIA_SERVER_URL".
 */
package jp.garronia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.galterix.android.BaseAdManager;

/** ADMAGE: the install referrer receiver and AdManager's refusal of the hidden server URL. */
@RunWith(RobolectricTestRunner.class)
public class AdmageTest {

    @Test
    public void installReferrerBroadcastIsKeptForBaseAdManager() {
        Context context = RuntimeEnvironment.getApplication();
        // Cleared first, so a value left by an earlier test cannot make the assertion pass.
        BaseAdManager.refferer = "";
        // setPackage limits delivery to this app's own receivers.
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(context.getPackageName())
                .putExtra("referrer", "_xuid=abc&_xroute=ad1");
        context.sendBroadcast(intent);
        // Robolectric delivers broadcasts on the main looper, so idling it runs the receiver
        // before the assertion.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("_xuid=abc&_xroute=ad1", BaseAdManager.refferer);
    }

    @Test
    public void adManagerRefusesServerUrlItCannotDecode() {
        Context context = RuntimeEnvironment.getApplication();
        // Writing into this mutable package info changes the metadata that the package manager
        // later hands to the constructor.
        Bundle metaData = shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData;
        metaData.putInt("GARRONIA_APP_ID", 1);
        metaData.putString("GARRONIA_SERVER_URL", "c2VydmVyLXVybA==");

        IllegalStateException e = assertThrows(IllegalStateException.class, () -> new AdManager(context));
        assertEquals("Invalid GARRONIA_SERVER_URL", e.getMessage());
    }
}
