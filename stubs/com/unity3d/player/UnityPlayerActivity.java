// Stand-in for the Unity game's main activity (configuration key mainActivity): it only makes itself
// UnityPlayer.currentActivity, as Unity's own activity does, so the plug-in can open its screens.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
