package com.brivador.game.api.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.brivador.game.core.BrivadorSdkCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrivadorSdkTest {

    @Test
    public void applicationStartReadsTheConfigurationResource() {
        BrivadorSdkSetting settings = BrivadorSdk.getSettings();
        assertEquals("100001", settings.getAppId());
        assertEquals("granatha", settings.getGameName());
        assertEquals("com.unity3d.player.UnityPlayerActivity", settings.getMainClassName());
        assertFalse(settings.isDevelopmentMode());
        assertEquals("granatha_consumer_key", BrivadorSdkCore.getConsumer().getConsumerKey());
    }
}
