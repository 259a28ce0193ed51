/*
 * Application subclass that keeps the application context in a static field and initializes the
 * SDK from an XML configuration resource when the process starts.
 */
package com.brivador.unity;

import android.app.Application;
import android.content.Context;

import com.brivador.game.api.base.BrivadorSdk;

/**
 * ゲームアプリの Application クラス。
 * 起動時に設定ファイル (brivador_asdk_configuration.xml) から SDK を初期化する。
 */
public class BrivadorApplication extends Application
{
    private static Context sContext;

    /**
     * アプリケーションコンテキストを取得する
     *
     * @return アプリケーションコンテキスト
     */
    public static Context getContext()
    {
        return sContext;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Set before SDK initialization, so getContext is non-null for code that runs during or
        // after it.
        sContext = getApplicationContext();
        BrivadorSdk.initialize(this, R.xml.brivador_asdk_configuration);
    }
}
