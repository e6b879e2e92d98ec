package com.fgl.enhance;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the Enhance SDK's Enhance entry point: holds the activity in front, which the app
 * hands over, and that activity's application context.
 */
public final class Enhance {
    private static Activity foregroundActivity;
    private static Context applicationContext;

    private Enhance() {
    }

    /** The application context stays known after the activity is cleared with null. */
    public static void setForegroundActivity(Activity activity) {
        foregroundActivity = activity;
        if (activity != null) {
            applicationContext = activity.getApplicationContext();
        }
    }

    public static Activity getForegroundActivity() {
        return foregroundActivity;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
