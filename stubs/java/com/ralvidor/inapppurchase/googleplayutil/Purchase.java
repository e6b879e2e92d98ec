package com.ralvidor.inapppurchase.googleplayutil;

/**
 * Stand-in for the billing helper's purchase class (Google's in-app-billing sample code, which the
 * project used but does not hold). Written from the project's calls. Only the stand-in
 * {@link IabHelper} makes purchases; equality is identity, as the store manager's queues expect.
 */
public class Purchase {
    private final String mOrderId;
    private final String mSku;
    private final String mToken;

    Purchase(String orderId, String sku, String token) {
        mOrderId = orderId;
        mSku = sku;
        mToken = token;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getSku() {
        return mSku;
    }

    /** The purchase token; consuming a purchase names it by this token. */
    public String getToken() {
        return mToken;
    }

    /** Printed by the native stand-in when the purchase reaches processTransaction. */
    @Override
    public String toString() {
        return "Purchase(sku: " + mSku + ", orderId: " + mOrderId + ", token: " + mToken + ")";
    }
}
