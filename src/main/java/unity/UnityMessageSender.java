/*
 * Forwards plugin messages to a fixed Unity game object, but refuses with an error log and false
 * until the plugin core reports that the game initialized successfully.
 */
package unity;

import android.util.Log;

import com.appsflyer.plugin.AppsFlyerPluginCore;
import com.appsflyer.plugin.PluginBase;
import com.unity3d.player.UnityPlayer;

public class UnityMessageSender extends PluginBase {
    /**
     * Name of the target object, decoded once for each instance.
     */
    private final String gameObjectName = codec.XorCodec.decode(new byte[]{}, "");

    @Override
    protected boolean sendMessage(String methodName, String message) {
        if (!AppsFlyerPluginCore.getInstance().gameInitSuccess) {
            Log.e(codec.XorCodec.decode(new byte[]{}, ""), codec.XorCodec.decode(new byte[]{}, ""));
            return false;
        }
        // Calls methodName on that object with message as its argument; true means the message was
        // handed to Unity.
        UnityPlayer.UnitySendMessage(this.gameObjectName, methodName, message);
        return true;
    }
}
