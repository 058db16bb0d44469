// Stand-in for the Unity engine's player, which is not rebuilt here: a plain view that logs the messages
// sent to the game under the tag "Unity", and what the activity hands the player under "UnityPlayer".
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    private static final String TAG = "Unity";
    private static final String PLAYER_TAG = "UnityPlayer";

    public UnityPlayer(Context context) {
        super(context);
    }

    /**
     * Only logs the call in this stub, unlike Unity, which delivers the argument to that method on
     * the named game object.
     */
    public static void UnitySendMessage(String gameObject, String method, String argument) {
        Log.i(TAG, gameObject + "." + method + "(" + argument + ")");
    }

    public Bundle getSettings() {
        return new Bundle();
    }

    public View getView() {
        return this;
    }

    public void resume() {
        Log.d(PLAYER_TAG, "resume");
    }

    public void pause() {
        Log.d(PLAYER_TAG, "pause");
    }

    public void quit() {
        Log.d(PLAYER_TAG, "quit");
    }

    public void configurationChanged(Configuration newConfig) {
        Log.d(PLAYER_TAG, "configurationChanged");
    }

    public void windowFocusChanged(boolean hasFocus) {
        Log.d(PLAYER_TAG, "windowFocusChanged " + hasFocus);
    }

    public boolean injectEvent(InputEvent event) {
        Log.d(PLAYER_TAG, "injectEvent " + event.getClass().getSimpleName());
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(PLAYER_TAG, "onKeyDown " + keyCode);
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.d(PLAYER_TAG, "onKeyUp " + keyCode);
        return true;
    }
}
