/*
 * Sets up a local GameServer, the plug-in's config, the user and a store price, then starts two
 * games in turn, one through UnityPlayerActivity and one through a plain Activity with an
 * EventForwarder. For each, it waits for the connection or the game's first log line, sends the
 * same store-state message from the server, waits until the game's log tag holds three lines and
 * prints them. Robolectric's ShadowLog is where each game's received messages can be read.
 */
package example;

import static support.TestSupport.idleUntil;
import static support.TestSupport.logCount;

import android.app.Activity;

import com.appsflyer.ServerConfig;
import com.appsflyer.plugin.AppsFlyerPluginCore;
import com.appsflyer.plugin.unity.v1903.UnityPlayerActivity;
import com.appsflyer.socket.ConnectionManager;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import bridge.EventForwarder;
import gameserver.GameServer;
import holder.ConfigHolder;
import holder.StoreHolder;
import holder.UserHolder;
import layaair.game.browser.ConchJNI;
import model.Catalog;
import model.PluginConfig;
import model.User;
import playbilling.BillingHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// The host's part, with Robolectric as the Android host: starts a Unity game, then a LayaAir game, against the
// game-server stand-in, and prints what each game receives. Run it with: mvn -q test -Dtest=StartExample
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    /**
     * A server message of the store's type whose payload is itself JSON text, escaped once for the
     * outer JSON string and once for Java; it lists a subscription to gems with token-1.
     */
    private static final String STORE_STATE = "{\"type\":\"" + StoreHolder.MESSAGE_TYPE + "\",\"payload\":"
            + "\"{\\\"subscriptions\\\":[{\\\"id\\\":\\\"gems\\\",\\\"purchaseToken\\\":\\\"token-1\\\"}]}\"}";

    @Test
    public void run() throws Exception {
        GameServer server = new GameServer();
        ServerConfig.baseUrls = new String[]{server.start()};

        // What a game hands the plug-in before it starts it, and the store's catalog
        Catalog.Product gems = new Catalog.Product();
        gems.id = "gems";
        PluginConfig config = new PluginConfig();
        config.billingConfig.catalog = new Catalog.Products();
        // gems is listed as an in-app product; BillingHelper only answers a price for SKUs the
        // plug-in has asked for through setSkus, so the price set below shows only if the catalog
        // is passed on.
        config.billingConfig.catalog.iaps = List.of(gems);
        ConfigHolder.getInstance().setConfig(config);
        User user = new User();
        user.uid = "1001";
        UserHolder.getInstance().setUser(user);
        // The first value is returned as the price and the second as the original price.
        BillingHelper.setPrice("gems", "$0.99", "$1.99");

        System.out.println("== Unity game: UnityPlayerActivity starts the plug-in");
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // GameServer.send reaches only sessions open at that moment, so the message must wait for
        // the connection.
        idleUntil(() -> ConnectionManager.getInstance().isConnected());
        server.send(STORE_STATE);
        idleUntil(() -> logCount(UnityPlayer.TAG) >= 3);
        print(UnityPlayer.TAG);

        System.out.println("== LayaAir game: a plain activity starts the plug-in with an EventForwarder");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A plain Activity does not start the plug-in itself, so the host calls init and then the
        // lifecycle methods by hand, created before resumed.
        AppsFlyerPluginCore.getInstance().init(activity, new EventForwarder(), null);
        AppsFlyerPluginCore.getInstance().onActivityCreated(activity, null);
        AppsFlyerPluginCore.getInstance().onActivityResumed(activity);
        // The first script shows the plug-in is running before the store state is sent; three in
        // all are awaited after it.
        idleUntil(() -> logCount(ConchJNI.TAG) >= 1);
        server.send(STORE_STATE);
        idleUntil(() -> logCount(ConchJNI.TAG) >= 3);
        print(ConchJNI.TAG);
        // Shutting down closes the open sessions before the server stops.
        server.shutdown();
    }

    private static void print(String tag) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            System.out.println(tag + ": " + item.msg);
        }
    }
}
