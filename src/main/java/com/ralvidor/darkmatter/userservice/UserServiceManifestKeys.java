package com.ralvidor.darkmatter.userservice;

/**
 * SERVICE and SEND_ANALYTICS form the manifest path UserService.initialize reads; a missing value
 * means false.
 */
public class UserServiceManifestKeys
{
    /**
     * The service for User Service.
     */
    public static final String SERVICE = "userService";

    /**
     * The key for whether analytics should be sent.
     */
    public static final String SEND_ANALYTICS = "sendAnalytics";

    /**
     * The base keys for non specific data in the objects.
     */
    public static final String DATA_INITVALUE = "_initValue", DATA_TITLE = "_title", DATA_GAMECONFIG = "_gameConfig";
}
