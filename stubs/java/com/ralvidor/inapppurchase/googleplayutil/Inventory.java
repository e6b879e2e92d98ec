package com.ralvidor.inapppurchase.googleplayutil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the billing helper's inventory class (Google's in-app-billing sample code, which
 * the project used but does not hold). Written from the project's calls: the purchases the user
 * owned when an inventory query answered, by SKU. The stand-in knows no product details, so the
 * inventory holds none.
 */
public class Inventory {
    private final Map<String, Purchase> mPurchases = new LinkedHashMap<String, Purchase>();

    Inventory(List<Purchase> ownedPurchases) {
        for (Purchase purchase : ownedPurchases) {
            mPurchases.put(purchase.getSku(), purchase);
        }
    }

    public boolean hasPurchase(String sku) {
        return mPurchases.containsKey(sku);
    }

    /** The owned purchase of the SKU, or null. */
    public Purchase getPurchase(String sku) {
        return mPurchases.get(sku);
    }

    /** Every owned purchase, in the order they were made; a new list on each call. */
    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(mPurchases.values());
    }
}
