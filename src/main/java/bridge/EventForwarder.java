/*
 * Forwards plugin messages into the game's JavaScript runtime. sendMessage builds a script from
 * fixed decoded pieces around the name and data and runs it through ConchJNI, but only once the
 * plugin core reports that the game initialised.
 */
package bridge;

import android.util.Log;

import com.appsflyer.plugin.AppsFlyerPluginCore;

import codec.XorCodec;

import layaair.game.browser.ConchJNI;

public class EventForwarder extends com.appsflyer.plugin.PluginBase {
  private final String tag = XorCodec.decode(new byte[]{}, "");

  @Override
  protected boolean sendMessage(String name, String data) {
    if (AppsFlyerPluginCore.getInstance().gameInitSuccess) {
      ConchJNI.RunJS(
        XorCodec.decode(new byte[]{}, "") +
        name +
        XorCodec.decode(new byte[]{}, "") +
        data +
        XorCodec.decode(new byte[]{}, "")
      );
      return true;
    }
    // Before initialisation the message is dropped with an error log and false is returned.
    Log.e(XorCodec.decode(new byte[]{}, ""), XorCodec.decode(new byte[]{}, ""));
    return false;
  }
}
