package com.ralvidor.darkmatter.storefront.stores;

import com.ralvidor.darkmatter.NativeUtilities;

/**
 * Base type for products listed in a StoreState.
 */
public class BaseStoreStateProduct
{
    /**
     * The id of the product.
     */
    public String productId = "";

    /**
     * The id of the product this product should be converted to.
     */
    public String saleProductId = "";

    /**
     * Does this product have a productId.
     * @return True if the productId does not equal null or the empty string.
     */
    public boolean hasProductId()
    {
        // Null and empty strings both count as no product id.
        return !NativeUtilities.isNullOrEmpty(productId);
    }

    /**
     * Does this product have a productId that it should be converted into.
     * @return True if the saleProductId does not equal null or the empty string.
     */
    public boolean hasSaleProduct()
    {
        // StoreState.postDeserialize reads this to set its sale flag; null and empty both count as
        // no sale product.
        return !NativeUtilities.isNullOrEmpty(saleProductId);
    }
}
