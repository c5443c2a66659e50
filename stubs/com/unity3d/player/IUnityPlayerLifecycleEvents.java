// Stand-in for the Unity engine's player interface (the engine is not to be had here): what the activity is told of the player.
package com.unity3d.player;

public interface IUnityPlayerLifecycleEvents {
    void onUnityPlayerUnloaded();

    void onUnityPlayerQuitted();
}
