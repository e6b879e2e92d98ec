package com.fgl.enhance;

/**
 * Stand-in for the Enhance SDK's Log: prints each message with its level and tag.
 */
public final class Log {
    private Log() {
    }

    public static void d(String tag, String message) {
        System.out.println("D/" + tag + ": " + message);
    }

    public static void e(String tag, String message) {
        System.out.println("E/" + tag + ": " + message);
    }
}
