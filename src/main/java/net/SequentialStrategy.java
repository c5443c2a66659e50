/*
 * Starts connections in score order, adding one more URL after a growing delay, and keeps the
 * first socket to open. A Handler on the main looper schedules the work: the runnable creates the
 * socket at currentIndex and posts itself again until the last URL has started. On the first open,
 * pending starts are removed, every other socket is cancelled and its slot cleared, and the
 * winner's weight is set from its start position. History is then saved and the manager is told.
 */
package net;

import android.os.Handler;
import android.os.Looper;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

// Staggered connect, start one more URL at a time, keep the first that opens
public class SequentialStrategy extends Strategy {

    /**
     * Tied to the main looper, so scheduled starts run on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Index of the next URL to start; it stops advancing at the last URL.
     */
    private int currentIndex = 0;
    WebSocketListener listener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            // Only the first socket to open is used; later opens are ignored.
            if (started) return;
            started = true;
            // Stops further URLs from starting once one has opened.
            mHandler.removeCallbacks(mRunnable);
            for (int i = 0; i < connections.length; i++) {
                Connection connection = connections[i];
                if (connection == null || connection.socket == null) continue;
                if (connection.socket == webSocket) {
                    selected = connection;
                    // The first URL started keeps weight 0; later winners get index*3-1, so index
                    // 2 gives 5, which raises that URL's score and moves it earlier in the next
                    // run.
                    if (connection.index != 0) {
                        connection.historyEntry.setWeight(connection.index * 3 - 1);
                    }
                } else {
                    connection.socket.cancel();
                    connections[i] = null;
                }
            }
            manager.saveHistory();
            manager.onStrategySuccess(SequentialStrategy.this, (SocketConnection) webSocket, response);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            // Connections not yet started have a null socket and are skipped by the check.
            checkAllFailed();
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            checkAllFailed();
        }
    };
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Guards against an empty URL list, where connections[0] would not exist.
            if (currentIndex > connections.length - 1) return;

            Connection connection = connections[currentIndex];
            // Records the start position, which becomes the basis of the weight if this socket
            // wins.
            connection.index = currentIndex;
            connection.socket = new SocketConnection(connection.url, listener);

            // The last URL has started, so nothing more is scheduled.
            if (currentIndex >= connections.length - 1) {
                return;
            }
            // Example of the delays: URL 0 starts at once, URL 1 after 2 s, URL 2 after 3 s more,
            // and URL 3 after 4 s more.
            currentIndex++;

            // Each next attempt waits one second longer
            mHandler.postDelayed(mRunnable, (currentIndex + 1) * 1000);
        }
    };

    @Override
    String getName() {
        return codec.XorCodec.decode(new byte[]{}, "");
    }

    SequentialStrategy(ConnectionManager manager) {
        super(manager);
    }

    @Override
    public void start() {
        super.start();

        // Runs the first step on the caller's thread; later steps run on the main thread.
        mRunnable.run();
    }
}
