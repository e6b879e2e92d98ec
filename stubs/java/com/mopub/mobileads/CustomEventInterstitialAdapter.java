package com.mopub.mobileads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the MoPub SDK's CustomEventInterstitialAdapter: builds a custom event interstitial
 * from its class name, as MoPub does, passes on load, show and invalidate, and is the listener the
 * custom event reports to. Each report is printed and recorded in order.
 */
public class CustomEventInterstitialAdapter
        implements CustomEventInterstitial.CustomEventInterstitialListener {
    private final CustomEventInterstitial customEvent;
    private final List<String> events = new ArrayList<>();

    public CustomEventInterstitialAdapter(String className) {
        try {
            customEvent = Class.forName(className).asSubclass(CustomEventInterstitial.class)
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No custom event interstitial " + className, e);
        }
    }

    public void loadInterstitial(Context context, Map<String, Object> localExtras,
            Map<String, String> serverExtras) {
        customEvent.loadInterstitial(context, this, localExtras, serverExtras);
    }

    public void showInterstitial() {
        customEvent.showInterstitial();
    }

    public void invalidate() {
        customEvent.onInvalidate();
    }

    /** The reports received so far, oldest first, such as "onInterstitialFailed NO_FILL". */
    public List<String> getEvents() {
        return events;
    }

    private void record(String event) {
        events.add(event);
        System.out.println("[MoPub] " + customEvent.getClass().getSimpleName() + ": " + event);
    }

    @Override
    public void onInterstitialLoaded() {
        record("onInterstitialLoaded");
    }

    @Override
    public void onInterstitialFailed(MoPubErrorCode errorCode) {
        record("onInterstitialFailed " + errorCode);
    }

    @Override
    public void onInterstitialShown() {
        record("onInterstitialShown");
    }

    @Override
    public void onInterstitialClicked() {
        record("onInterstitialClicked");
    }

    @Override
    public void onLeaveApplication() {
        record("onLeaveApplication");
    }

    @Override
    public void onInterstitialDismissed() {
        record("onInterstitialDismissed");
    }
}
