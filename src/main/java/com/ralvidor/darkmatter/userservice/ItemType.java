package com.ralvidor.darkmatter.userservice;

/**
 * Constant names match the CATEGORY_TYPE strings in UserServiceAnalyticKeys.
 */
public enum  ItemType
{
    /**
     * Inventory type for currency.
     */
    bank,

    /**
     * Inventory type for storage objects.
     */
    storage_data
}
