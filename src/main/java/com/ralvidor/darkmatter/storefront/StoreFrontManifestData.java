package com.ralvidor.darkmatter.storefront;

import com.ralvidor.darkmatter.storefront.products.ProductData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The data associated with the Storefront found in the DarkMatter manifest
 */
public class StoreFrontManifestData {
    /**
     * Map of product names to product data structures
     */
    public Map<String, ProductData> products = new HashMap<>();

    /**
     * Not read by StoreFront itself; the whole data object is handed to IAP.initialize.
     */
    public String androidLicenseKey;

    /**
     * Map of store names to a list of different store states with chronos timers determine the start of each
     * state
     * The name of the stores are defined by developers... things like "gemStore" or "itemStore"
     * Then the different states you are expecting are defined like: "default", "holiday1".
     */
    public Map<String, List<StoreStateTimerData>> stateTimers = new HashMap<>();

    /**
     * Link for the Darkmatter cloud server to verify the signature behind this users purchases
     */
    public String verifyReceiptURL;
}
