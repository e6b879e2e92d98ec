package com.ralvidor.darkmatter.storefront;

// implement this to check whether a user has enough currency in its inventory for a purchase
public interface IPlayerInventory {
    public boolean hasEnoughCurrency(String currencyDefinitionId, int amount);
}
