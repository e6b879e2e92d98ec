package com.ralvidor.darkmatter.storefront.products;

/**
 * Plain data holder for one cost of a product; costType is matched against strings such as
 * COST_TYPE_MONEY.
 */
public class CostItem
{
    /**
     * Usd currency.
     */
    public static final String COST_TYPE_MONEY = "money";


    /**
     * What type of currency this item is.
     */
    public String costType = "";

    /**
     * How much does this item cost.
     */
    public float amount = 0.0f;

    @Override
    public String toString()
    {
        // Prints two lines, e.g. "costType: money" then "amount: 1.99".
        return "costType: " + costType + "\n"
               + "amount: " + amount;
    }
}
