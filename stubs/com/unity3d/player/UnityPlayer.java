// Stand-in for Unity's com.unity3d.player.UnityPlayer (the engine is not part of this project): it
// holds the current activity and records and logs each message the plug-in sends to a C# script.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    /** The game's activity; UnityPlayerActivity sets it. */
    public static Activity currentActivity;

    /** Every message sent, as {gameObject, methodName, message}, oldest first. */
    public static final List<String[]> sentMessages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        sentMessages.add(new String[] { gameObject, methodName, message });
        Log.i("Unity", gameObject + "." + methodName + "(" + message + ")");
    }
}
