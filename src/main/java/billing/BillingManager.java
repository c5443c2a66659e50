/*
 * Connects the Play Billing helper, the game server socket and the SDK plugin layer for in-app
 * purchases and subscriptions. A single shared instance subscribes to connection, message and sync
 * events. On connect it loads the catalog from config, gives the SKUs to BillingHelper, refreshes
 * and resends queued orders. A received purchase is either sent to the server for verification or,
 * if it is a still-active known subscription, only tracked in an expiry list, and server replies
 * drop orders from the pending map. Consumed purchase tokens and pending orders are kept in
 * Storage; pending orders are loaded on resume and written on pause.
 */
package billing;

import static crypto.StringCipher.decrypt;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.publish.ContextHolder;
import com.appsflyer.BillingIapUnconsumedItem;
import com.appsflyer.BillingItemDetails;
import com.appsflyer.BillingSubscriptionItem;
import com.appsflyer.GameSdk;
import com.appsflyer.LogTools;
import com.appsflyer.events.Events;
import com.appsflyer.plugin.PluginHub;
import com.appsflyer.socket.ConnectionManager;
import com.appsflyer.socket.SocketClient;

import app.events.EventBus;
import app.events.EventListener;
import app.events.EventType;

import holder.ConfigHolder;
import holder.StoreHolder;
import holder.UserHolder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import model.Catalog.Product;
import model.Catalog.Products;
import model.StoreState.Subscription;

import org.json.JSONException;
import org.json.JSONObject;

import playbilling.BillingHelper;
import playbilling.BillingListener;

import com.google.gson.reflect.TypeToken;

import requests.ConsumeRequest;
import requests.SendOrderRequest;
import requests.VerifyRequest;

import protocol.ServerMessage;

import storage.Storage;

public class BillingManager implements BillingListener, EventListener {
    /**
     * Created on the first getInstance call; that creation is not synchronized.
     */
    private static BillingManager instance;

    private static final String TAG = decrypt(new byte[]{}, "");
    /**
     * Catalog taken from config in loadItemDetails. It stays null until the first CONNECTED event,
     * and notifyItemDetails does nothing while it is null.
     */
    public Products itemDetails;
    /**
     * Orders sent but not yet acknowledged, keyed by the order id read from the order JSON; orders
     * without an id are never tracked. An entry leaves the map on response code 200 or -1, when it
     * is resent, or when the map is saved on pause.
     */
    private Map<String, SendOrderRequest> pendingOrders = new HashMap<>();
    /**
     * Subscriptions known to be unexpired, in order of their last touch; pruneExpired removes
     * those whose expiry has passed.
     */
    private final List<Subscription> expiringSubscriptions = new LinkedList<>();

