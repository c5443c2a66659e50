/*
 * Subclasses set url and implement handleResponse. send makes a blocking request on the calling
 * thread and returns what handleResponse returns, or false when the connection fails.
 */
package http;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// A GET of url, whose status and body go to handleResponse
public abstract class BaseRequest {
    protected final String name;
    protected String url;

    public BaseRequest(Context context, String name) {
        this.name = name;
    }

    public abstract boolean handleResponse(int statusCode, byte[] recvData);

    public boolean send() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            int status = connection.getResponseCode();
            // A status of 400 or above has its body on the error stream, which can be null.
            // handleResponse may therefore get a null body, for example on a 404 with no content.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            return handleResponse(status, in == null ? null : readAll(in));
        } catch (IOException e) {
            // A null or malformed url also lands here, since MalformedURLException is an
            // IOException.
            Log.w(name, e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
