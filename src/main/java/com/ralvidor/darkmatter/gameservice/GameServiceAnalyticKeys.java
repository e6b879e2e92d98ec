/*
 * Shared string constants: five analytics event names, two result values (success and fail) and
 * two login categories (facebook and guest), so every caller refers to the same spellings.
 */
package com.ralvidor.darkmatter.gameservice;

public class GameServiceAnalyticKeys {
    public static final String VALUE_FAIL = "fail";
    public static final String VALUE_SUCCESS = "success";
    public static final String NAME_INIT = "_gsinit";
    public static final String NAME_LOGIN = "_gslogin";
    public static final String NAME_LOGOUT = "_gslogout";
    public static final String NAME_CONFIGURATION = "_gsconfige";
    public static final String NAME_ACCOUNT_CONFLICT = "_gsconf";
    public static final String CATEGORY_FACEBOOK = "facebook";
    public static final String CATEGORY_GUEST = "guest";
}