    public static BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }

    public void init() {

    }

    /**
     * A token already in the persisted cache is skipped. A token is cached only when sendMessage
     * returns true, so a failed send is tried again on the next call with the same token.
     */
    public void consumeBillingIapPurchase(String purchaseToken) {
        HashSet<String> cache = loadConsumedPurchases();

        if (cache.contains(purchaseToken)) {
            return;
        }

        ConsumeRequest request = new ConsumeRequest();
        request.data.purchaseToken= purchaseToken;

        if (SocketClient.getInstance().sendMessage(request)) {
            cache.add(purchaseToken);
            saveConsumedPurchases(cache);
        }
    }

    /**
     * Any read or parse failure, or a null result, gives an empty set, so a missing file counts as
     * nothing consumed.
     */
    private HashSet<String> loadConsumedPurchases() {
        try {
            String json = Storage.read(ContextHolder.getAppContext(), decrypt(new byte[]{}, ""), true);
            HashSet<String> retVal =
                    GameSdk.getGson().fromJson(json, new TypeToken<Set<String>>() {
                    }.getType());
            return retVal == null ? new HashSet<>() : retVal;
        } catch (Exception ignored) {
            return new HashSet<>();
        }
    }

    /**
     * Returns false on any exception; neither caller checks the result.
     */
    private boolean saveConsumedPurchases(HashSet<String> consumedCache) {
        try {
            Storage.write(ContextHolder.getAppContext(), decrypt(new byte[]{}, ""), GameSdk.getGson().toJson(consumedCache), true);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * The three event types subscribed here are the ones onEvent dispatches, so this must run
     * before connection, message or sync events are expected.
     */
    public void register(Activity activity) {
        BillingHelper.attach(activity, this);
        EventBus.getInstance().subscribe(this, EventType.MESSAGE);
        EventBus.getInstance().subscribe(this, EventType.CONNECTION_STATE);
        EventBus.getInstance().subscribe(this, EventType.SYNC);
    }

    private void touchSubscription(Subscription subscription) {
        // Expiry is in seconds and is scaled to milliseconds for comparison with now(); for
        // example, 1700000000 becomes 1700000000000.
        long expireTime = subscription.expireSeconds * 1000L;
        if (expireTime >= TimeProvider.getInstance().now()) {
            // Removing before adding moves an existing entry to the end and keeps the list free of
            // duplicates. An expired subscription is only logged, not added.
            expiringSubscriptions.remove(subscription);
            expiringSubscriptions.add(subscription);
            LogTools.d(TAG, decrypt(new byte[]{}, "") + subscription.id);
        } else {
            LogTools.d(TAG, decrypt(new byte[]{}, "") + subscription.id);
        }
    }

    @Override
    public void onPurchaseReceived(String json) {
        try {
            JSONObject receipt = new JSONObject(json);
            // getString throws JSONException when the field is absent; the catch below then ends
            // the call without reporting anything.
            String productId = receipt.getString(decrypt(new byte[]{73,69,12,80,20,82,77,126,7}, ""));

            // Reports the receipt for verification when there are no stored subscriptions, when
            // none matches the product, or when the match has expired. Only an unexpired match is
            // tracked without a report; for example, expireSeconds 100 gives 100000 ms, and with
            // now() at 200000 it is reported.
            List<Subscription> subscriptions = StoreHolder.getInstance().storeState.subscriptions;
            if (subscriptions == null || subscriptions.size() == 0) {
                reportOrder(receipt);
            } else {
                Subscription purchaseItem = findSubscription(productId);
                if (purchaseItem == null) {
                    reportOrder(receipt);
                } else {
                    long expireTime = purchaseItem.expireSeconds * 1000L;
                    if (expireTime < TimeProvider.getInstance().now()) {
                        reportOrder(receipt);
                    } else {
                        touchSubscription(purchaseItem);
                    }
                }
            }
            LogTools.d(TAG, decrypt(new byte[]{}, "") + (subscriptions == null || subscriptions.size() == 0) );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessage(String orderJson, String signature) {

        Log.v(TAG, decrypt(new byte[]{}, ""));

        sendOrder(orderJson, signature);
    }

    @Override
    public void onBillingInit(int code) {

    }

    @Override
    public void notifyItemDetails() {
        // The IAP and subscription lists are built separately. A product with no price from
        // BillingHelper is skipped, so a list can be shorter than the catalog. Each plugin
        // callback fires only when its catalog list is non-null, even if the result is empty.
        if (itemDetails == null) {
            return;
        }

        if (itemDetails.iaps != null) {
            List<BillingItemDetails> result = new LinkedList<>();
            for (Product product : itemDetails.iaps) {
                String price = BillingHelper.getPrice(product.id);
                if (TextUtils.isEmpty(price)) {
                    continue;
                }
                BillingItemDetails data = new BillingItemDetails();
                data.id = product.id;
                data.price = price;
                data.originalPrice = BillingHelper.getOriginalPrice(product.id);
                data.type = decrypt(new byte[]{}, "");
                result.add(data);
            }
            PluginHub.getInstance().onBillingIapItemDetails(result);
        }

        if (itemDetails.subscriptions != null) {
            List<BillingItemDetails> result = new LinkedList<>();
            for (Product product : itemDetails.subscriptions) {
                String price = BillingHelper.getPrice(product.id);
                if (TextUtils.isEmpty(price)) {
                    continue;
                }
                BillingItemDetails data = new BillingItemDetails();
                data.id = product.id;
                data.price = price;
                data.originalPrice = BillingHelper.getOriginalPrice(product.id);
                data.type = decrypt(new byte[]{}, "");
                result.add(data);
            }
            PluginHub.getInstance().onBillingSubscribeItemDetails(result);
        }
    }

    /**
     * Only CONNECTED is acted on; every other state is ignored.
     */
    private void onSocketEvent(ConnectionManager.ConnectionState event) {
        switch (event) {
            case CONNECTED:
                loadItemDetails();
                break;
        }
    }

    private void loadItemDetails() {
        // The catalog is replaced on every connect. A SKU array stays null when its catalog list
        // is absent, and refresh and resend run even when the whole catalog is null.
        itemDetails = ConfigHolder.getInstance().getConfig().billingConfig.catalog;

        if (itemDetails != null) {
            String[] subscribeSkus = null;
            String[] iapSkus = null;

            if (itemDetails.subscriptions != null) {
                subscribeSkus = new String[itemDetails.subscriptions.size()];
                for (int i = 0; i < itemDetails.subscriptions.size(); i++) {
                    subscribeSkus[i] = itemDetails.subscriptions.get(i).id;
                }
            }
            if (itemDetails.iaps != null) {
                iapSkus = new String[itemDetails.iaps.size()];
                for (int i = 0; i < itemDetails.iaps.size(); i++) {
                    iapSkus[i] = itemDetails.iaps.get(i).id;
                }
            }
            BillingHelper.setUserId(UserHolder.getInstance().getUser().uid);
            BillingHelper.setSkus(iapSkus, subscribeSkus);
        }

        BillingHelper.refresh();
        // Resending after each connect lets orders queued while offline, or loaded from storage on
        // resume, reach the server.
        resendPendingOrders();
    }

    /**
     * Copies four receipt fields, using an empty string for any that is absent. The second event
     * is logged only if sendMessage accepted the request.
     */
    private void reportOrder(JSONObject receipt) {
        Events.logUserEvent(decrypt(new byte[]{}, ""), 1, true);
        VerifyRequest request = new VerifyRequest();
        request.data.orderId= receipt.optString(decrypt(new byte[]{}, ""), "");
        request.data.packageName= receipt.optString(decrypt(new byte[]{}, ""), "");
        request.data.receipt= receipt.optString(decrypt(new byte[]{}, ""), "");
        request.data.dataSignature= receipt.optString(decrypt(new byte[]{}, ""), "");
        boolean result = SocketClient.getInstance().sendMessage(request);

        if (result) {
            Events.logUserEvent(decrypt(new byte[]{}, ""), 1, true);
        }

    }
    private void sendOrder(String orderJson, String signature) {
        Log.v(TAG, decrypt(new byte[]{}, ""));

        Events.logUserEvent(decrypt(new byte[]{}, ""), 1, true);
        SendOrderRequest request = new SendOrderRequest();
        request.data.orderJson = orderJson;
        request.data.signature = signature;
        request.data.packageName = ContextHolder.getAppContext().getPackageName();

        // The request is recorded before sending, so it stays queued if the send fails. An order
        // with the same id replaces the earlier entry. Unparseable order JSON is still sent but is
        // not tracked.
        try {
            JSONObject order = new JSONObject(request.data.orderJson);
            String orderId = order.optString(decrypt(new byte[]{}, ""), "");
            if (!TextUtils.isEmpty(orderId)) {
                pendingOrders.put(orderId, request);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (SocketClient.getInstance().sendMessage(request)) {
            Events.logUserEvent(decrypt(new byte[]{}, ""), 1, true);
        }
    }

    /**
     * A linear search by id with TextUtils.equals, which also treats two nulls as equal. It
     * returns null for a null or empty list or when nothing matches.
     */
    Subscription findSubscription(String productId) {
        List<Subscription> list = StoreHolder.getInstance().storeState.subscriptions;
        if (list == null || list.size() == 0) {
            return null;
        }

        for (Subscription p : list) {
            if (TextUtils.equals(p.id, productId)) {
                return p;
            }
        }

        return null;
    }

    @Override
    public void onEvent(EventType eventType, Object data) {
        // The data object is cast to the type expected for each event, so a payload of another
        // type throws ClassCastException.
        switch (eventType) {
            case CONNECTION_STATE:
                onSocketEvent((ConnectionManager.ConnectionState) data);
                break;
            case MESSAGE:
                handleMessage((ServerMessage) data);
                break;
            case SYNC:
                syncPurchases();
                break;
            default:
                break;
        }
    }
    /**
     * A null list produces no plugin callbacks at all. An empty list still sends both callbacks
     * with empty lists and empties the cache.
     */
    private void syncPurchases() {
        List<Subscription> list = StoreHolder.getInstance().storeState.subscriptions;
        if (list == null) {
            return;
        }

        List<BillingSubscriptionItem> subscribeItems = new LinkedList<>();
        List<BillingIapUnconsumedItem> unconsumedItems = new LinkedList<>();
        HashSet<String> cache = loadConsumedPurchases();
        Set<String> validConsumedPurchases = new HashSet<>();

        for (Subscription p : list) {
            // Items BillingHelper reports as subscribed go to the subscription list and expiry
            // tracking. Other items count as one-time purchases and are reported unconsumed unless
            // their token is cached. For example, with cache {a,b} and non-subscribed tokens
            // {a,c}, c is reported and b is dropped.
            if (BillingHelper.isSubscribed(p.id)) {
                BillingSubscriptionItem item = new BillingSubscriptionItem();
                item.id= p.id;
                item.expireTime= p.expireSeconds * 1000L;
                subscribeItems.add(item);
                touchSubscription(p);
            }
            else {
                // Only non-subscribed tokens go into this set, so a cached token belonging to a
                // subscribed item is also pruned below.
                validConsumedPurchases.add(p.purchaseToken);
                if (!cache.contains(p.purchaseToken)) {
                    BillingIapUnconsumedItem item = new BillingIapUnconsumedItem();
                    item.id= p.id;
                    item.orderId= p.purchaseToken;
                    unconsumedItems.add(item);
                }
            }
        }

        // drop cached tokens that no longer belong to any known purchase
        for (Iterator<String> i = cache.iterator();i.hasNext();) {
            if (!validConsumedPurchases.contains(i.next())) {
                i.remove();
            }
        }
        saveConsumedPurchases(cache);
        Log.v(TAG, decrypt(new byte[]{}, ""));
        PluginHub.getInstance().onBillingIapUnconsumedItemUpdated(unconsumedItems);
        PluginHub.getInstance().onBillingSubscribeUpdated(subscribeItems);
    }

    private void handleMessage(ServerMessage message) {
        String type = message.type;
        // The type is compared against four decrypted constants in turn; unmatched types are
        // ignored.
        if (type.equals(decrypt(new byte[]{}, ""))) {
            handleSuccess(message);
        } else if (type.equals(decrypt(new byte[]{}, ""))) {
            handleVerified(message);
        } else if (type.equals(decrypt(new byte[]{}, ""))) {
            pruneExpired(message.payload);
        } else if (type.equals(decrypt(new byte[]{}, ""))) {
            handleResponseCode(message);
        }
    }

    private void handleSuccess(ServerMessage message) {
        try {
            if (new JSONObject(message.payload).has(decrypt(new byte[]{}, ""))) {
                return;
            }
        } catch (JSONException ignored) {

        }
    }

    /**
     * Logs an event only when the nested object's checked integer field equals 0. A malformed
     * payload or a missing key ends the method silently.
     */
    private void handleVerified(ServerMessage message) {
        try {
            JSONObject jsonMessage = new JSONObject(message.payload);
            if (jsonMessage.has(decrypt(new byte[]{}, ""))) {
                JSONObject obj = jsonMessage.getJSONObject(decrypt(new byte[]{}, ""));
                if (obj.has(decrypt(new byte[]{}, ""))) {
                    if (obj.getInt(decrypt(new byte[]{}, "")) == 0) {
                        Events.logUserEvent(decrypt(new byte[]{}, ""), 1, true);
                    }
                }
            }
        } catch (JSONException ignored) {

        }

    }

    private void handleResponseCode(ServerMessage message) {
        try {
            JSONObject jsonMessage = new JSONObject(message.payload);
            if (jsonMessage.has(decrypt(new byte[]{}, ""))) {
                JSONObject obj = jsonMessage.getJSONObject(decrypt(new byte[]{}, ""));
                if (obj.has(decrypt(new byte[]{}, ""))) {
                    int code = obj.getInt(decrypt(new byte[]{}, ""));
                    // Codes 200 and -1 both end tracking for the order id in the nested object,
                    // but only 200 logs the event. Any other code is just logged, and the order
                    // stays pending for the next resend; for example, 500 keeps it queued.
                    if (code == HttpsURLConnection.HTTP_OK) {
                        Events.logUserEvent(decrypt(new byte[]{}, ""), 1, true);
                        String orderId = obj.optString(decrypt(new byte[]{}, ""), "");
                        if (!TextUtils.isEmpty(orderId)) {
                            Log.v(TAG, decrypt(new byte[]{}, "") + code);
                            pendingOrders.remove(orderId);
                        }

                    } else if (code == -1) {
                        String orderId = obj.optString(decrypt(new byte[]{}, ""), "");
                        if (!TextUtils.isEmpty(orderId)) {
                            Log.v(TAG, decrypt(new byte[]{}, "") + code);
                            pendingOrders.remove(orderId);
                        }
                    } else {
                        Log.v(TAG, decrypt(new byte[]{}, "") + code);
                    }
                }
            }
        } catch (JSONException ignored) {

        }
    }

    private void resendPendingOrders() {
        if (pendingOrders == null || pendingOrders.isEmpty()) {
            return;
        }

        // Iterates over a copy, so removing from the live map and sendOrder's re-insertion do not
        // disturb the loop. Each order is removed and then re-added by sendOrder under the id
        // parsed from its JSON, and it.remove touches only the copy.
        Iterator<Map.Entry<String, SendOrderRequest>> it = new HashMap<>(pendingOrders).entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, SendOrderRequest> entry = it.next();
            pendingOrders.remove(entry.getKey());
            SendOrderRequest request = entry.getValue();
            Log.v(TAG, decrypt(new byte[]{}, ""));
            sendOrder(request.data.orderJson, request.data.signature);
            it.remove();
        }
    }

    /**
     * Merges the stored map into the current one, with stored entries overriding equal keys. Empty
     * data or any failure leaves the map unchanged. The stored file is not cleared here.
     */
    private void loadPendingOrders() {
        Context context = ContextHolder.getAppContext();
        try {
            String data = Storage.read(context, decrypt(new byte[]{}, ""), true);
            if (TextUtils.isEmpty(data)) {
                return;
            }

            HashMap<String, SendOrderRequest> retVal = GameSdk.getGson().fromJson(
                    data,
                    new TypeToken<HashMap<String, SendOrderRequest>>() {
                    }.getType());

            if (retVal == null || retVal.isEmpty()) {
                return;
            }

            pendingOrders.putAll(retVal);
        }
        catch (Exception ignored) {

        }
    }

    /**
     * The map is cleared only after a successful write, so orders pending at pause exist only in
     * storage until the next onResume loads them. An empty map serializes as {} and is still
     * written, which replaces earlier stored orders.
     */
    private void savePendingOrders() {
        Context context = ContextHolder.getAppContext();
        try {
            if (pendingOrders == null) {
                return;
            }
            String data = GameSdk.getGson().toJson(pendingOrders);
            if (TextUtils.isEmpty(data)) {
                return;
            }

            Storage.write(context, decrypt(new byte[]{}, ""), data, true);
            pendingOrders.clear();
        }
        catch (Exception ignored) {

        }
    }

    /**
     * A parseable payload that contains the checked key skips pruning, while an unparseable
     * payload still goes on to prune.
     */
    private void pruneExpired(String payload) {
        try {
            JSONObject jsonMessage = new JSONObject(payload);
            if (jsonMessage.has(decrypt(new byte[]{}, ""))) {
                return;
            }
        } catch (JSONException ignored) {

        }

        boolean shouldUpdate = false;
        Iterator<Subscription> it = expiringSubscriptions.iterator();
        while (it.hasNext()) {
            Subscription subscription = it.next();
            // Removes entries whose expiry in milliseconds is before now(); BillingHelper.refresh
            // runs only if at least one entry was removed.
            if (subscription.expireSeconds * 1000L < TimeProvider.getInstance().now()) {
                it.remove();
                shouldUpdate = true;
            }
        }

        if (shouldUpdate) {
            BillingHelper.refresh();
        }
    }

    public boolean isBillingInitSuccess() {
        return BillingHelper.isBillingInitSuccess();
    }

    /**
     * Paired with onPause: orders saved and cleared on pause are merged back here before the next
     * connect resends them.
     */
    public void onResume(Activity activity) {
        loadPendingOrders();
    }

    public void onPause(Activity activity) {
        savePendingOrders();
    }
}
