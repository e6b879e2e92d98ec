package com.ralvidor.inapppurchase;

import com.ralvidor.inapppurchase.googleplayutil.IabHelper;
import com.ralvidor.inapppurchase.googleplayutil.IabResult;
import com.ralvidor.inapppurchase.googleplayutil.Inventory;
import com.ralvidor.inapppurchase.googleplayutil.Purchase;

import java.util.ArrayList;

/**
 * This class' main job is to receive the results of an inventory query to the store server and collect the purchases
 * of the requested products (or all purchases when no products were requested), then hand them to the store manager.
 */
public class ProductsQueryRequestDelegate implements IabHelper.QueryInventoryFinishedListener
{
    // Reference to the StoreManager this class is operating with
    StoreManagerGooglePlay mStoreManager            = null;
    ArrayList<String>      mProductsToQuery         = null;

    /**
     * Constructor used to instantiate the class.
     * 
     * @param manager   Manager object that will receive the results of the query after it finishes 
     * @param productsToQuery IDs of the products to look for; null or empty means all purchases
     */
    public ProductsQueryRequestDelegate(StoreManagerGooglePlay manager, String []productsToQuery)
    {
        mStoreManager = manager;
        // The list is always created, so a null array becomes an empty list, which
        // onQueryInventoryFinished treats as "all purchases". Duplicate IDs are kept as given.
        mProductsToQuery = new ArrayList<String>();
        
        if (productsToQuery != null) {
            for (String productID : productsToQuery) {
                mProductsToQuery.add(productID);
            }
        }
    }

    /**
     * this method will be called to handle the response from the product query.
     * 
     * @param result result of the query
     * @param inv the Inventory of OUR products that we have access to
     */
    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inv)
    {
        // Stays null when the query failed. The manager only uses the list when the result is a
        // success.
        ArrayList<Purchase> purchaseDetails = null;

        if (result.isSuccess()) {
        	purchaseDetails = new ArrayList<Purchase>();
            // An empty list means no filter, so every purchase in the inventory is collected.
            if (!mProductsToQuery.isEmpty()) {
                for (String productID : mProductsToQuery) {
                	// Requested products with no purchase are skipped, so the result can be
                	// shorter than the request, or empty.
                	if (inv.hasPurchase(productID)) {	
                		purchaseDetails.add(inv.getPurchase(productID));
                	}
                }
            }
            else {
                purchaseDetails.addAll(inv.getAllPurchases());
            }
        }

        // Called on both success and failure, so the manager always hears back.
        mStoreManager.productsQueryFinished(result, purchaseDetails);
    }

    /**
     * Accessor to return the list of products we would like to query
     * 
     * @return ArrayList<String> list of IDs of the products to query
     */
    public final ArrayList<String> productsToQuery() { return mProductsToQuery; }
}
