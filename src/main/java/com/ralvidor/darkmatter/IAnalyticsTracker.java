package com.ralvidor.darkmatter;

/**
 * What DarkMatter and StoreFront send analytics through; AnalyticsAPI implements it.
 */
public interface IAnalyticsTracker {

	void sendAnalyticsEvent(String eventName, String category, String subcategory1, String subcategory2, String value, String... customParameters);

	void sendPurchaseEvent(String productID, float usdPrice, String transactionTimeInMillis, String transactionID, String... customParameters);
}
