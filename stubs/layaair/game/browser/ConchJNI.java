// Stand-in for the LayaAir engine's native bridge (the engine is not to be had here): shows in the log each script it is given.
package layaair.game.browser;

import android.util.Log;

public class ConchJNI {
    public static final String TAG = "ConchJNI";

    /**
     * Only logs the script, which LayaAir would run.
     */
    public static void RunJS(String script) {
        Log.i(TAG, script);
    }
}
