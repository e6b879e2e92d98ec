package com.ralvidor.darkmatter.gameservice;

/**
 * The enum used to indicate how the dynamic usertypes should be combined with
 * the server usertypes.
 *
 * Override - The server usertypes override any dynamic ones.
 * Additive - Dynamic and server usertypes will be combined.
 */
public enum UsertypeMethod {
    /**
     * Read through IUsertypes.getUsertypeMethod to decide how getUserTypesAll is computed.
     */
    Override,
    Additive
}
