/*
 * Causes passed to IStoreFrontListener.onPurchaseFailed together with the product and the restored
 * flag.
 */
package com.ralvidor.darkmatter.storefront;

// FailReason holds reasons for purchase failing
public enum FailReason {
    UNKNOWN,
    STORE_NOT_INITIALIZED,
    PURCHASING_UNAVAILABLE,
    EXISTING_PURCHASE_PENDING,
    PRODUCT_UNAVAILABLE,
    SIGNATURE_INVALID,
    USER_CANCELLED,
    PAYMENT_DECLINED,
    SERVER_ERROR,
    INVALID_RESPONSE
}
