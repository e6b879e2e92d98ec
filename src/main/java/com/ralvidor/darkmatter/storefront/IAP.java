package com.ralvidor.darkmatter.storefront;

import android.app.Activity;
import android.content.Intent;

import com.ralvidor.darkmatter.DarkMatter;
import com.ralvidor.darkmatter.storefront.products.ProductData;
import com.ralvidor.inapppurchase.googleplayutil.IabHelper;
import com.ralvidor.inapppurchase.googleplayutil.IabResult;
import com.ralvidor.inapppurchase.googleplayutil.Inventory;
import com.ralvidor.inapppurchase.googleplayutil.Purchase;

import java.util.ArrayList;
import java.util.List;

/**
 * Real-money purchases of the StoreFront through the Google Play billing helper. It reports every
 * outcome back to the StoreFront that created it: a bought or restored product to
 * purchaseSuccessful, a failed purchase to transactionFailed and the end of a restore to
 * restorePurchaseProcessingFinished. Consumable products are consumed before they are reported, so
 * a consumable is only delivered once the store has let go of it.
 */
public class IAP {
    /**
     * Request code of the purchase flow activity. The activity result comes back through
     * DarkMatter.handleActivityResult, so the host's other purchase flows must use another code.
     */
    private static final int PURCHASE_REQUEST_CODE = 10201;

    private StoreFront m_storeFront;
    private IabHelper m_billing;
    /**
     * SKU of the purchase in flight; the billing helper gives no purchase with a failure.
     */
    private String m_purchaseSku;

    /**
     * Starts the billing helper with the manifest's androidLicenseKey, on DarkMatter's activity.
     */
    public void initialize(StoreFront storeFront, StoreFrontManifestData storeFrontData) {
        m_storeFront = storeFront;
        m_billing = new IabHelper(DarkMatter.getInstance().getActivity(), storeFrontData.androidLicenseKey);
        m_billing.enableDebugLogging(DarkMatter.getInstance().isDebugBuild());
        m_billing.startSetup(m_setupListener);
    }

    /**
     * Disposes of the billing helper. Nothing is reported for an operation still in flight.
     */
    public void destroy() {
        if (m_billing != null) {
            m_billing.dispose();
            m_billing = null;
        }
    }

    /**
     * Launches the store's purchase flow for the SKU.
     */
    public void initiatePurchase(Activity act, String sku) {
        m_purchaseSku = sku;
        m_billing.launchPurchaseFlow(act, sku, PURCHASE_REQUEST_CODE, m_purchaseListener);
    }

    /**
     * Queries the purchases the user owns and reports each one as restored (consumables are
     * consumed first), then reports the end of the restore: succeeded is false if the query failed
     * or a consumable could not be consumed.
     */
    public void restorePurchases() {
        m_billing.queryInventoryAsync(false, null, m_restoreQueryListener);
    }

    /**
     * Passes an activity result on to the billing helper; true if it was the purchase flow's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return m_billing != null && m_billing.handleActivityResult(requestCode, resultCode, data);
    }

    private final IabHelper.OnIabSetupFinishedListener m_setupListener = new IabHelper.OnIabSetupFinishedListener() {
        @Override
        public void onIabSetupFinished(IabResult result) {
            if (result.isFailure()) {
                StoreFront.LogError("IAP: billing setup failed: " + result.getMessage());
            }
        }
    };

    private final IabHelper.OnIabPurchaseFinishedListener m_purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (result.isFailure()) {
                m_storeFront.transactionFailed(m_purchaseSku, failReasonForResponse(result.getResponse()), result.getResponse(), result.getMessage());
                return;
            }

            if (isConsumable(purchase.getSku())) {
                m_billing.consumeAsync(purchase, m_purchaseConsumeListener);
            } else {
                m_storeFront.purchaseSuccessful(purchase.getSku(), purchase.getOrderId(), false);
            }
        }
    };

    private final IabHelper.OnConsumeFinishedListener m_purchaseConsumeListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (result.isSuccess()) {
                m_storeFront.purchaseSuccessful(purchase.getSku(), purchase.getOrderId(), false);
            } else {
                // The purchase stays owned; restorePurchases delivers it later.
                m_storeFront.transactionFailed(purchase.getSku(), failReasonForResponse(result.getResponse()), result.getResponse(), result.getMessage());
            }
        }
    };

    private final IabHelper.QueryInventoryFinishedListener m_restoreQueryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (result.isFailure()) {
                StoreFront.LogError("IAP: restore query failed: " + result.getMessage());
                m_storeFront.restorePurchaseProcessingFinished(false);
                return;
            }

            List<Purchase> consumables = new ArrayList<>();
            for (Purchase purchase : inventory.getAllPurchases()) {
                if (isConsumable(purchase.getSku())) {
                    consumables.add(purchase);
                } else {
                    m_storeFront.purchaseSuccessful(purchase.getSku(), purchase.getOrderId(), true);
                }
            }

            if (consumables.isEmpty()) {
                m_storeFront.restorePurchaseProcessingFinished(true);
            } else {
                m_billing.consumeAsync(consumables, m_restoreConsumeListener);
            }
        }
    };

    private final IabHelper.OnConsumeMultiFinishedListener m_restoreConsumeListener = new IabHelper.OnConsumeMultiFinishedListener() {
        @Override
        public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
            boolean succeeded = true;
            for (int i = 0; i < purchases.size(); i++) {
                Purchase purchase = purchases.get(i);
                IabResult result = results.get(i);
                if (result.isSuccess()) {
                    m_storeFront.purchaseSuccessful(purchase.getSku(), purchase.getOrderId(), true);
                } else {
                    // Left owned for the next restore.
                    StoreFront.LogError("IAP: could not consume restored " + purchase.getSku() + ": " + result.getMessage());
                    succeeded = false;
                }
            }
            m_storeFront.restorePurchaseProcessingFinished(succeeded);
        }
    };

    private boolean isConsumable(String sku) {
        ProductData product = m_storeFront.getProductForSku(sku);
        return product != null && ProductData.CONSUMABLE.equals(product.purchaseType);
    }

    /**
     * Maps the store's response code to a FailReason; codes with no closer reason are UNKNOWN.
     */
    private static FailReason failReasonForResponse(int response) {
        switch (response) {
            case IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED:
                return FailReason.USER_CANCELLED;
            case IabHelper.BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE:
            case IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE:
                return FailReason.PURCHASING_UNAVAILABLE;
            case IabHelper.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE:
                return FailReason.PRODUCT_UNAVAILABLE;
            case IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED:
                return FailReason.EXISTING_PURCHASE_PENDING;
            default:
                return FailReason.UNKNOWN;
        }
    }
}
