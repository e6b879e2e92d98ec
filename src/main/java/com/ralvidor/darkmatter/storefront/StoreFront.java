package com.ralvidor.darkmatter.storefront;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.ralvidor.darkmatter.DarkMatter;
import com.ralvidor.darkmatter.NativeUtilities;
import com.ralvidor.darkmatter.chronos.ChronosManager;
import com.ralvidor.darkmatter.chronos.TimeSequence;
import com.ralvidor.darkmatter.gameservice.manifest;
import com.ralvidor.darkmatter.storefront.products.CostItem;
import com.ralvidor.darkmatter.storefront.products.ProductData;
import com.ralvidor.darkmatter.storefront.stores.BaseStoreStateProduct;
import com.ralvidor.darkmatter.storefront.stores.StoreState;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class StoreFront {
    private static StoreFront m_Instance;
    private static final String SDK_VERSION = "StoreFront::1.0.0.0";

    public static StoreFront getInstance() {
        return m_Instance;
    }

    private IAP m_inAppPurchase;
    private StoreFrontManifestData m_storeFrontData;
    public IPlayerInventory playerInventory;
    private Date m_purchaseStartTime;
    private List<IStoreFrontListener> m_listeners = new ArrayList<>();

    public StoreFront() {
    }

    public void preInitialize() {
        // Only one StoreFront may register per process. m_Instance is never cleared, so a second
        // call throws, even on the same object.
        if (m_Instance != null) {
            throw new RuntimeException("There is already a StoreFront alive in this project. Please delete the other one");
        }
        m_Instance = this;
        DarkMatter.getInstance().addSDKVersion(SDK_VERSION);
    }

    public void initializeFromManifest() {
        // Reads the "iap" manifest section. Without it, m_storeFrontData stays null and no IAP is
        // created. Purchase and lookup methods dereference m_storeFrontData, so they need this
        // section loaded.
        m_storeFrontData = manifest.getInstance().getValue(StoreFrontManifestData.class, null, "iap");

        if (m_storeFrontData != null) {
            if (DarkMatter.getInstance().isDebugBuild()) {
                LogMessage("Initializing StoreFront");
                for (Map.Entry<String, ProductData> kv : m_storeFrontData.products.entrySet()) {
                    LogMessage("  Product: " + kv.getKey());
                }
            }

            // Re-initializing destroys the previous IAP first, so only one is live.
            if (m_inAppPurchase != null) {
                m_inAppPurchase.destroy();
            }
            m_inAppPurchase = new IAP();
            m_inAppPurchase.initialize(this, m_storeFrontData);
        }
    }

    public void addStoreFrontListener(IStoreFrontListener listener) {
        m_listeners.add(listener);
    }

    public void removeStoreFrontListener(IStoreFrontListener listener) {
        m_listeners.remove(listener);
    }

    /**
     * The entrance method of a purchase.  It checks for valid product, then direct the purchase
     * through real money, or game currency depending on product.
     */
    public void purchaseProduct(Activity act, String productID) {
        if (m_storeFrontData.products.containsKey(productID)) {
            ProductData p = m_storeFrontData.products.get(productID);
            if (p.isRealMoneyPurchase()) {
                purchaseWithRealMoney(act, productID, p);
            } else {
                purchaseWithGameCurrency(productID, p);
            }
        } else {
            LogError("Product " + productID + "is invalid or malformed");
            onInvalidProduct(productID, false);
        }
    }

    /**
     * Attempts to purchase the product with real money.
     */
    private void purchaseWithRealMoney(Activity act, String productID, ProductData p) {
        if (NativeUtilities.isNullOrEmpty(productID) == false) {
            // The start time is overwritten by each real-money purchase and never reset. A later
            // success measures from the most recent initiation.
            m_purchaseStartTime = new Date();
            m_inAppPurchase.initiatePurchase(act, p.getSku());
        } else {
            LogError("Product " + productID + "is invalid or malformed");
            onInvalidProduct(productID, false);
        }
    }

    /**
     * Determine if the user can afford the product with game currency.  If so, call onPurchaseSuccess,
     * otherwise, call onNotEnoughCurrency.
     */
    private void purchaseWithGameCurrency(String productID, ProductData p) {
        //Look through costs.  If there are none... then this is a free product.  Otherwise
        //Every cost must be achieved.
        if (p.costItems.size() > 0) {
            List<CostItem> cannotAffordCosts = new ArrayList<>();
            for (int i = 0; i < p.costItems.size(); i++) {
                CostItem cost = p.costItems.get(i);
                // With no inventory set, every cost counts as unaffordable, so the purchase
                // reports not enough currency rather than awarding.
                if (playerInventory == null) {
                    LogError("Player Inventory not set on StoreFront.  Can't determine if user has enough currency!");
                    cannotAffordCosts.add(cost);
                } else if (playerInventory.hasEnoughCurrency(cost.costType, (int) Math.ceil(cost.amount)) == false) {
                    cannotAffordCosts.add(cost);
                }
            }

            if (cannotAffordCosts.size() > 0) {
                LogMessage("Not enough currency for product: " + productID);
                onNotEnoughCurrency(productID, p, cannotAffordCosts);
            } else {
                LogMessage("Can afford game currency for product: " + productID);
                // No currency is deducted here; listeners receive success with isRestoring false.
                onPurchaseSuccess(productID, p, false);
            }
        } else {
            //This product is free!
            LogMessage("Product " + productID + "has no costs, awarding for free");
            // An empty cost list awards the product immediately.
            onPurchaseSuccess(productID, p, false);
        }

    }

    /**
     * Entry point for a completed store transaction, including restored ones.
     */
    public void purchaseSuccessful(String productSKU, String transactionID, boolean wasRestored) {
        LogMessage("method: purchaseSuccessful\n" +
                "SKU: " + productSKU + "\n" +
                "ID: " + transactionID +"\n" +
                "Was Restored: " + wasRestored);
        handleRealMoneyPurchaseSuccess(productSKU, transactionID, wasRestored);
    }

    public void transactionFailed(String productSKU, FailReason failReason, int errorCode, String details){
        LogError("method: transactionCancelled\n" +
                "SKU: " + productSKU + "\n" +
                "failReason: " + failReason.toString() + "\n" +
                "errorCode: " + errorCode + "\n" +
                "details: " + details);
        handlePurchaseFailed(productSKU, failReason, errorCode, details, false);
    }

    public void purchaseProcessingFailed(String productSKU, FailReason failReason, String details) {
        LogError("method: purchaseProcessingFailed\n" +
                "SKU: " + productSKU + "\n" +
                "failReason: " + failReason.toString() + "\n" +
                "details: " + details);
        // -1 marks a failure with no error code. errorCode and details are only logged, not
        // forwarded to listeners.
        handlePurchaseFailed(productSKU, failReason, -1, details, false);
    }

    public void restorePurchases()
    {
        m_inAppPurchase.restorePurchases();
    }

    public void restorePurchaseProcessingFinished(boolean succeeded)
    {
        LogMessage("Restoring purchases complete");
        onRestorePurchasesComplete(succeeded);
    }

    private void handleRealMoneyPurchaseSuccess(String productSKU, String transactionID, boolean wasRestored)
    {
        ProductData product = this.getProductForSku(productSKU);
        String productID = getIdForProduct(product);

        // Analytics are sent only for new purchases, never for restored ones, and only when an
        // analytics instance exists.
        if (!wasRestored && DarkMatter.getInstance().getAnalytics() != null) {
            // Get price of product (real money only... so it should only be one cost item in theorem)
            float price = 0.0f;
            for (CostItem ci : product.costItems) {
                if ("money".equals(ci.costType)) {
                    // Price is the first "money" cost's amount, or 0 if the product has none.
                    price = ci.amount;
                    break;
                }
            }

            //The elapsed time is how long it took to make the purchase in milliseconds.  If no purchase start
            //time was set, we return -1
            String purchaseTime = "-1";
            if (m_purchaseStartTime != null) {
                // Elapsed milliseconds as text, e.g. started at 1000 ms and now 4500 ms gives
                // "3500".
                purchaseTime = String.valueOf(new Date().getTime() - m_purchaseStartTime.getTime());
            }

            DarkMatter.getInstance()
                    .getAnalytics()
                    .sendPurchaseEvent(productID, price, purchaseTime, transactionID);
        }
        this.onPurchaseSuccess(productID, product, wasRestored);
    }

    /**
     * Every caller passes wasRestored as false.
     */
    private void handlePurchaseFailed(String productSKU, FailReason failReason, int errorCode, String details, boolean wasRestored)
    {
        ProductData product = this.getProductForSku(productSKU);
        this.onPurchaseFailed(getIdForProduct(product), product, failReason, wasRestored);
    }

    /**
     * If you need to add in element data to your store state, this is the function to use.
     * Instead of casting the results to StoreState<BaseStoreStateProduct> all day, cast to
     * the class your store uses.
     * @param storeStateType Can be obtained by calling typeToken in native java
     *      (new TypeToken<StoreState\<BaseStoreStateProduct\>>() {}.getType()
     */
    public <TStoreFrontItem extends BaseStoreStateProduct> StoreState<TStoreFrontItem> createStoreState(
            String storeName,
            String storeState,
            Type storeStateType)
    {
        // Reads iap/stores/<storeName>/<storeState>. The generic result is unchecked, so
        // storeStateType must describe the same TStoreFrontItem the caller expects.
        return manifest.getInstance().
                getValue(storeStateType, null, "iap", "stores", storeName, storeState);
    }

    public <TStoreFrontItem extends BaseStoreStateProduct> StoreState<TStoreFrontItem> createStoreState(
            String storeName,
            Type storeStateType)
    {
        return createStoreState(storeName, "default", storeStateType);
    }

    public <TStoreFrontItem extends BaseStoreStateProduct> StoreState<TStoreFrontItem> createActiveStoreState(
            String storeName,
            Type storeStateType)
    {
        if (m_storeFrontData != null) {
            List<StoreStateTimerData> stateList = m_storeFrontData.stateTimers.get(storeName);
            // Stores without state timers fall back to the default state
            if (stateList != null) {
                // List order decides precedence: the first timer whose sequence is active wins.
                // Timers naming an unknown sequence are skipped.
                for (StoreStateTimerData stateTimer : stateList) {
                    TimeSequence ts = ChronosManager.getTimeSequence(stateTimer.chronosTimerName);
                    if (ts != null) {
                        if (ts.isActive(ChronosManager.getCurrentTime()))
                        {
                            LogMessage("Creating store: " + storeName + " with state: " + stateTimer.state);
                            StoreState<TStoreFrontItem> state = createStoreState(storeName, stateTimer.state, storeStateType);
                            // The active sequence is attached so the caller can follow when this
                            // state ends.
                            state.chronosTimer = ts;
                            return state;
                        }
                    }
                }
            }
        }

        // Reached when there is no store data, no timers for this store, or no active timer: the
        // "default" state is used.
        LogMessage("Creating store: " + storeName + " with default state.");
        return createStoreState(storeName, storeStateType);
    }

    public StoreState<BaseStoreStateProduct> createStoreState(
            String storeName,
            String storeState)
    {
        return createStoreState(storeName, storeState,
                (new TypeToken<StoreState<BaseStoreStateProduct>>() {}).getType());
    }

    public StoreState<BaseStoreStateProduct> createStoreState(String storeName)
    {
        return createStoreState(storeName, "default");
    }

    /**
     * This is used to create the store that is active at the moment.
     * ex: if you have a holiday type state and there is a holiday, the holiday state
     * will be returned.
     *
     * If there are many active stores at the moment, they will only return the first store
     * in the list of stateTimers
     */
    public StoreState<BaseStoreStateProduct> createActiveStoreState(String storeName) {
        return createActiveStoreState(storeName, (new TypeToken<StoreState<BaseStoreStateProduct>>() {
        }).getType());
    }

    public ProductData getProductForSku(String sku) {
        ProductData p = null;

        // Linear scan returning the first product with a matching SKU, or null if none. sku must
        // be non-null.
        for (ProductData pData : m_storeFrontData.products.values()) {
            if (sku.equals(pData.getSku())) {
                p = pData;
                break;
            }
        }

        return p;
    }

    public String getIdForProduct(ProductData product)
    {
        String productIDKey = null;
        for (Map.Entry<String, ProductData> pData : m_storeFrontData.products.entrySet()) {
            // Identity comparison: only the exact instance stored in the map yields its key.
            // Otherwise the result is null.
            if (product == pData.getValue()) {
                productIDKey = pData.getKey();
                break;
            }
        }
        return productIDKey;
    }

    public ProductData getProductForId(String id)
    {
        // A null or empty id returns null.
        if (NativeUtilities.isNullOrEmpty(id) == false && m_storeFrontData.products.containsKey(id))
        {
            return m_storeFrontData.products.get(id);
        }
        return null;
    }

    /**
     * Function to call the onPurchaseSuccess for all listeners
     */
    private void onPurchaseSuccess(String productID, ProductData product, boolean isRestoring) {
        // Listeners run synchronously in registration order. Adding or removing a listener from
        // inside a callback changes the ArrayList mid-iteration and throws
        // ConcurrentModificationException.
        for (IStoreFrontListener l : m_listeners) {
            l.onPurchaseSuccess(productID, product, isRestoring);
        }
    }

    /**
     * Function to call the onPurchaseFailed for all listeners
     */
    private void onPurchaseFailed(String productID, ProductData product, FailReason reason, boolean isRestoring) {
        for (IStoreFrontListener l : m_listeners) {
            l.onPurchaseFailed(productID, product, reason, isRestoring);
        }
    }

    /**
     * Function to call the onInvalidProduct for all listeners
     */
    private void onInvalidProduct(String productID, boolean isRestoring) {
        for (IStoreFrontListener l : m_listeners) {
            l.onInvalidProduct(productID, isRestoring);
        }
    }

    /**
     * Function to call the onNotEnoughCurrency for all listeners
     */
    private void onNotEnoughCurrency(String productID, ProductData product, List<CostItem> necCosts) {
        for (IStoreFrontListener l : m_listeners) {
            l.onNotEnoughCurrency(productID, product, necCosts);
        }
    }

    private void onRestorePurchasesComplete(boolean succeeded)
    {
        for (IStoreFrontListener l : m_listeners) {
            l.onRestorePurchasesComplete(succeeded);
        }
    }

    public static void LogMessage(String message) {
        DarkMatter.Log(Log.DEBUG, "StoreFront", message, null);
    }

    public static void LogError(String error) {
        DarkMatter.Log(Log.ERROR, "StoreFront", error, null);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data){
        // Returns false when no IAP exists, i.e. before a manifest with an "iap" section is
        // loaded.
        return m_inAppPurchase != null && m_inAppPurchase.handleActivityResult(requestCode, resultCode, data);
    }
}
