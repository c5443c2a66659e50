/*
 * Robolectric tests of billing through the whole plug-in. Each test starts a local GameServer,
 * points the socket URLs at it, and starts the plug-in with a recording game bridge. It then
 * checks what the game and the server receive.
 */
package billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static support.TestSupport.idleUntil;

import android.app.Activity;

import com.appsflyer.ServerConfig;
import com.appsflyer.plugin.AppsFlyerPluginCore;
import com.appsflyer.socket.ConnectionManager;

import java.util.List;
import java.util.stream.Collectors;

import gameserver.GameServer;
import holder.ConfigHolder;
import holder.StoreHolder;
import model.Catalog;
import model.PluginConfig;
import playbilling.BillingHelper;
import storage.Storage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    private final GameServer server = new GameServer();
    private final TestSupport.Game game = new TestSupport.Game();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Singletons outlive a test, so they are reset before each test starts the plug-in.
        TestSupport.resetSingletons();
        ServerConfig.baseUrls = new String[]{server.start()};
        PluginConfig config = new PluginConfig();
        config.billingConfig.catalog = new Catalog.Products();
        // There are two catalog products, but BillingHelper gets a price for gem alone.
        config.billingConfig.catalog.iaps = List.of(product("gem"), product("coin"));
        ConfigHolder.getInstance().setConfig(config);
        BillingHelper.setPrice("gem", "$1", "$2");

        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppsFlyerPluginCore.getInstance().init(activity, game, null);
        AppsFlyerPluginCore.getInstance().onActivityCreated(activity, null);
        // Tests begin only once the session is CONNECTED and the server counts exactly one open
        // session.
        idleUntil(() -> ConnectionManager.getInstance().isConnected() && server.openSessions() == 1);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static Catalog.Product product(String id) {
        Catalog.Product product = new Catalog.Product();
        product.id = id;
        return product;
    }

    private List<String> received(String type) {
        // Gson writes type after data, so a message's type ends its JSON text, and only full type
        // matches count.
        return server.received.stream().filter(m -> m.endsWith("\"type\":\"" + type + "\"}")).collect(Collectors.toList());
    }

    @Test
    public void theGameGetsTheItemsTheStoreHasAPriceFor() {
        // coin has no price, so only gem reaches the game, with its price, its original price and
        // an empty type.
        assertEquals("[{\"id\":\"gem\",\"price\":\"$1\",\"originalPrice\":\"$2\",\"type\":\"\"}]",
                game.messages.get("onBillingIapItemDetails"));
    }

    @Test
    public void anOrderStaysPendingAcrossPauseAndIsSentAgainOnTheNextConnection() throws Exception {
        // A purchase arrives, and its order should reach the server once, with the signature and
        // the package name.
        BillingManager.getInstance().onMessage("{\"\":\"order-1\"}", "sig");
        idleUntil(() -> received("order").size() == 1);
        assertTrue(received("order").get(0).contains("\"signature\":\"sig\",\"packageName\":\"com.game.plugin\""));

        AppsFlyerPluginCore.getInstance().onActivityPaused(activity);
        // Pausing must leave the order in Storage.
        assertTrue(Storage.read(activity, "", true).contains("order-1"));
        AppsFlyerPluginCore.getInstance().onActivityResumed(activity);
        // After resume, the same order text reaches the server a second time.
        idleUntil(() -> received("order").size() == 2);
        assertEquals(received("order").get(0), received("order").get(1));
    }

    @Test
    public void aTokenIsConsumedOnceAndNotListedAsUnconsumed() throws Exception {
        BillingManager.getInstance().consumeBillingIapPurchase("t1");
        // The repeated token must yield a single consume message, as checked below.
        BillingManager.getInstance().consumeBillingIapPurchase("t1");
        BillingHelper.setSubscribed("vip", true);
        // The server pushes a storeState with three entries: gem with t1, gem with t2, and vip
        // expiring at 5 seconds.
        server.send("{\"type\":\"" + StoreHolder.MESSAGE_TYPE + "\",\"payload\":\"{\\\"subscriptions\\\":["
                + "{\\\"id\\\":\\\"gem\\\",\\\"purchaseToken\\\":\\\"t1\\\"},{\\\"id\\\":\\\"gem\\\",\\\"purchaseToken\\\":\\\"t2\\\"},"
                + "{\\\"id\\\":\\\"vip\\\",\\\"expireSeconds\\\":5,\\\"purchaseToken\\\":\\\"t3\\\"}]}\"}");
        // Waiting for onBillingSubscribeUpdated shows that the pushed store state has been
        // handled.
        idleUntil(() -> game.messages.containsKey("onBillingSubscribeUpdated"));
        assertEquals(1, received("consume").size());
        // t1 was consumed, so only t2 is listed as unconsumed, with its token sent as orderId.
        assertEquals("[{\"id\":\"gem\",\"orderId\":\"t2\"}]", game.messages.get("onBillingIapUnconsumedItemUpdated"));
        // expireSeconds 5 becomes expireTime 5 × 1000 = 5000 milliseconds.
        assertEquals("[{\"id\":\"vip\",\"expireTime\":5000}]", game.messages.get("onBillingSubscribeUpdated"));
        // Undoes the subscription set above.
        BillingHelper.setSubscribed("vip", false);
    }
}
