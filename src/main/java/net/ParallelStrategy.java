/*
 * Opens a socket to every URL at once and reports the first one to open to the manager. As sockets
 * open, each gets an increasing rank. tryFinish runs once a socket has been selected and at most
 * one other is still connecting, or once none is connecting at all. It then turns opening ranks
 * into history weights, cancels every socket except the selected one and saves history. Close and
 * failure events also drive tryFinish and the all-failed check.
 */
package net;

import androidx.annotation.Nullable;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

// Concurrent connect, select fastest
public class ParallelStrategy extends Strategy {
    /**
     * Counter that gives each opened socket its 1-based rank.
     */
    private int sequence = 0;
    private boolean finished;
    /**
     * Number of sockets that opened, used in the weight formula.
     */
    private int openedCount;
    WebSocketListener listener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            // Matches the event to its connection by socket identity; only the first socket to
            // open becomes selected and is reported, and later ones just get a rank.
            for (int i = 0; i < connections.length; i++) {
                Connection connection = connections[i];
                if (connection == null || connection.socket == null || connection.socket != webSocket) {
                    continue;
                }
                openedCount++;
                connection.order = ++sequence;
                if (started) {
                    continue;
                }
                started = true;
                selected = connection;
                manager.onStrategySuccess(ParallelStrategy.this, (SocketConnection) webSocket, response);
            }
            tryFinish();
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            tryFinish();
            checkAllFailed();
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, @Nullable Response response) {
            tryFinish();
            checkAllFailed();
        }
    };

    @Override
    String getName() {
        return codec.XorCodec.decode(new byte[]{}, "");
    }

    ParallelStrategy(ConnectionManager manager) {
        super(manager);
    }

    // Once connecting sockets have settled: record weights, cancel unselected sockets and save history
    private void tryFinish() {
        if (finished) return;
        int connectingCount = 0;
        for (Connection conn : connections) {
            if (conn.socket.getState() == SocketConnection.State.CONNECTING) {
                connectingCount++;
            }
        }
        // && binds tighter than ||: the run finishes after a success with at most one socket still
        // connecting, or whenever nothing is connecting.
        if (started && connectingCount <= 1 || connectingCount == 0) {
            finished = true;
            for (Connection conn : connections) {
                // Unopened connections (order 0) and the one whose rank equals the URL count keep
                // weight 0. Example with 3 URLs that all open: rank 1 gets 6-1-3-1=1, rank 2 gets
                // 0 and rank 3 is skipped; if only 2 open, the weights are 2 and 1.
                if (conn.order != 0 && conn.order != this.connections.length) {
                    conn.historyEntry.setWeight(this.connections.length * 2 - conn.order - this.openedCount - 1);
                }
                // Every socket except the selected one is cancelled, including those still
                // connecting.
                if (conn != this.selected) {
                    conn.socket.cancel();
                }
            }
            manager.saveHistory();
        }
    }

    @Override
    public void start() {
        // Builds the sorted connections array before any socket exists, because the listener
        // callbacks and tryFinish iterate over it.
        super.start();

        for (Connection conn : connections) {
            // All sockets share one listener, which tells them apart by identity.
            conn.socket = new SocketConnection(conn.url, listener);
        }
    }
}
