/*
 * Sets the active network through the ConnectivityManager shadow and checks how NetworkUtil
 * classifies it: wifi versus mobile, and online only when the active network is connected.
 */
package com.brivador.lib.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {

    @Test
    public void statusFollowsTheActiveNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        shadowOf(manager).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED));
        // On a connected Wi-Fi network, isWifi is true and is3g is false.
        assertTrue(NetworkUtil.isWifi(context));
        assertFalse(NetworkUtil.is3g(context));

        shadowOf(manager).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED));
        // A connected TYPE_MOBILE network counts as 3g and as online.
        assertTrue(NetworkUtil.is3g(context));
        assertTrue(NetworkUtil.isOnline(context));

        shadowOf(manager).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED));
        // A Wi-Fi network in the DISCONNECTED state is not online.
        assertFalse(NetworkUtil.isOnline(context));

        shadowOf(manager).setActiveNetworkInfo(null);
        // With no active network at all, isOnline returns false.
        assertFalse(NetworkUtil.isOnline(context));
    }

    private static NetworkInfo network(int type, NetworkInfo.State state) {
        // Arguments: no detailed state, the given type, subtype 0, available, and the given state.
        return ShadowNetworkInfo.newInstance(null, type, 0, true, state);
    }
}
