package com.ralvidor.inapppurchase.googleplayutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the in-app-billing helper (Google's in-app-billing sample code, which the project
 * used but does not hold). Written from the project's calls (StoreManagerGooglePlay, its two query
 * delegates and the StoreFront's IAP); it has only the members they call.
 *
 * <p>It talks to no store. Every answer is delivered synchronously, to the listener, before the
 * call that asked returns; so no purchase flow ever waits for an activity result and
 * {@link #handleActivityResult} always answers false (not handled).
 *
 * <p>It answers unpaid: setup succeeds; a purchase flow fails with
 * {@link #BILLING_RESPONSE_RESULT_USER_CANCELED} and nothing becomes owned; an inventory query
 * succeeds with no purchases. The purchases the user owns are one account for the whole process,
 * shared by every helper, as a real Google account would be.
 *
 * <p>It offers no way to change that. Only code among the tests can set it to paid: a helper in
 * this package under src/test changes the package-private account below.
 */
public class IabHelper {
    // The store's response codes, as the project reads them.
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE = 2;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    private static final String TAG = "IabHelper(stand-in)";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        /** purchase is the new purchase on success and null on failure. */
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        /** purchases is the list given to consumeAsync; results match it by index. */
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    public interface QueryInventoryFinishedListener {
        /** On success inventory holds the owned purchases; on failure it is null. */
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    // ---------------------------------------------------------------------------------------
    // The account, shared by every helper in the process. Guarded by sLock.
    // ---------------------------------------------------------------------------------------

    static final Object sLock = new Object();
    /** False unless code among the tests set it: purchase flows then fail as cancelled. */
    static boolean sPaid = false;
    /** Owned, not yet consumed purchases by SKU, in the order they were made. */
    static final Map<String, Purchase> sOwned = new LinkedHashMap<String, Purchase>();
    /** Responses with which the next consumptions fail, one each, oldest first. */
    static final ArrayDeque<Integer> sConsumeFailures = new ArrayDeque<Integer>();
    /** Responses with which the next inventory queries fail, one each, oldest first. */
    static final ArrayDeque<Integer> sInventoryFailures = new ArrayDeque<Integer>();
    static int sPurchaseCount = 0;

    /** Makes the account own a new, unconsumed purchase of the SKU. The caller holds sLock. */
    static Purchase newOwnedPurchase(String sku) {
        sPurchaseCount++;
        Purchase purchase = new Purchase("stand-in-order-" + sPurchaseCount, sku, "stand-in-token-" + sPurchaseCount);
        sOwned.put(sku, purchase);
        return purchase;
    }

    // ---------------------------------------------------------------------------------------
    // One helper
    // ---------------------------------------------------------------------------------------

    private boolean mDebugLog = false;
    private boolean mSetupDone = false;
    private boolean mDisposed = false;

    /** The context and the key are kept by the real helper; the stand-in uses neither. */
    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /** Setup always succeeds. */
    public void startSetup(OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        mSetupDone = true;
        IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful (billing stand-in)");
        answer("setup", result);
        listener.onIabSetupFinished(result);
    }

    /**
     * Answers at once: ITEM_ALREADY_OWNED if the account owns the SKU, else a new owned purchase
     * when paid, else USER_CANCELED. A failure comes with a null purchase.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        checkReady();
        IabResult result;
        Purchase purchase = null;
        synchronized (sLock) {
            if (sOwned.containsKey(sku)) {
                result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned: " + sku);
            }
            else if (sPaid) {
                purchase = newOwnedPurchase(sku);
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful (billing stand-in, paid for tests)");
            }
            else {
                result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled (billing stand-in answers unpaid)");
            }
        }
        answer("purchase " + sku, result);
        listener.onIabPurchaseFinished(result, purchase);
    }

    /** No purchase flow waits for an activity result, so none is handled. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Answers at once with success and the owned purchases, or, when a test queued a failure, with
     * that failure and a null inventory. The stand-in knows no product details, so querySkuDetails
     * and moreSkus add nothing.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
        checkReady();
        Inventory inventory = null;
        IabResult result;
        synchronized (sLock) {
            if (!sInventoryFailures.isEmpty()) {
                result = new IabResult(sInventoryFailures.poll(), "Inventory query failed (billing stand-in, failure set by a test)");
            }
            else {
                inventory = new Inventory(new ArrayList<Purchase>(sOwned.values()));
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory query successful (billing stand-in)");
            }
        }
        answer("inventory", result);
        listener.onQueryInventoryFinished(result, inventory);
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        checkReady();
        IabResult result = consume(purchase);
        listener.onConsumeFinished(purchase, result);
    }

    /** Consumes the purchases in order and answers with the given list and one result each. */
    public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) {
        checkReady();
        List<IabResult> results = new ArrayList<IabResult>();
        for (Purchase purchase : new ArrayList<Purchase>(purchases)) {
            results.add(consume(purchase));
        }
        listener.onConsumeMultiFinished(purchases, results);
    }

    /**
     * A queued test failure comes first; else the purchase is consumed if the account owns it
     * (same SKU and token), else ITEM_NOT_OWNED.
     */
    private IabResult consume(Purchase purchase) {
        IabResult result;
        synchronized (sLock) {
            Purchase owned = sOwned.get(purchase.getSku());
            if (!sConsumeFailures.isEmpty()) {
                int response = sConsumeFailures.poll();
                result = new IabResult(response, "Consume failed (billing stand-in, failure set by a test): " + purchase.getSku());
            }
            else if (owned != null && owned.getToken().equals(purchase.getToken())) {
                sOwned.remove(purchase.getSku());
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Consumed " + purchase.getSku());
            }
            else {
                result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku());
            }
        }
        answer("consume " + purchase.getSku(), result);
        return result;
    }

    public void dispose() {
        mDisposed = true;
        mSetupDone = false;
    }

    private void checkNotDisposed() {
        if (mDisposed) {
            throw new IllegalStateException("IabHelper was disposed of.");
        }
    }

    private void checkReady() {
        checkNotDisposed();
        if (!mSetupDone) {
            throw new IllegalStateException("IabHelper is not set up.");
        }
    }

    private void answer(String request, IabResult result) {
        if (mDebugLog) {
            Log.d(TAG, request + " -> " + result);
        }
    }
}
