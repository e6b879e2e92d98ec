package com.ralvidor.inapppurchase;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.ralvidor.inapppurchase.googleplayutil.IabHelper;
import com.ralvidor.inapppurchase.googleplayutil.IabResult;
import com.ralvidor.inapppurchase.googleplayutil.Purchase;
import com.ralvidor.inapppurchase.googleplayutil.SkuDetails;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Java side of the store. Every purchase is consumed before it is handed to native code. One queue
 * holds purchases with a consumption in flight, the other purchases native code refused.
 */
public class StoreManagerGooglePlay implements IabHelper.OnIabSetupFinishedListener, IabHelper.OnIabPurchaseFinishedListener, IabHelper.OnConsumeFinishedListener, IabHelper.OnConsumeMultiFinishedListener
{
	// Public key used to authenticate the purchases in the iab library against google play.
	private       String                   mPublicKey                              = "";
	/**
	 * Set once through setInstance and read through getInstance.
	 */
	private static StoreManagerGooglePlay  mInstance                               = null;

	private       IabHelper                 mIABService          = null;
	private       Activity                  mActivity            = null;
	/**
	 * Request code given to launchPurchaseFlow for the purchase activity.
	 */
	private       int                       mPurchaseRequestCode = 0;
	/**
	 * Purchases that processTransaction refused. They are retried by flushQueuedPurchases.
	 */
	private       ArrayList<Purchase>       mTransactionsQueue;
	/**
	 * Purchases with a consumption in flight. The consume callbacks remove them again.
	 */
	private       ArrayList<Purchase>       mConsumptionQueue;
	private       String                    mCurrentPurchaseSku  = null;
	
	boolean mIsConsumingPurchase 		   = false;

	
	/**
	 * Creates the StoreManagerGooglePlay and starts the setup of the IAB service.
	 * 
	 * @param activity
	 *            activity that corresponds with the context of the store manager.
	 * @param publicKey
	 *            Public key used to authenticate the purchases in the iab
	 *            library against google play.
	 * @param purchaseRequestCode
	 *            request code used for the purchase flow activity
	 */
	public StoreManagerGooglePlay(Activity activity, String publicKey, int purchaseRequestCode) {
		mPurchaseRequestCode      = purchaseRequestCode;
		mPublicKey                = publicKey;
		mActivity                 = activity;
		
		mIABService               = new IabHelper(activity, mPublicKey);
		mIABService.enableDebugLogging(true);
		// Setup runs asynchronously, and onIabSetupFinished ignores its result.
		mIABService.startSetup(this);
		
		mTransactionsQueue = new ArrayList<Purchase>();
		mConsumptionQueue  = new ArrayList<Purchase>();
	}

	/**
	 * Accessor to set the singleton instance.
	 * 
	 * @param instance
	 *            Store manager that is to be the new singleton instance.
	 */
	public static void setInstance(StoreManagerGooglePlay instance) {
		// The check only runs with assertions enabled. Otherwise a second call replaces the
		// instance.
		assert mInstance == null;
		mInstance = instance;
	}

	/**
	 * Accessor to return the single instance of the StoreManagerGoogle.
	 * 
	 * @return the single instance of the StoreManagerGoogle.
	 */
	public static StoreManagerGooglePlay getInstance() {
		return mInstance;
	}
	
	public void onDestroy()
	{
	    // Nothing is cleared when there is no helper. Afterwards both queues and the activity are
	    // null, so no method that uses them may be called.
	    if (mIABService != null) {
	        mIABService.dispose();
	        mActivity = null;
	        mConsumptionQueue.clear();
	        mConsumptionQueue = null;
	        mTransactionsQueue.clear();
	        mTransactionsQueue = null;
	    }
	}

	/**
	 * Periodic update hook; nothing to do here.
	 */
	public void update() {
	}

	/**
	 * Tell the store manager to launch the purchase window that will allow the
	 * user to purchase the specified product.
	 * 
	 * @param productID
	 *            ID of the product to be purchased
	 */
	public void purchase(final String productID) {
	    
	    // Holds the SKU only until onIabPurchaseFinished, which resets it to null.
	    mCurrentPurchaseSku = productID;

	    // launch the purchase UI flow.
		mIABService.launchPurchaseFlow(mActivity,
		        mCurrentPurchaseSku, 
				mPurchaseRequestCode, this);
	}

