/*
 * Writes debug text to the Android log under a fixed tag, and only when the SDK settings report
 * development mode.
 */
package com.brivador.game.common;

import com.brivador.game.api.base.BrivadorSdk;
import com.brivador.game.api.exception.BrivadorSdkNotInitializedException;

public final class Log {
    public static void d(String text) {
        // If the SDK is not initialized, reading the settings throws, and the message is dropped
        // without being logged.
        try {
            if (BrivadorSdk.getSettings().isDevelopmentMode()) {
                android.util.Log.d("com.brivador.game", text);
            }
        }
        catch (BrivadorSdkNotInitializedException ignore) {
        }
    }

}
