/*
 * Holds the current PluginConfig in one shared instance. It starts as a default config whose
 * catalog is null, and setConfig replaces it whole, null included.
 */
package holder;

import model.PluginConfig;

public class ConfigHolder {
    private static ConfigHolder instance;

    private PluginConfig config = new PluginConfig();

    public static ConfigHolder getInstance() {
        if (instance == null) {
            instance = new ConfigHolder();
        }
        return instance;
    }

    public PluginConfig getConfig() {
        return config;
    }

    public void setConfig(PluginConfig config) {
        this.config = config;
    }
}
