package io.presage;

import android.content.Context;

/**
 * Stand-in for the Ogury (Presage) SDK's Presage: SDK start with the app's API key. This stand-in
 * only prints the start; its ads do not depend on it.
 */
public final class Presage {
    private static final Presage instance = new Presage();

    private Presage() {
    }

    public static Presage getInstance() {
        return instance;
    }

    public void start(String apiKey, Context context) {
        System.out.println("[Ogury] started with API key " + apiKey);
    }
}
