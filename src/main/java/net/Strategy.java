/*
 * Base for connection strategies. start builds one Connection per manager URL, scores it from
 * history, adds a fresh history entry, and orders the connections from highest to lowest score.
 * Subclasses create the sockets, set selected and the weights, and call checkAllFailed on close
 * and failure events; it reports failure to the manager once every slot holds a closed or failed
 * socket.
 */
package net;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class Strategy {
    /**
     * The connection whose socket opened first; null until then.
     */
    Connection selected;
    protected Connection[] connections;
    /**
     * Set by subclasses when the first socket opens, so that success is reported only once.
     */
    protected boolean started = false;
    protected final ConnectionManager manager;

    abstract String getName();

    Strategy(ConnectionManager manager) {
        this.manager = manager;
    }

    public void start() {
        String[] urls = manager.urls;
        List<Connection> connList = new ArrayList<Connection>();
        for (String url : urls) {
            Connection connection = new Connection();
            connection.url = url;
            // The score is read before the new entry is added, and the new entry starts at weight
            // 0.
            connection.score = manager.getScore(url);
            connection.historyEntry = manager.addHistoryEntry(url);
            connList.add(connection);
        }
        // Sorts by score, highest first; Collections.sort is stable, so equal scores keep the URL
        // array order. For example, scores 0, 7 and 3 become 7, 3, 0.
        Collections.sort(connList, new Comparator<Connection>() {
            @Override
            public int compare(Connection o1, Connection o2) {
                int s = o1.score - o2.score;
                if (s > 0) {
                    return -1;
                } else if (s < 0) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        // Sized to the URL count, which matches connList, so toArray fills this array instead of
        // allocating another.
        connections = new Connection[urls.length];
        connList.toArray(connections);
    }

    protected void checkAllFailed() {
        int failedCount = 0;
        for (int i = 0; i < connections.length; i++) {
            Connection connection = connections[i];
            if (connection == null || connection.socket == null) continue;
            if (connection.socket.getState() == SocketConnection.State.CLOSED || connection.socket.getState() == SocketConnection.State.FAILED) {
                failedCount++;
            }
        }
        // Null and unstarted slots still count in connections.length, so failure is reported only
        // when each slot holds a closed or failed socket.
        if (failedCount == connections.length) {
            manager.onStrategyFailure(this);
        }
    }

    /**
     * Per-URL attempt state shared between the base class and its subclasses.
     */
    class Connection {
        // URL
        String url;
        // Historical record
        public ConnectionManager.HistoryEntry historyEntry;
        // Connection score
        public int score;
        /**
         * Null until the strategy creates the socket.
         */
        SocketConnection socket;
        // Order in which the socket opened
        public int order;
        // Position at which the connection was started
        public int index;
    }
}
