/*
 * Classifies the device's current connection as none, mobile or WiFi from ConnectivityManager's
 * active network, reported as one of three status strings. isOnline, is3g and isWifi each re-query
 * the system and compare against those strings. Their answers reflect the moment of each call and
 * are not cached.
 */
package com.brivador.lib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Class Name : NetworkUtil
 * Package Name : com.brivador.lib.util
 * <p/>
 * File Overview<br>
 * <br>
 * ネットワーク接続判定用ユーティリティクラス
 */
public final class NetworkUtil
{

    /**
     * These three strings are the only values getNetworkStatus returns, and callers compare
     * against them with equals.
     */
    private static final String NETWORK_REACHABLE_NON = "NetworkReachableNon";
    private static final String NETWORK_REACHABLE_3G = "NetworkReachable3G";
    private static final String NETWORK_REACHABLE_WIFI = "NetworkReachableWiFi";

    /**
     * ネットワーク状態取得
     *
     * @param context ApplicationContextもしくはActivityContext
     * @return ネットワーク状況<br>
     * 状況は下記の通り<br>
     * ネットワークに接続していない場合:NetworkReachableNon<br>
     * 3G,LTE通信:NetworkReachable3G<br>
     * WiFi接続している場合:NetworkReachableWiFi
     */
    public static String getNetworkStatus(Context context)
    {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // A null active network means the device has no default network at all.
        if (networkInfo == null)
        {
            return NETWORK_REACHABLE_NON;
        }

        // A network that exists but is still connecting is reported as not reachable.
        if (networkInfo.isConnected())
        {
            // TYPE_MOBILE and TYPE_WIMAX both map to the 3G value. Any other connected type, such
            // as Ethernet, falls through to NetworkReachableNon.
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE || networkInfo.getType() == ConnectivityManager.TYPE_WIMAX)
            {
                return NETWORK_REACHABLE_3G;
            }
            else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
            {
                return NETWORK_REACHABLE_WIFI;
            }
        }
        return NETWORK_REACHABLE_NON;
    }

    /**
     * WiFi接続、3G,LTE通信、未接続で判定
     *
     * @param context ApplicationContextもしくはActivityContext
     * @return true:接続 false:未接続
     */
    public static boolean isOnline(Context context)
    {
        // Online means mobile or WiFi, so a connected network of any other type counts as offline
        // here.
        return !getNetworkStatus(context).equals(NETWORK_REACHABLE_NON);
    }

    /**
     * Each call queries the connectivity service again, so calling is3g and then isWifi may see
     * different networks.
     */
    public static boolean is3g(Context context) {
        return getNetworkStatus(context).equals(NETWORK_REACHABLE_3G);
    }

    public static boolean isWifi(Context context) {
        return getNetworkStatus(context).equals(NETWORK_REACHABLE_WIFI);
    }
}
