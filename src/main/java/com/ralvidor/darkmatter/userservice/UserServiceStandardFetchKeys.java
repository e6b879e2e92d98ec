package com.ralvidor.darkmatter.userservice;

/**
 * Standard User Fetch Config Keys
 */
public class UserServiceStandardFetchKeys {
    /**
     * Fetch config keys, passed as key or fetchID to the profile manager.
     */
    public static final String ON_LOAD = "onLoad";
    public static final String ON_CONFLICT = "onConflict";
}
