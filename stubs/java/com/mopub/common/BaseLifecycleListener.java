package com.mopub.common;

import android.app.Activity;

/**
 * Stand-in for the MoPub SDK's BaseLifecycleListener: a LifecycleListener that ignores every event,
 * for subclasses to override the ones they need.
 */
public class BaseLifecycleListener implements LifecycleListener {
    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onBackPressed(Activity activity) {
    }
}