	/**
	 * Tell the store manager to send a request (query) to the server to get a
	 * list of all previously purchased consumable and non-consumable products.
	 */
	public void restorePurchases() {
	    RestorePurchaseRequestDelegate restoreRequest = new RestorePurchaseRequestDelegate(this);
	    
	    // false skips product details, since only the owned purchases are needed for a restore.
	    mIABService.queryInventoryAsync(false, null, restoreRequest);
	}

	/**
	 * Tells the store manager that the product query has finished. On success
	 * the returned purchases are consumed.
	 * 
	 * @param result
	 *            result of the query
	 * @param purchasedProducts
	 *            purchases found by the query
	 */
	public void productsQueryFinished(IabResult result, ArrayList<Purchase> purchasedProducts) {
	    // On failure nothing is reported. On success even an empty list goes through
	    // consumePurchases.
	    if (result.isSuccess()) {
	        consumePurchases(purchasedProducts);
	    }
	}

	/**
	 * Tells the store manager that the restore query has finished and reports
	 * the outcome to the native layer.
	 * 
	 * @param result
	 *            result of the query
	 * @param purchases
	 *            purchases that were restored
	 */
	public void restoreRequestFinished(IabResult result, Purchase [] purchases) {
	    if (result.isSuccess()) {
	        restorePurchasesQuerySuccessful(purchases);
	    }
	    else {
	        // Native code gets both the mapped reason and the raw response. For example, response
	        // 1 is sent as FAIL_REASON_USER_CANCELLED (0) with code 1.
	        restorePurchasesQueryFailed(getFailReasonForResponse(result.getResponse()), result.getResponse(), result.getMessage());
	    }
	}

	/**
	 * Call from the host application after it is ready to receive events (i.e. ready to receive process transaction calls).
	 */
    public boolean flushQueuedPurchases()
    {
        Log.d("StoreManagerGooglePlay", "This is me, writing to the console from the StoreManagerGooglePlay");
        // Snapshot, because beginPurchaseProcessing adds refused purchases back to
        // mTransactionsQueue. Iterating the live list would change it during the loop.
        ArrayList<Purchase> temporaryQueue = new ArrayList<Purchase>(mTransactionsQueue);

        mTransactionsQueue.clear();
        for (Purchase purchase : temporaryQueue) {
            beginPurchaseProcessing(purchase);
        }

        temporaryQueue.clear();

        // true only if native code accepted every queued purchase.
        return mTransactionsQueue.isEmpty();
    }
    
    

    /**
     * Removes a successfully processed purchase from the list of queued purchases. 
     * 
     * @param purchase   purchase to stop tracking in the queue
     */
    public void clearQueuedPurchase(Purchase purchase)
    {
        // Matches with equals and removes only the first equal entry.
        mTransactionsQueue.remove(purchase);
    }

