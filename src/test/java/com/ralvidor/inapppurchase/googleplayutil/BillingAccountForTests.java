package com.ralvidor.inapppurchase.googleplayutil;

import java.util.ArrayList;
import java.util.List;

/**
 * The only way to change the billing stand-in's account, which answers unpaid by default. It lies
 * among the tests so that neither the app, the start nor an example can set it to paid.
 */
public final class BillingAccountForTests {
	private BillingAccountForTests() {
	}

	/**
	 * true: a purchase flow for a SKU that is not owned succeeds and the new purchase is owned until
	 * consumed. false (the default): a purchase flow fails with BILLING_RESPONSE_RESULT_USER_CANCELED.
	 */
	public static void setPaid(boolean paid) {
		synchronized (IabHelper.sLock) {
			IabHelper.sPaid = paid;
		}
	}

	/**
	 * The next consumption, single or one purchase of a batch, fails with this response and leaves
	 * the purchase owned. Each call queues one failure.
	 */
	public static void failNextConsume(int response) {
		synchronized (IabHelper.sLock) {
			IabHelper.sConsumeFailures.add(response);
		}
	}

	/** The next inventory query (a restore or a product query) fails with this response. */
	public static void failNextInventoryQuery(int response) {
		synchronized (IabHelper.sLock) {
			IabHelper.sInventoryFailures.add(response);
		}
	}

	/**
	 * The account owns a new, unconsumed purchase of the SKU, as if bought before (a purchase flow
	 * for it then answers BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED). Works paid or unpaid.
	 */
	public static Purchase addOwnedPurchase(String sku) {
		synchronized (IabHelper.sLock) {
			return IabHelper.newOwnedPurchase(sku);
		}
	}

	/** The purchases the account owns now, in the order they were made. */
	public static List<Purchase> ownedPurchases() {
		synchronized (IabHelper.sLock) {
			return new ArrayList<Purchase>(IabHelper.sOwned.values());
		}
	}

	/** Unpaid, nothing owned, no consumption or query failures queued; order ids and tokens count from 1 again. */
	public static void reset() {
		synchronized (IabHelper.sLock) {
			IabHelper.sPaid = false;
			IabHelper.sOwned.clear();
			IabHelper.sConsumeFailures.clear();
			IabHelper.sInventoryFailures.clear();
			IabHelper.sPurchaseCount = 0;
		}
	}
}
