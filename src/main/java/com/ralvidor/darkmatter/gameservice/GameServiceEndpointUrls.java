/*
 * Default relative paths for the identify and login endpoints.
 */
package com.ralvidor.darkmatter.gameservice;

public class GameServiceEndpointUrls {
    public final static String IDENTIFY         =  "/users/identify";
    public final static String LOGIN            =  "/users/login/facebook";
}
