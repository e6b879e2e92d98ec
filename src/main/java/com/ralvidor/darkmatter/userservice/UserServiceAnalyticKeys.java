package com.ralvidor.darkmatter.userservice;

/**
 * Event names passed to the error service; changing a string changes the event name that gets
 * reported.
 */
public class UserServiceAnalyticKeys
{
    /**
     * Category keys for inventory types.
     */
    public static final String CATEGORY_TYPE_BANK = "bank", CATEGORY_TYPE_STORAGE = "storage_data";

    /**
     * category Operation names.
     */
    public static final String CATEGORY_OPP_GET = "get", CATEGORY_OPP_POST = "post";

    /**
     * name for init.
     */
    public static final String NAME_INIT = "_usinite", NAME_INIT_USER = "_usinitusre";

    /**
     * name for get inventory.
     */
    public static final String NAME_INV_GET = "_usinvgete";

    /**
     * name for set inventory.
     */
    public static final String NAME_INV_SET = "_usinvsete";

    /**
     * name for user profile get.
     */
    public static final String NAME_PROFILE_GET  = "_usgete";

    /**
     * key for set user profile.
     */
    public static final String NAME_PROFILE_SET = "_ussete";

    /**
     * key for user profile add.
     */
    public static final String NAME_PROFILE_ADD = "_usadde";
}
