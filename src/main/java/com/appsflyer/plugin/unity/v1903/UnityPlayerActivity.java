/*
 * Hosts a Unity player as the activity's only view and forwards lifecycle, memory, configuration,
 * focus and input events to it. Each lifecycle callback calls the superclass first, then the
 * player (when it exists), then the plugin core singleton, which is initialised with this
 * activity, a message sender and the player during onCreate. When onCreate finishes early for a
 * duplicate instance, the player stays null, and the null checks in most callbacks keep those
 * paths from touching it.
 */
package com.appsflyer.plugin.unity.v1903;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.appsflyer.plugin.AppsFlyerPluginCore;
import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;

import codec.XorCodec;
import unity.UnityMessageSender;

public class UnityPlayerActivity extends Activity implements IUnityPlayerLifecycleEvents {
    protected UnityPlayer mUnityPlayer;


    /**
     * Hook for subclasses to rewrite the command-line string read from the launch intent; the base
     * version returns it unchanged, including null.
     */
    protected String updateUnityCommandLineArguments(String cmdLine) {
        return cmdLine;
    }

    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // A second instance brought to front over an existing task just closes itself
        if(!isTaskRoot() && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            Log.e(
                    XorCodec.decode(new byte[]{}, ""),
                    XorCodec.decode(new byte[]{}, "")
            );
            finish();
        } else {
            // The rewritten arguments are written back into the same intent extra before the
            // player is constructed, so the player sees the updated value.
            String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra(XorCodec.decode(new byte[]{}, "")));
            getIntent().putExtra(XorCodec.decode(new byte[]{}, ""), cmdLine);
            mUnityPlayer = new UnityPlayer(this, this);
            setContentView(mUnityPlayer);
            mUnityPlayer.requestFocus();

            // The plugin core is initialised only after the player exists and is the content view,
            // and it receives the creation event immediately after init.
            AppsFlyerPluginCore.getInstance().init(this, new UnityMessageSender(), mUnityPlayer);
            AppsFlyerPluginCore.getInstance().onActivityCreated(this, savedInstanceState);
        }
    }

    public void onUnityPlayerUnloaded() {
        // When the player unloads, the task is sent to the background instead of finishing the
        // activity.
        moveTaskToBack(true);
    }

    public void onUnityPlayerQuitted() {
        // Quitting the player ends the whole process, not just this activity.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    protected void onNewIntent(Intent intent) {
        // Replacing the stored intent keeps later getIntent calls consistent with what the player
        // receives.
        setIntent(intent);
        if(mUnityPlayer != null) {
            mUnityPlayer.newIntent(intent);
        }
    }

    protected void onDestroy() {
        // If destroy throws, quit is tried as a fallback; every exception here is swallowed, so
        // the plugin core is notified only if super.onDestroy returns normally.
        try {
            if(mUnityPlayer != null) {
                try {
                    mUnityPlayer.destroy();
                } catch (Exception e) {
                    try {
                        mUnityPlayer.quit();
                    } catch (Exception ignored) { }
                }
            }
            super.onDestroy();

            AppsFlyerPluginCore.getInstance().onActivityDestroyed(this);

        } catch (Exception ignored) { }
    }

    protected void onPause() {
        super.onPause();
        if(mUnityPlayer != null) {
            mUnityPlayer.pause();
        }

        AppsFlyerPluginCore.getInstance().onActivityPaused(this);
    }

    protected void onStart() {
        super.onStart();

        AppsFlyerPluginCore.getInstance().onActivityStarted(this);
    }

    protected void onStop() {
        super.onStop();

        AppsFlyerPluginCore.getInstance().onActivityStopped(this);
    }

    protected void onResume() {
        super.onResume();
        if(mUnityPlayer != null) {
            mUnityPlayer.resume();
        }

        AppsFlyerPluginCore.getInstance().onActivityResumed(this);
    }

    public void onLowMemory() {
        super.onLowMemory();
        if(mUnityPlayer != null) {
            mUnityPlayer.lowMemory();
        }

    }

    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the running-critical trim level is passed to the player, as a low-memory signal;
        // other levels reach only the superclass.
        if(level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL && mUnityPlayer != null) {
            mUnityPlayer.lowMemory();
        }

    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(mUnityPlayer != null) {
            mUnityPlayer.configurationChanged(newConfig);
        }

    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(mUnityPlayer != null) {
            mUnityPlayer.windowFocusChanged(hasFocus);
        }

    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_MULTIPLE key events go straight to the player here; other key events take
        // the normal dispatch path and reach the player through onKeyDown and onKeyUp.
        return event.getAction() == KeyEvent.ACTION_MULTIPLE && mUnityPlayer != null?mUnityPlayer.injectEvent(event):super.dispatchKeyEvent(event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key, touch and generic motion handlers pass the event to the player without a null check
        // and return its result as the handled flag.
        return mUnityPlayer.injectEvent(event);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

}