	/**
	 * Called from in activity to handle the onActivityResult call for activity
	 * created to handle the purchase flow for IAB
	 * 
	 * @param requestCode
	 *            request code that was received for the onActivityResult
	 *            intent
	 * @param resultCode
	 *            result code received from the onActivityResult intent
	 * @param data
	 *            intent object received from the onActivityResult call
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		boolean requestHandled =  mIABService.handleActivityResult(requestCode, resultCode, data);
		
		return requestHandled;
	}
	
    /**
     * The queue is updated on the calling thread, while the consume request itself is started on
     * the UI thread.
     */
    public void consumePurchase(final Purchase purchase)
    {
        mConsumptionQueue.add(purchase);
        final StoreManagerGooglePlay play = this;
        
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mIABService.consumeAsync(purchase,play);
            }
        });
    }
	
	/**
	 * The list is passed to consumeAsync as given, not copied, and its purchases are also added to
	 * mConsumptionQueue.
	 */
	public void consumePurchases(final List<Purchase> purchases)
	{
	    mConsumptionQueue.addAll(purchases);
	    final StoreManagerGooglePlay play = this;
        
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mIABService.consumeAsync(purchases, play);
            }
        });
	}
	
    public void beginPurchaseProcessing(Purchase purchase)
	{
	    // A purchase that native code cannot take yet stays in mTransactionsQueue until
	    // flushQueuedPurchases.
	    if (!processTransaction(purchase)) {
	        mTransactionsQueue.add(purchase);
	        Log.d("StoreManagerGooglePlay", "Queued!");
	    }
	}
    
	// Callback for when a purchase is finished
	public void onIabPurchaseFinished(IabResult result, Purchase info)    
	{
		Log.d("StoreManagerGooglePlay", "Purchase returned");
	    // The purchase is consumed first. It reaches native processing only in onConsumeFinished.
	    if (result.isSuccess()) {
	    	Log.d("StoreManagerGooglePlay", "Result succeeded");
	        consumePurchase(info);
	    }
	    else {
            // Response 7: the item is already owned
            if (result.getResponse() == 7) {
            	Log.d("StoreManagerGooglePlay", "Item wasn't consumed; consuming now.");
                
                // Without a Purchase object, all owned purchases are queried again, and
                // ProductsQueryRequestDelegate consumes them.
                if (info == null) {
                    final ProductsQueryRequestDelegate productsQuery = new ProductsQueryRequestDelegate(this, null);
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // true also requests product details, and the null product list makes
                            // the delegate collect every purchase.
                            mIABService.queryInventoryAsync(true, null, productsQuery);
                        }
                    });
                }
            }
			
	    	Log.d("StoreManagerGooglePlay", "Result failed");
	    	
	    	Log.d("StoreManagerGooglePlay", result.getMessage());
	        final String failedSku = mCurrentPurchaseSku;
	        
	        // mActivity must be a Cocos2dxActivity, otherwise the cast throws. The native callback
	        // runs on the GL thread.
	        Cocos2dxActivity activity = (Cocos2dxActivity)mActivity;
            activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // Reported for every failure, including response 7 after the re-query starts.
                    transactionFailed(failedSku,getFailReasonForResponse(result.getResponse()), result.getResponse(), result.getMessage());
                }
            });
	    }
	    
	    // Cleared after both success and failure.
	    mCurrentPurchaseSku = null;
	}
	
	// Setup finished listener for IAB library
	public void onIabSetupFinished(IabResult result) {
	}
	
    /**
     * Called when a single consumption finished. Consumed purchases are processed, failed ones with
     * response 6 are consumed again.
     * 
     * @param purchase consumed purchase
     * @param result result of the consumption
     */
    public void onConsumeFinished(Purchase purchase, IabResult result)
    {
        // A null purchase is neither removed nor processed.
        if (purchase != null) {
            // Removed first, so a retry through consumePurchase adds it back.
            mConsumptionQueue.remove(purchase);
            if (result.isSuccess()) {
                Log.d("PURCHASE_TAG", "Consumed!");
                // Only successfully consumed purchases are processed. Refused ones go to
                // mTransactionsQueue.
                beginPurchaseProcessing(purchase);
            }
            else if (result.getResponse() == 6) {
                // Retry the consumption
                consumePurchase(purchase);
            }
            else {
                // Any other failure drops the purchase. It is neither processed nor queued again.
                Log.d("PURCHASE_TAG", "Removing from consume queue! Error code: " + result.getResponse());
            }
        }
        else {
            Log.d("PURCHASE_TAG", "Purchase was null!");
        }
    }
    
    /**
     * Called when a batch consumption finished. Consumed purchases are processed, those that
     * failed with response 6 are consumed again.
     * 
     * @param purchases consumed purchases
     * @param results results matching the purchases by index
     */
    public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results)
    {
        if (purchases != null) {
            // removeAll drops every equal entry. Failures with response 6 are then added back for
            // another attempt.
            mConsumptionQueue.removeAll(purchases);
            for (int currentProduct = 0; currentProduct < purchases.size(); currentProduct++) {
                Purchase  currentPurchase = purchases.get(currentProduct);
                // results must match purchases by index and be at least as long, or get throws.
                IabResult currentResult   = results.get(currentProduct);

                if (currentResult.isFailure()) {
                    if (currentResult.getResponse() == 6) {
                        // Retry the consumption
                        mConsumptionQueue.add(currentPurchase);
                    }
                    else {
                        Log.d("PURCHASE_TAG", "Removing from consume queue! Error code: " + currentResult.getResponse());
                    }
                }
                else {
                    beginPurchaseProcessing(currentPurchase);
                }
            }
            
            // Retries everything left in the queue, including entries from other consumptions
            // still in flight.
            if (!mConsumptionQueue.isEmpty()) {
                consumePurchases(new ArrayList<Purchase>(mConsumptionQueue));
            }
        }
        else {
            Log.d("StoreManagerGooglePlay", "There were no purchases consumed.");
            // results may be null here, so it is checked on every pass.
            for (int currentProduct = 0; results != null && currentProduct < results.size(); currentProduct++) {
                Log.d("StoreManagerGooglePlay - Result", results.get(currentProduct).getMessage());
            }
        }
    }

    /**
     * Maps store response codes to Types fail reasons. For example, 7 stays 7 and 8 becomes 1,
     * while 0, 2, 5 and unlisted codes become FAIL_REASON_UNKNOWN_ERROR (8).
     */
    public final static int getFailReasonForResponse(int response) {
        int failReason = Types.FAIL_REASON_UNKNOWN_ERROR;

        switch (response) {
        case 1:
            failReason = Types.FAIL_REASON_USER_CANCELLED;
            break;
            
        case 3:
            failReason = Types.FAIL_REASON_OS_PURCHASE_ERROR;
            break;
            
        case 4:
            failReason = Types.FAIL_REASON_PRODUCT_NOT_FOUND_ERROR;
            break;
            
        case 6:
            failReason = Types.FAIL_REASON_OS_ERROR;
            break;
            
        case 7:
            failReason = Types.FAIL_REASON_PRODUCT_ALREADY_PURCHASED;
            break;
            
        case 8:
            failReason = Types.FAIL_REASON_INVALID_RECEIPT;
            break;
                
        default:
            break;
        }
        
        return failReason;
    }
    
    /**
     * Native method that is called by a StoreManager to report a transaction failure to the C++ layer.
     * 
     * @param failedProductId product id of the product that failed the purchase transaction.
     * @param failReason reason for the transaction failure, as defined in Types.
     * @param code response code of the store
     * @param message text giving more detail on what error occurred, if available
     */
    public static native void transactionFailed(String failedProductId, int failReason, int code, String message);
    
    /**
     * Native method that is called by a StoreManager to report that the purchase product query has failed and to return
     * the reason for it to the C++ layer.
     * 
     * @param failReason reason for the product request failure.
     * @param code error code, if available
     * @param message text giving more detail on what error occurred, if available
     */
    public static native void productsQueryFailed(int failReason, int response, int code, String message);
    
    /**
     * Native method that is called by a StoreManager to report that the purchase product query has been successfully finished and to return
     * the list of products that were received to the C++ layer.
     * 
     * @param count number of products in the list
     */
    public static native void productsQuerySuccessful(int count, SkuDetails[] products);
    
    /**
     * Native method that is called by a StoreManager to report that the restore purchase product query has failed and to return
     * the reason for it to the C++ layer.
     * 
     * @param failReason reason for the restore request failure.
     * @param code response code of the store
     * @param message text giving more detail on what error occurred, if available
     */
    public static native void restorePurchasesQueryFailed(int failReason, int code, String message);
    
    /**
     * Native method that is called by a StoreManager to report that the restore product query has been successfully finished and to return
     * the list of purchases that were received to the C++ layer.
     * 
     * @param productIDs restored purchases
     */
    public static native void restorePurchasesQuerySuccessful(Purchase [] productIDs);
    
    /**
     * Native method that is called by a StoreManager to process a given purchase transaction.
     * 
     * @param purchase purchase to process
     * @return true if the purchase was processed, false if it has to be queued
     */
    public static native boolean processTransaction(Purchase purchase);
}
