package com.ralvidor.darkmatter.storefront;

import com.ralvidor.darkmatter.storefront.products.CostItem;
import com.ralvidor.darkmatter.storefront.products.ProductData;

import java.util.List;

// implement and set this as the StoreFrontManager's listener to be notified about purchase attempt results
public interface IStoreFrontListener {
    public void onPurchaseSuccess(String purchaseId, ProductData product, boolean restored);
    public void onPurchaseFailed(String purchaseID, ProductData product, FailReason reason, boolean restored);
    public void onNotEnoughCurrency(String currencyDefinitionId, ProductData product, List<CostItem> costs);
    public void onInvalidProduct(String productId, boolean restored);
    public void onRestorePurchasesComplete(boolean success);
}
