/*
 * Robolectric tests of starting the plug-in through each bridge. Building UnityPlayerActivity
 * starts the plug-in and delivers store updates. EventForwarder delivers a message once init has
 * run.
 */
package com.appsflyer.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static support.TestSupport.idleUntil;
import static support.TestSupport.lastLog;
import static support.TestSupport.logCount;

import android.app.Activity;

import com.appsflyer.ServerConfig;
import com.appsflyer.plugin.unity.v1903.UnityPlayerActivity;
import com.appsflyer.socket.ConnectionManager;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import billing.BillingManager;
import bridge.EventForwarder;
import gameserver.GameServer;
import holder.StoreHolder;
import layaair.game.browser.ConchJNI;
import storage.Storage;
import support.TestSupport;
import unity.UnityMessageSender;

@RunWith(RobolectricTestRunner.class)
public class PluginStartTest {
    private final GameServer server = new GameServer();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        // Each test connects to its own freshly started server.
        ServerConfig.baseUrls = new String[]{server.start()};
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void unityActivityStartsThePluginAndTheGameGetsTheStoreState() throws Exception {
        PluginBase sender = new UnityMessageSender();
        // Before anything has started, the bridge reports that the message was not delivered.
        assertFalse(sender.sendMessage("m", "{}"));

        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // Creating the activity alone ran the plug-in's one-time setup.
        assertTrue(AppsFlyerPluginCore.getInstance().gameInitSuccess);
        idleUntil(() -> ConnectionManager.getInstance().isConnected() && server.openSessions() == 1);

        server.send("{\"type\":\"" + StoreHolder.MESSAGE_TYPE + "\",\"payload\":\"{\\\"subscriptions\\\":[{\\\"id\\\":\\\"gem\\\",\\\"purchaseToken\\\":\\\"t1\\\"}]}\"}");
        // Waits for at least two messages logged under UnityPlayer's tag; the last must be the
        // subscription update with an empty list.
        idleUntil(() -> logCount(UnityPlayer.TAG) >= 2);
        assertTrue(lastLog(UnityPlayer.TAG).contains("onBillingSubscribeUpdated([])"));

        // A pending order followed by a pause of the activity must end up in Storage.
        BillingManager.getInstance().onMessage("{\"\":\"order-1\"}", "sig");
        controller.pause();
        assertTrue(Storage.read(controller.get(), "", true).contains("order-1"));
    }

    @Test
    public void layaAirBridgeRunsTheGameScriptOnceInitHasFinished() throws Exception {
        PluginBase forwarder = new EventForwarder();
        // The same check for the forwarder: false before init.
        assertFalse(forwarder.sendMessage("m", "{}"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppsFlyerPluginCore.getInstance().init(activity, forwarder, null);
        PluginHub.getInstance().onLoginStateChanged(false);
        // Exactly one forwarded message is logged under ConchJNI's tag, and it is the sign-in
        // change.
        assertEquals(1, logCount(ConchJNI.TAG));
        assertTrue(lastLog(ConchJNI.TAG).contains("onLoginStateChanged"));
    }
}
