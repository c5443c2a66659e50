/*
 * Manages a single WebSocket session over OkHttp: it builds the server URL list, hands it to the
 * network connection manager, and turns socket callbacks into event-bus publications. The current
 * socket field acts as the owner check, so callbacks from any socket other than the adopted one
 * are dropped. reconnectWith marks the cached URLs stale and supplies a user id for the next
 * connect call to embed.
 */
package com.appsflyer.socket;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import billing.EnvironmentChecker;
import codec.XorCodec;
import com.appsflyer.publish.ContextHolder;
import com.appsflyer.GameSdk;
import com.appsflyer.LogTools;
import com.appsflyer.ServerConfig;
import com.appsflyer.events.SDKUtils;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import app.events.EventBus;
import app.events.EventType;
import net.SocketConnection;
import protocol.ServerMessage;
import protocol.SocketRequest;
import requests.EventRequest;
import requests.HeartbeatRequest;
import util.AppInfoUtils;
import com.appsflyer.publish.PublishHelper;

public class SocketClient extends WebSocketListener {
    private static SocketClient instance;
    private SocketConnection socket;
    private String url = "";
    private boolean reconnectNeeded = false;
    private static String TAG = "";
    /**
     * Used only when the SDK has no uid; it is cleared after a successful connection.
     */
    private String pendingUid = null;

    static {
        TAG = XorCodec.decode(new byte[]{}, "");
    }

    public String getUrl() {
        return url;
    }

    public static SocketClient getInstance() {
        if (instance == null) {
            instance = new SocketClient();
        }

        return instance;
    }

    public void init() {
    }

    private String resolveUid() {
        String uid = SDKUtils.getUid();
        String pubUid = null;
        // Priority is SDK uid, then the pending uid, then the device id; a non-empty SDK uid that
        // fails parsing yields an empty string rather than falling through.
        if (!TextUtils.isEmpty(uid)) {
            pubUid = parseUid(uid);
            Log.v(TAG, XorCodec.decode(new byte[]{}, "") + pubUid);
        } else if (pendingUid != null) {
            pubUid = pendingUid;
            Log.v(
                    TAG,
                    XorCodec.decode(new byte[]{}, "") + pubUid);
        } else {
            pubUid = AppInfoUtils.getDeviceId();
            Log.v(
                    TAG,
                    XorCodec.decode(new byte[]{}, "") +
                            pubUid);
        }
        return pubUid;
    }

    private String parseUid(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return "";
        }
        if (!TextUtils.isEmpty(uid) &&
                uid.contains(XorCodec.decode(new byte[]{}, ""))) {
            // String.split treats the separator as a regular expression; only the last segment is
            // kept, and it must pass the uid validity check, otherwise the result is empty.
            String[] parts = uid.split(XorCodec.decode(new byte[]{}, ""));
            if (parts.length > 1) {
                String potentialUid = parts[parts.length - 1];
                if (AppInfoUtils.isValidUid(potentialUid)) {
                    return potentialUid;
                }
            }
        }
        return "";
    }

    /**
     * Cached per connection attempt and rebuilt only when null or when reconnectWith has flagged a
     * change.
     */
    String[] urls;

    public void connect() {
        if (reconnectNeeded) {
            urls = null;
        }
        if (urls == null) {
            urls = new String[ServerConfig.baseUrls.length];

            // Debuggable builds get one path suffix and release builds another; every base URL
            // gets the same suffix.
            String env = PublishHelper.isDebuggable(ContextHolder.getAppContext()) ?
                    XorCodec.decode(new byte[]{}, "") :
                    XorCodec.decode(new byte[]{}, "");

            for (int i = 0; i < urls.length; i++) {
                urls[i] = ServerConfig.baseUrls[i]
                        + env;
                // The uid is resolved once per URL, so with several base URLs resolveUid runs and
                // logs several times.
                if (EnvironmentChecker.getInstance().isAllowed()) {
                    urls[i] = urls[i]
                            + XorCodec.decode(new byte[]{}, "") + resolveUid();
                }
            }
        }

        WebSocket oldSocket = this.socket;
        // Clearing the field before cancelling makes callbacks from the old socket fail the
        // identity checks and be ignored.
        this.socket = null;
        if (oldSocket != null) {
            oldSocket.cancel();
        }

        net.ConnectionManager.getInstance().start(urls, new net.ConnectionManager.Listener() {
            @Override
            public void onSuccess(SocketConnection socket, Response response) {
                reconnectNeeded = false;
                pendingUid = null;
                url = socket.getUrl();
                SocketClient.this.socket = socket;
                socket.setListener(SocketClient.this);
                // The socket is adopted before onOpen is called directly, so its identity check
                // passes and SOCKET_OPEN is published.
                SocketClient.this.onOpen(socket, response);
            }

            @Override
            public void onFailure() {
                // Socket is still null from the reset above, so passing null satisfies the
                // identity check and SOCKET_CLOSED is published.
                SocketClient.this.onClosed(null, 0, "");
            }
        });
    }

    boolean send(String msg) {
        WebSocket s = socket;
        // Returns false when no socket is adopted; otherwise the result is the socket's own send
        // result.
        if (s == null) return false;
        return s.send(msg);
    }

    public boolean sendMessage(SocketRequest req) {
        // Heartbeat and event requests are sent regardless of connection state; any other request
        // needs the connection manager to report connected.
        if (!(req instanceof HeartbeatRequest)
                && !(req instanceof EventRequest)
                && !ConnectionManager.getInstance().isConnected()) {
            return false;
        }

        String json = GameSdk.getGson().toJson(req);

        return send(json);
    }

    public void onOpen(WebSocket webSocket, Response response) {
        if (socket != webSocket) return;

        LogTools.d(
                TAG,
                XorCodec.decode(new byte[]{}, "")
        );
        EventBus.getInstance().publish(EventType.SOCKET_OPEN, null);
    }

    public void onMessage(WebSocket webSocket, String text) {
        if (socket != webSocket) return;
        LogTools.d(
                TAG,
                XorCodec.decode(new byte[]{}, "")
        );

        ServerMessage msg = GameSdk.getGson().fromJson(text, ServerMessage.class);
        // The raw text is stored on the parsed message before it is published, so listeners can
        // read both forms.
        msg.rawMessage = text;
        EventBus.getInstance().publish(EventType.MESSAGE, msg);
    }

    public void onClosing(WebSocket webSocket, int code, String reason) {
        if (socket != webSocket) return;

        LogTools.d(
                TAG,
                XorCodec.decode(new byte[]{}, "")
        );
    }

    public void onClosed(WebSocket webSocket, int code, String reason) {
        // The field is cleared before SOCKET_CLOSED is published, so listeners reacting to it see
        // no adopted socket.
        if (socket != webSocket) return;
        onClosed();
        LogTools.d(
                TAG,
                XorCodec.decode(new byte[]{}, "")
        );
        EventBus.getInstance().publish(EventType.SOCKET_CLOSED, null);
    }

    private void onClosed() {
        socket = null;
    }

    public void onFailure(WebSocket webSocket, Throwable t, @Nullable Response response) {
        if (socket != webSocket) return;
        onClosed();
        LogTools.d(
                TAG,
                XorCodec.decode(new byte[]{}, "")
        );
        EventBus.getInstance().publish(EventType.SOCKET_FAILURE, null);
    }

    public void reconnectWith(String suid) {
        // Takes effect only on the next connect call, which rebuilds the URLs with the new uid.
        this.reconnectNeeded = true;
        this.pendingUid = suid;
    }
}
