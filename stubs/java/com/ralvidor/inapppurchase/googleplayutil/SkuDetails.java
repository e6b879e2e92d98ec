package com.ralvidor.inapppurchase.googleplayutil;

/**
 * Stand-in for the billing helper's product details class (Google's in-app-billing sample code,
 * which the project used but does not hold). The project names it only as the element type of the
 * native StoreManagerGooglePlay.productsQuerySuccessful and calls none of its members. The stand-in
 * knows the details of no product, so it never makes one.
 */
public class SkuDetails {
    private SkuDetails() {
    }
}
