/*
 * Chooses which of several WebSocket URLs to use by handing the list to a strategy and relaying
 * that strategy's result to a listener. A lazily created singleton loads per-URL weight history as
 * JSON from storage when it is constructed. Each strategy run adds one entry per URL through
 * addHistoryEntry and reads summed weights through getScore to order the URLs, then sets weights
 * and calls saveHistory. The first start, and any start more than five minutes after the current
 * session began, races all URLs in parallel; otherwise URLs are tried one after another. Callbacks
 * from any strategy other than the current one are ignored.
 */
package net;

import androidx.collection.ArrayMap;

import com.appsflyer.publish.ContextHolder;
import com.appsflyer.LogTools;
import okhttp3.Response;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionManager {
    private static final String TAG;

    static {
        // Log tag, decoded once when the class loads.
        TAG = codec.XorCodec.decode(new byte[]{}, "");
    }

    /**
     * Cap on stored entries per URL; addHistoryEntry drops the oldest entry once a list grows past
     * it.
     */
    private static final int MAX_HISTORY = 10;
    /**
     * Five minutes; a start later than this after lastStartTime begins a new session that uses the
     * parallel strategy.
     */
    private static final long SESSION_TIMEOUT_MS = 300000L;
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static ConnectionManager instance;
    /**
     * Set by start and read by Strategy.start to build its connection list.
     */
    String[] urls;
    /**
     * The current strategy; the callbacks compare against it by identity to discard results from
     * older runs.
     */
    private Strategy strategy;
    /**
     * Session start time, set at construction and when start opens a new session, not on every
     * start.
     */
    private long lastStartTime = 0L;
    // Result callback
    private Listener listener;
    // Track if first run
    private boolean firstRun = true;
    // Weight history for each URL
    private final Map<String, List<HistoryEntry>> history = new ArrayMap<>();

    /**
     * Starts the session clock and fills history from storage before any strategy can run.
     */
    protected ConnectionManager() {
        lastStartTime = System.currentTimeMillis();
        loadHistory();
    }

    public void init() {
    }

    // Calculate score
    public int getScore(String url) {
        // Sums the weights of every stored entry for the URL; unknown URLs, null lists and null
        // entries add nothing. For example, entries weighted 2, 0 and 5 give a score of 7.
        if (!history.containsKey(url)) {
            return 0;
        }
        List<HistoryEntry> list = history.get(url);
        if (list == null) {
            return 0;
        }
        int score = 0;
        for (HistoryEntry r : list) {
            if (r == null) continue;
            score += r.weight;
        }
        return score;
    }

    // Get singleton
    public static ConnectionManager getInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
        }
        return instance;
    }

    /**
     * History entry holding a weight
     */
    public static class HistoryEntry {
        /**
         * New entries start at 0. A strategy sets the weight when its run finishes, and this is
         * the value getScore sums and saveHistory writes.
         */
        public int weight;

        public void setWeight(int weight) {
            this.weight = weight;
        }
    }

    // Load history from storage
    private void loadHistory() {
        // Reads a stored JSON object that maps each URL to an array of integer weights; missing or
        // malformed data raises JSONException, which is caught below and leaves whatever was
        // loaded before the error.
        String historyJson = storage.Storage.getString(ContextHolder.getAppContext(), codec.XorCodec.decode(new byte[]{}, ""), "");
        try {
            JSONObject json = new JSONObject(historyJson);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String url = keys.next();
                // The list is registered before its array is read, so a URL whose value is not an
                // array still ends up with an empty list.
                List<HistoryEntry> list = new LinkedList<>();
                history.put(url, list);
                JSONArray arr = json.optJSONArray(url);
                if (arr == null) continue;
                for (int i = 0; i < arr.length(); i++) {
                    HistoryEntry record = new HistoryEntry();
                    // Array elements that are not integers load as weight 0.
                    record.weight = arr.optInt(i, 0);
                    list.add(record);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Save strategy history
    public void saveHistory() {
        try {
            // Rebuilds the whole object from memory, so storage mirrors the in-memory map,
            // including entries still at weight 0.
            JSONObject json = new JSONObject();
            for (Map.Entry<String, List<HistoryEntry>> entry : history.entrySet()) {
                String url = entry.getKey();
                List<HistoryEntry> list = entry.getValue();
                JSONArray arr = new JSONArray();
                for (HistoryEntry r : list) {
                    arr.put(r.weight);
                }
                json.put(url, arr);
            }
            // Writes under the same key expression that loadHistory reads, replacing the earlier
            // stored value.
            storage.Storage.putString(ContextHolder.getAppContext(), codec.XorCodec.decode(new byte[]{}, ""), json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Add strategy record (FIFO, max 10)
    HistoryEntry addHistoryEntry(String url) {
        // Strategy.start calls this once per URL, so every run adds one entry per URL even if its
        // weight is never set.
        HistoryEntry entry = new HistoryEntry();
        List<HistoryEntry> list = history.get(url);
        if (!history.containsKey(url)) {
            list = new LinkedList<>();
            history.put(url, list);
        }
        list.add(entry);
        // Keeps at most MAX_HISTORY entries: adding an eleventh entry removes the oldest, so a
        // score covers only the last ten runs.
        if (list.size() > MAX_HISTORY) {
            list.remove(0);
        }
        return entry;
    }

    // Instance method: start connection
    public void start(String[] urls, Listener listener) {
        // Both fields are stored before the strategy starts, because Strategy.start reads urls and
        // the result callbacks read listener.
        this.listener = listener;
        this.urls = urls;
        // The first call always uses the parallel strategy and leaves lastStartTime as the
        // constructor set it.
        if (firstRun) {
            firstRun = false;
            strategy = new ParallelStrategy(this);
        } else {
            long currentTime = System.currentTimeMillis();
            // Check if new session
            if (currentTime - lastStartTime > SESSION_TIMEOUT_MS) {
                strategy = new ParallelStrategy(this);
                lastStartTime = currentTime;
            } else {
                strategy = new SequentialStrategy(this);
            }
        }
        // Once strategy has been replaced, callbacks from the previous instance fail the identity
        // checks below.
        strategy.start();
    }

    // Success callback
    public void onStrategySuccess(Strategy origin, SocketConnection socket, Response r) {
        // Drops results from a strategy that a later start call has superseded.
        if (strategy != origin) {
            return;
        }
        // Logs the strategy name and the URL it chose; the strategy sets selected before it calls
        // this method.
        LogTools.d(TAG, origin.getName() + codec.XorCodec.decode(new byte[]{}, "") + origin.selected.url);
        if (listener != null) {
            listener.onSuccess(socket, r);
        }
    }

    // Failure callback
    public void onStrategyFailure(Strategy origin) {
        if (strategy != origin) {
            return;
        }
        if (listener != null) {
            listener.onFailure();
        }
    }

    /**
     * Callback interface
     */
    public interface Listener {
        /**
         * Receives the opened socket and the handshake response for the chosen URL.
         */
        void onSuccess(SocketConnection socket, Response r);
        /**
         * Called when every connection of the current strategy has closed or failed.
         */
        void onFailure();
    }

}
