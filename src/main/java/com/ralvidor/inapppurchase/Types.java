/*
 * Holds integer codes in two groups: product and catalogue errors, and transaction failure reasons
 * reported to the native layer.
 */
package com.ralvidor.inapppurchase;

public class Types {

    /**
     * Values repeat across groups, so read each code within its group.
     */
    public final static int INVALID_PRODUCT   = 2;

    public final static int CATALOGUE_NOT_LOADED   = 4;
    public final static int PRODUCT_NOT_FOUND      = 1;
    public final static int CATALOGUE_AGENT_IS_NULL      = 3;
    
    public final static int IN_APP_PURCHASES_DISABLED = 5;
    public final static int UNKNOWN_IAP_ERROR = 6;
    
    /**
     * getFailReasonForResponse maps store responses here, e.g. response 8 gives
     * FAIL_REASON_INVALID_RECEIPT (1); unlisted responses get FAIL_REASON_UNKNOWN_ERROR.
     */
    public final static int FAIL_REASON_USER_CANCELLED = 0;
    public final static int FAIL_REASON_INVALID_RECEIPT = 1;
    public final static int FAIL_REASON_SERVER_REJECTED = 2;
    public final static int FAIL_REASON_NETWORK_ERROR = 3;
    public final static int FAIL_REASON_OS_PURCHASE_ERROR = 4;
    public final static int FAIL_REASON_OS_ERROR = 5;
    public final static int FAIL_REASON_PRODUCT_NOT_FOUND_ERROR = 6;
    public final static int FAIL_REASON_PRODUCT_ALREADY_PURCHASED = 7;
    public final static int FAIL_REASON_UNKNOWN_ERROR = 8;
}
