/*
 * Tests the static listener registry behind BrivadorEventGold. Events fired on the shared instance
 * reach every registered listener in registration order until that listener is removed. The first
 * test checks three things: an Exception error arrives with its message, an error given as a
 * result map is not passed to gold listeners, and removing a listener stops its calls. The second
 * test checks that a listener can remove itself inside its own callback while the next listener
 * still hears the event. Registrations are static and outlive a test, so each test removes its
 * listeners in a finally block.
 */
package com.brivador.game.api.event;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class BrivadorEventGoldTest {

    /** Records each call as "name:event". */
    private static BrivadorEventGold.GoldEventListener recorder(List<String> calls, String name) {
        return new BrivadorEventGold.GoldEventListener() {
            public void onCreateGold() { calls.add(name + ":create"); }
            public void onDestroyGold() { calls.add(name + ":destroy"); }
            public void onCompleteGold() { calls.add(name + ":complete"); }
            public void onCancelGold() { calls.add(name + ":cancel"); }
            // Putting the exception message in the entry lets the assertion tell which onError
            // call reached the listeners.
            public void onErrorGold(Exception e) { calls.add(name + ":error " + e.getMessage()); }
        };
    }

    @Test
    public void listenersHearEventsInOrderUntilRemovedAndMapErrorsAreDropped() {
        List<String> calls = new ArrayList<>();
        BrivadorEventGold.GoldEventListener first = recorder(calls, "a");
        BrivadorEventGold.GoldEventListener second = recorder(calls, "b");
        BrivadorEventGold.addEventListener(first);
        BrivadorEventGold.addEventListener(second);
        try {
            BrivadorEventBase gold = BrivadorEventGold.getInstance();
            gold.onCreate();
            gold.onError(new Exception("x"));
            // The expected list has no "error y" entry, so an error given as a map with KEY_RESULT
            // is not delivered to gold listeners.
            gold.onError(Collections.<String, Object>singletonMap(BrivadorEventBase.KEY_RESULT, "y"));
            // Only the second listener stays registered, so onComplete yields just "b:complete".
            BrivadorEventGold.removeEventListener(first);
            gold.onComplete();
            assertEquals(List.of("a:create", "b:create", "a:error x", "b:error x", "b:complete"), calls);
        } finally {
            // The first listener was already removed above, so this second removal must be
            // accepted quietly or the test would fail.
            BrivadorEventGold.removeEventListener(first);
            BrivadorEventGold.removeEventListener(second);
        }
    }

    @Test
    public void aListenerMayRemoveItselfInItsCallback() {
        List<String> calls = new ArrayList<>();
        BrivadorEventGold.GoldEventListener second = recorder(calls, "b");
        BrivadorEventGold.addEventListener(new BrivadorEventGold.GoldEventListener() {
            // The listener removes itself while onCreate is being dispatched; the expected
            // "b:create" shows the following listener is neither skipped nor broken by the change.
            public void onCreateGold() { BrivadorEventGold.removeEventListener(this); }
            public void onDestroyGold() { calls.add("a:destroy"); }
            public void onCompleteGold() {}
            public void onCancelGold() {}
            public void onErrorGold(Exception e) {}
        });
        BrivadorEventGold.addEventListener(second);
        try {
            BrivadorEventGold.getInstance().onCreate();
            BrivadorEventGold.getInstance().onDestroy();
            // "a:destroy" is absent because the self-removal in onCreateGold is still in force
            // when onDestroy fires.
            assertEquals(List.of("b:create", "b:destroy"), calls);
        } finally {
            BrivadorEventGold.removeEventListener(second);
        }
    }
}
