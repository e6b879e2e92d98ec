package com.ralvidor.inapppurchase;

import com.ralvidor.inapppurchase.googleplayutil.IabHelper;
import com.ralvidor.inapppurchase.googleplayutil.IabResult;
import com.ralvidor.inapppurchase.googleplayutil.Inventory;
import com.ralvidor.inapppurchase.googleplayutil.Purchase;

/**
 * Receives the result of a restore query and passes every purchase of the user to the store
 * manager as an array.
 */
public class RestorePurchaseRequestDelegate implements IabHelper.QueryInventoryFinishedListener {
	StoreManagerGooglePlay mStoreManager = null;

	/**
	 * Constructor used to instantiate the class.
	 * 
	 * @param manager
	 *            Manager object that will receive the results of the query
	 *            after it finishes
	 */
	public RestorePurchaseRequestDelegate(StoreManagerGooglePlay manager) {
		mStoreManager = manager;
	}

	/**
	 * this method will be called to handle the response from the restore
	 * query.
	 * 
	 * @param result
	 *            result of the query
	 * @param inv
	 *            inventory holding all purchases of the user, null when the query failed
	 */
	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inv)
    {
	    // The manager decides from result whether to report success or failure to native code.
	    mStoreManager.restoreRequestFinished(result, inv == null ? null : inv.getAllPurchases().toArray(new Purchase[0]) );
	}
}
