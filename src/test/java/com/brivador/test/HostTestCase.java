package com.brivador.test;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brivador.game.api.base.BrivadorSdk;
import com.brivador.stub.CryptoProviderStub;
import com.brivador.stub.GameServerStub;
import com.brivador.stub.LocalRouting;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

/**
 * The host's part for tests under Robolectric: the "Crypto" provider, the game-server stand-in, and
 * the SDK's HttpClient routed to it.
 */
public abstract class HostTestCase {
    protected GameServerStub server;

    @Before
    public void startHost() throws Exception {
        // The provider is installed before every test, since a test may remove it.
        CryptoProviderStub.install();
        server = new GameServerStub();
        // start() gives where the server listens, and the SDK's HttpClient is routed there.
        BrivadorSdk.setDefaultHttpClient(LocalRouting.newHttpClient(server.start()));
    }

    @After
    public void stopHost() {
        server.stop();
    }

    /** Runs the main looper (background threads post to it) until the condition holds, for 10 s at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Background threads post to the main looper, so it is idled on every poll. Polls run
            // every 20 ms for up to 10000 ms, after which an AssertionError is thrown.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
