package com.ralvidor.darkmatter.storefront;

/**
 * Allows for a new state within the store to be valid starting from a particular time (from chronos)
 */
class StoreStateTimerData {
    /**
     * The name of the state that will be valid
     */
    public String state = "";

    /**
     * The chronos name that decides when the state will be valid
     */
    public String chronosTimerName = "";
}
