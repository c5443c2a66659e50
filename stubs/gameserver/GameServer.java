// Stand-in for the game server (not to be had here), on MockWebServer: it accepts the client's websockets on
// 127.0.0.1, keeps the texts it receives, sends the texts its caller gives it, can close the session and can stay away.
package gameserver;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class GameServer {
    private final MockWebServer server = new MockWebServer();
    private final List<WebSocket> sockets = new CopyOnWriteArrayList<>();
    public final List<String> received = new CopyOnWriteArrayList<>();
    // While false the server stays away: it answers each websocket with 503
    public volatile boolean accepting = true;

    private final WebSocketListener listener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            sockets.add(webSocket);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            received.add(text);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            sockets.remove(webSocket);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            sockets.remove(webSocket);
        }
    };

    // Starts on 127.0.0.1 and gives the websocket URL
    public String start() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return accepting ? new MockResponse().withWebSocketUpgrade(listener) : new MockResponse().setResponseCode(503);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        return "ws://127.0.0.1:" + server.getPort() + "/";
    }

    public int openSessions() {
        return sockets.size();
    }

    // Sends the text on every open session
    public void send(String text) {
        for (WebSocket socket : sockets) {
            socket.send(text);
        }
    }

    public void closeSessions() {
        for (WebSocket socket : sockets) {
            socket.close(1000, "closed by the server");
        }
    }

    public void shutdown() throws IOException {
        closeSessions();
        server.shutdown();
    }
}
