package com.ralvidor.darkmatter.storefront.products;

/**
 * Holds one product id per store.
 */
public class PlatformSKUs
{
    /**
     * The real world product id that is used for itunes purchases.
     */
    public String itunes = "";

    /**
     * The real world product id that is used for google play purchases.
     */
    public String google = "";

    /**
     * The real world product id that is used for amazon purchases.
     */
    public String amazon = "";

    /**
     * Gets the platform sku.
     * @return The platform sku.
     */
    public String getPlatformSku()
    {
        // Always returns the Google Play id; the iTunes and Amazon ids are not read here.
        return google;
    }

    @Override
    public String toString()
    {
        // Shows only the id getPlatformSku returns, e.g. "sku: " followed by the Google Play id.
        return "sku: " + getPlatformSku();
    }
}
