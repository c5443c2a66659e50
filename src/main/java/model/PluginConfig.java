package model;

// The plug-in's config, which the game hands in
public class PluginConfig {
    /**
     * Never null on a new config, though the catalog inside it starts null.
     */
    public BillingConfig billingConfig = new BillingConfig();

    public static class BillingConfig {
        public Catalog.Products catalog;
    }
}
