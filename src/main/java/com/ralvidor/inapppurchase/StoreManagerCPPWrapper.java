/*
 * Declares one static native purchase method taking a product ID, returning boolean.
 */
package com.ralvidor.inapppurchase;

public class StoreManagerCPPWrapper {

	public static native boolean purchase(String productId);
}
