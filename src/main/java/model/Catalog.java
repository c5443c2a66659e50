package model;

import java.util.List;

// The game's catalog of store products
public class Catalog {
    public static class Product {
        public String id;
    }

    public static class Products {
        /**
         * Neither list has a default, so each is null until it is set.
         */
        public List<Product> iaps;
        public List<Product> subscriptions;
    }
}
