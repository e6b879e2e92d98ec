package com.cloudtech.ads.callback;

import com.cloudtech.ads.core.CTNative;
import com.cloudtech.ads.vo.AdsNativeVO;

/**
 * Stand-in for the CloudTech SDK's CTAdEventListener: what an ad view reports while it loads and
 * shows.
 */
public interface CTAdEventListener {
    void onInterstitialLoadSucceed(CTNative ctNative);

    void onAdviewIntoLandpage(CTNative ctNative);

    void onAdsVoGotAdSucceed(AdsNativeVO adsNativeVO);

    void onAdviewGotAdSucceed(CTNative ctNative);

    void onAdviewGotAdFail(CTNative ctNative);

    void onStartLandingPageFail(CTNative ctNative);

    void onAdviewDestroyed(CTNative ctNative);

    void onAdviewDismissedLandpage(CTNative ctNative);

    void onAdviewClicked(CTNative ctNative);

    void onAdviewClosed(CTNative ctNative);
}
