/*
 * State is written on the main thread in the same posted task that calls the listener, so a
 * listener that reads getState sees its own event. Sends and closes skip the handler and go
 * straight to OkHttp on the caller's thread.
 */
package net;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

// A websocket that opens itself, and hands OkHttp's callbacks on to its listener on the main looper, with itself as the socket
public class SocketConnection implements WebSocket {
    public enum State { CONNECTING, OPEN, CLOSED, FAILED }

    /**
     * One OkHttpClient for all connections, so they share its dispatcher and connection pool.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final String url;
    private final WebSocket socket;
    /**
     * Volatile because it is written on the main thread and may be read from any thread. It stays
     * CONNECTING until OkHttp reports open, close or failure, and onClosing leaves it unchanged.
     */
    private volatile State state = State.CONNECTING;
    /**
     * Read inside each posted task, not when the task is posted, so after setListener even
     * callbacks already queued go to the new listener.
     */
    private volatile WebSocketListener listener;

    public SocketConnection(String url, WebSocketListener listener) {
        this.url = url;
        // Assigned before newWebSocket starts the connection, so no callback can find it unset.
        this.listener = listener;
        this.socket = client.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onOpen(@NonNull WebSocket webSocket, @NonNull Response response) {
                mainHandler.post(() -> {
                    state = State.OPEN;
                    SocketConnection.this.listener.onOpen(SocketConnection.this, response);
                });
            }

            @Override
            public void onMessage(@NonNull WebSocket webSocket, @NonNull String text) {
                // Handler posts run first in, first out, so a message posted before onClosed is
                // delivered before it.
                mainHandler.post(() -> SocketConnection.this.listener.onMessage(SocketConnection.this, text));
            }

            @Override
            public void onMessage(@NonNull WebSocket webSocket, @NonNull ByteString bytes) {
                mainHandler.post(() -> SocketConnection.this.listener.onMessage(SocketConnection.this, bytes));
            }

            @Override
            public void onClosing(@NonNull WebSocket webSocket, int code, @NonNull String reason) {
                // OkHttp leaves a close that the server starts unanswered: answer it, so that onClosed follows
                webSocket.close(1000, null);
                // The listener's onClosing runs later on the main thread, after the reply close
                // has already been sent.
                mainHandler.post(() -> SocketConnection.this.listener.onClosing(SocketConnection.this, code, reason));
            }

            @Override
            public void onClosed(@NonNull WebSocket webSocket, int code, @NonNull String reason) {
                mainHandler.post(() -> {
                    state = State.CLOSED;
                    SocketConnection.this.listener.onClosed(SocketConnection.this, code, reason);
                });
            }

            @Override
            public void onFailure(@NonNull WebSocket webSocket, @NonNull Throwable t, @Nullable Response response) {
                mainHandler.post(() -> {
                    state = State.FAILED;
                    SocketConnection.this.listener.onFailure(SocketConnection.this, t, response);
                });
            }
        });
    }

    public String getUrl() {
        return url;
    }

    public State getState() {
        return state;
    }

    public void setListener(WebSocketListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Request request() {
        return socket.request();
    }

    @Override
    public long queueSize() {
        return socket.queueSize();
    }

    /**
     * OkHttp returns false if the socket is closing or closed, or if its outgoing queue is full.
     */
    @Override
    public boolean send(@NonNull String text) {
        return socket.send(text);
    }

    @Override
    public boolean send(@NonNull ByteString bytes) {
        return socket.send(bytes);
    }

    @Override
    public boolean close(int code, @Nullable String reason) {
        return socket.close(code, reason);
    }

    @Override
    public void cancel() {
        socket.cancel();
    }
}
