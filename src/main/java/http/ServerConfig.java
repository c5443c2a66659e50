package http;

public class ServerConfig {
    // The security server's URL prefix, a setting of the app
    public static String urlPrefix = "";

    /**
     * Returns an empty prefix until the app sets urlPrefix.
     */
    public static String getUrlPrefix() {
        return urlPrefix;
    }
}
