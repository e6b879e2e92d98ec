/*
 * The three login states: uninitialized, guest, or Facebook.
 */
package com.ralvidor.darkmatter.gameservice;

public enum GameServiceLoginStatus {
    Uninitialized,
    Guest,
    Facebook
}
