package com.ralvidor.darkmatter.storefront.products;

import com.ralvidor.darkmatter.NativeUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Storefront product: purchaseType is meant to hold one of the three constants below, though
 * nothing here checks it.
 */
public class ProductData
{
    /**
     * The type of purchase for storefront purchases.
     */
    public static final String CONSUMABLE = "consumable";

    /**
     * The type of purchase for storefront purchases.
     */
    public static final String NONCONSUMABLE = "nonconsumable";

    /**
     * The type of purchase for storefront purchases.
     */
    public static final String SUBSCRIPTION = "subscription";

    /**
     * The type of purchase for storefront.
     */
    public String purchaseType = "";

    /**
     * The real world products ids for this purchase.
     */
    public PlatformSKUs skus = null;

    /**
     * The cost of the item in the game.
     */
    public List<CostItem> costItems = new ArrayList<CostItem>();

    /**
     * The result of purchasing a storefront product.
     */
    public List<RewardItem> rewardItems = new ArrayList<RewardItem>();

    /**
     * Get the platform specific idendifier for the products.
     * @return The product id, or an empty string if there is no sku set.
     */
    public String getSku()
    {
        // A missing skus object gives an empty string rather than null, so callers can test with
        // isNullOrEmpty.
        return skus != null ? skus.getPlatformSku() : "";
    }

    /**
     * Does this item require real money to purchase.
     * @return Is the id non null/empty.
     */
    public boolean isRealMoneyPurchase()
    {
        // True only when the Google Play id is non-empty, because getSku reads it through
        // getPlatformSku; null skus counts as not real money.
        return !NativeUtilities.isNullOrEmpty(this.getSku());
    }
}
