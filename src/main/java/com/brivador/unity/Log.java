/*
 * Writes debug messages under a fixed tag only when the SDK settings report development mode.
 * Before the SDK is initialised, messages are dropped silently.
 */
package com.brivador.unity;

import com.brivador.game.api.base.BrivadorSdk;
import com.brivador.game.api.exception.BrivadorSdkNotInitializedException;

/**
 * Unityライブラリのログ出力用クラス。<br />
 * デベロップモードの場合のみログ出力を行う設定とする。
 */
final class Log {
    private static final String LOG_TAG = "com.brivador.unity";

    private Log() {
        // 何もしない
    }

    /**
     * getSettings throws when the SDK is not initialised; that case is treated as logging
     * disabled.
     */
    public static void d(String message) {
        try {
            if(BrivadorSdk.getSettings().isDevelopmentMode()) {
                android.util.Log.d(LOG_TAG, message);
            }
        } catch (BrivadorSdkNotInitializedException e) {
            // 何もしない。
        }
    }
}
