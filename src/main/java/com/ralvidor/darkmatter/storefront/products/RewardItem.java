package com.ralvidor.darkmatter.storefront.products;

/**
 * One reward granted by a product purchase.
 */
public class RewardItem
{
    /**
     * What type of reward this item is.
     */
    public String rewardType = "";

    /**
     * How much of the reward is given.
     */
    public int amount = 0;

    @Override
    public String toString()
    {
        // amount is a whole count, unlike the float amount in CostItem.
        return "rewardType: " + rewardType + "\n"
               + "amount: " + amount;
    }

}
