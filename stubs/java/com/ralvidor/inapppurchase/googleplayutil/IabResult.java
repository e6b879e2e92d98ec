package com.ralvidor.inapppurchase.googleplayutil;

/**
 * Stand-in for the billing helper's result class (Google's in-app-billing sample code, which the
 * project used but does not hold). Written from the project's calls: a response code, where
 * {@link IabHelper#BILLING_RESPONSE_RESULT_OK} is success, and a message.
 */
public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult(" + mResponse + ": " + mMessage + ")";
    }
}
