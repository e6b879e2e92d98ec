/*
 * Map keys under which the identify and login endpoints are registered.
 */
package com.ralvidor.darkmatter.gameservice;

public class GameServiceEndpointKeys {
    // constants
    public final static String IDENTIFY            = "identify";
    public final static String LOGIN            = "login";
}
