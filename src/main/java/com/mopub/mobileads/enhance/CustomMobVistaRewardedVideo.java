/*
 * Adapts a Mobvista reward video handler to MoPub's rewarded video custom event, reporting through
 * the static MoPubRewardedVideoManager calls and the Enhance hooks. checkAndInitializeSdk
 * initializes the shared Mobvista SDK, and loadWithSdkInitialized checks that setup with
 * isConfigured, reads the unit and reward ids, and posts handler creation and loading to mHandler.
 * m_isReady ties loading and showing together: the load callbacks set it, hasVideoAvailable and
 * showVideo read it, showVideo clears it, and fetchAd skips loading while it is true. After each
 * close the listener reports the reward outcome and the close, then loads again. Activity
 * lifecycle events go to a shared listener that does nothing.
 */
package com.mopub.mobileads.enhance;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.fgl.enhance.Enhance;
import com.fgl.thirdparty.common.CommonMoPubMediation;
import com.mobvista.msdk.out.MVRewardVideoHandler;
import com.mobvista.msdk.out.RewardVideoListener;
import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.mobileads.enhance.core.EnhanceCustomEventRewardedVideo;

import fgl.android.support.annotation.NonNull;

import java.util.Map;

public class CustomMobVistaRewardedVideo extends EnhanceCustomEventRewardedVideo
{
    /**
     * Fallback id returned by getAdNetworkId while no load has set m_adUnitId.
     */
    private static final String AD_NETWORK_CONSTANT = "mobvista_id";
    public static final String PARAM_AD_UNIT_ID = "adUnitId";
    /**
     * Second required server extra; its value is passed to show as the reward id.
     */
    public static final String PARAM_REWARD_ID = "rewardId";
    public static String SDK_ID = "mobvista";

    /**
     * Unit id from the latest load that had both keys; every MoPub and Enhance report uses it.
     */
    private String m_adUnitId;
    /**
     * Built once on mHandler's thread and kept; onInvalidate here does not clear it.
     */
    private MVRewardVideoHandler m_rewardedAd;
    /**
     * True between a load success and the next show; gates hasVideoAvailable, showVideo and
     * fetchAd.
     */
    private boolean m_isReady;
    private String m_rewardId;

    @NonNull
    private final Handler mHandler;

    public CustomMobVistaRewardedVideo()
    {
        // The no-argument Handler binds to the Looper of the thread that constructs this object,
        // so posted work runs on that thread.
        mHandler = new Handler();
    }

    @NonNull
    @Override
    public LifecycleListener getLifecycleListener() {
        // The same static no-op listener serves every instance.
        return sLifecycleListener;
    }

    @NonNull
    @Override
    public String getAdNetworkId() {
        // Before any load this returns "mobvista_id"; after a load with adUnitId "X" it returns
        // "X".
        return m_adUnitId != null ? m_adUnitId : AD_NETWORK_CONSTANT;
    }

    @Override
    public boolean checkAndInitializeSdk(@NonNull Activity launcherActivity,
            @NonNull Map<String, Object> localExtras,
            @NonNull Map<String, String> serverExtras) throws Exception
    {
        // Returning false tells the caller not to go on loading; true is returned once
        // initialization has been requested, whatever its outcome, which the load step checks
        // separately.
        if(isAdNetworkEnabled(localExtras, serverExtras)){
            CustomMobVistaShared.initializeSdk(launcherActivity, serverExtras);
            return true;
        }
        else{
            onAdNetworkDisabled();
            return false;
        }
    }

    @Override
    protected void loadWithSdkInitialized(@NonNull Activity activity,
            @NonNull Map<String, Object> localExtras,
            @NonNull Map<String, String> serverExtras) throws Exception
    {
        if(isAdNetworkEnabled(localExtras, serverExtras)){
            // Both the unit id and the reward id are required; if either is missing the failure is
            // reported under whatever m_adUnitId held before, null on a first load.
            if (serverExtras.containsKey(PARAM_AD_UNIT_ID) && serverExtras.containsKey(PARAM_REWARD_ID))
            {
                m_adUnitId = serverExtras.get(PARAM_AD_UNIT_ID);
                m_rewardId = serverExtras.get(PARAM_REWARD_ID);

                // Check whether the SDK initialization succeeded
                if (!CustomMobVistaShared.isConfigured()) {
                    logDebug("Incorrect Mobvista SDK configuration.");
                    onAdError(m_adUnitId, MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR.toString());
                    MoPubRewardedVideoManager.onRewardedVideoLoadFailure(
                            CustomMobVistaRewardedVideo.class, m_adUnitId,
                            MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                    return;
                }

                // Handler creation and loading are posted, so they run on mHandler's thread after
                // this method has returned.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (m_rewardedAd == null) {
                            // The handler takes the current foreground activity from Enhance, not
                            // the activity passed to this method, and is created only once.
                            m_rewardedAd = new MVRewardVideoHandler(Enhance.getForegroundActivity(),
                                    m_adUnitId);

                            m_rewardedAd.setRewardVideoListener(new RewardVideoListener() {

                                /**
                                 * Mobvista rewarded video callbacks
                                 */
                                @Override
                                public void onAdShow() {
                                    logDebug("onAdShow");
                                    onAdShowing(m_adUnitId);
                                    MoPubRewardedVideoManager.onRewardedVideoStarted(
                                            CustomMobVistaRewardedVideo.class, m_adUnitId);
                                }

                                @Override
                                public void onShowFail(String errorMsg) {
                                    logDebug("onShowFail [errorMsg: " + errorMsg + "]");
                                    onAdError(m_adUnitId, errorMsg);
                                    // A failed show is reported as a playback error, not a load
                                    // failure.
                                    MoPubRewardedVideoManager.onRewardedVideoPlaybackError(
                                            CustomMobVistaRewardedVideo.class, m_adUnitId,
                                            MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
                                }

                                @Override
                                public void onVideoLoadSuccess(String unitId) {
                                    logDebug("onVideoLoadSuccess [unitId: " + unitId + "]");
                                    // Marks an ad as ready so hasVideoAvailable returns true and
                                    // showVideo may show it.
                                    m_isReady = true;
                                    onAdReady(m_adUnitId);
                                    MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(
                                            CustomMobVistaRewardedVideo.class, m_adUnitId);
                                }

                                @Override
                                public void onVideoLoadFail(String errorMsg) {
                                    logDebug("onVideoLoadFail [errorMsg: " + errorMsg + "]");
                                    m_isReady = false;
                                    onAdUnavailable(m_adUnitId);
                                    MoPubRewardedVideoManager.onRewardedVideoLoadFailure(
                                            CustomMobVistaRewardedVideo.class, m_adUnitId,
                                            MoPubErrorCode.NETWORK_NO_FILL);
                                }

                                @Override
                                public void onAdClose(boolean isCompleteView, String rewardName,
                                        float rewardAmount) {
                                    logDebug("onAdClose [isCompleteView: " + isCompleteView +
                                            ", rewardName: " + rewardName + ", rewardAmount: " +
                                            rewardAmount + "]");

                                    // A reward needs a complete view and a positive amount; the
                                    // amount is truncated by the int cast, so 2.7 is reported as
                                    // 2.
                                    if (isCompleteView && rewardAmount > 0){
                                        onAdRewarded(m_adUnitId, rewardName, (int)rewardAmount);
                                        MoPubRewardedVideoManager.onRewardedVideoCompleted(
                                            CustomMobVistaRewardedVideo.class, m_adUnitId,
                                            MoPubReward.success(rewardName, (int)rewardAmount));
                                    }else{
                                        // An incomplete view or a zero amount still reports
                                        // completion, with a failure reward.
                                        MoPubRewardedVideoManager.onRewardedVideoCompleted(
                                            CustomMobVistaRewardedVideo.class, m_adUnitId, MoPubReward.failure());
                                    }

                                    // Completion is reported before the close, and showVideo
                                    // already cleared m_isReady, so the fetchAd that follows
                                    // starts a new load.
                                    onAdComplete(m_adUnitId);
                                    MoPubRewardedVideoManager.onRewardedVideoClosed(
                                            CustomMobVistaRewardedVideo.class, m_adUnitId);
                                    fetchAd();
                                }

                                @Override
                                public void onVideoAdClicked(String unitId) {
                                    logDebug("onVideoLoadSuccess");
                                    onAdClicked(m_adUnitId);
                                    MoPubRewardedVideoManager.onRewardedVideoClicked(
                                            CustomMobVistaRewardedVideo.class, m_adUnitId);
                                }
                            });
                        }

                        // Runs on each posted load; if an ad is already ready, fetchAd does
                        // nothing and no load callback follows this request.
                        fetchAd();
                    }
                });
            }
            else{
                // Missing keys fail the load without any Enhance hook being called.
                MoPubRewardedVideoManager.onRewardedVideoLoadFailure(
                        CustomMobVistaRewardedVideo.class, m_adUnitId,
                        MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }
        }
        else{
            onAdNetworkDisabled();
        }
    }

    private void fetchAd()
    {
        if(isAdNetworkEnabled()){
            try{
                // Loads only while no ad is ready and a handler exists; otherwise it returns
                // without reporting anything.
                if(!m_isReady && m_rewardedAd != null){
                    onAdLoading(m_adUnitId);
                    m_rewardedAd.load();
                }
            }
            catch(Exception ex){
                // Exceptions from load are logged and reported to MoPub as a load failure with
                // INTERNAL_ERROR.
                Log.e("MobVista", "exception loading rewarded ad: ", ex);
                MoPubRewardedVideoManager.onRewardedVideoLoadFailure(
                        CustomMobVistaRewardedVideo.class, m_adUnitId, MoPubErrorCode.INTERNAL_ERROR);
            }
            catch(Error er){
                // Errors are caught too, so a throwable from the SDK becomes the same load failure
                // instead of propagating.
                Log.e("MobVista", "error loading rewarded ad: ", er);
                MoPubRewardedVideoManager.onRewardedVideoLoadFailure(
                        CustomMobVistaRewardedVideo.class, m_adUnitId, MoPubErrorCode.INTERNAL_ERROR);
            }
        }
        else{
            onAdNetworkDisabled();
        }
    }

    /**
     * Enhance Ad Rewarded Video Methods
     */
    @Override
    public boolean hasVideoAvailable() {
        // True only when a handler exists and its last load succeeded without a show since.
        return m_rewardedAd != null && m_isReady;
    }

    @Override
    public void showVideo() {
        if(isAdNetworkEnabled()) {
            try {
                if (m_rewardedAd != null && m_isReady) {
                    // Cleared before showing so hasVideoAvailable reports false during playback
                    // and the fetchAd after close may load.
                    m_isReady = false;
                    // Shows with the configured reward id and the advertising id from
                    // CommonMoPubMediation.
                    m_rewardedAd
                            .show(m_rewardId, CommonMoPubMediation.getInstance().getAdverstisingId());
                } else {
                    // With nothing ready, a load is started for a later attempt and this show is
                    // reported as a playback error to both Enhance and MoPub.
                    fetchAd();
                    Log.d("MobVista", "no rewarded ad is currently available");
                    onAdError(m_adUnitId, MoPubErrorCode.VIDEO_PLAYBACK_ERROR.toString());
                    MoPubRewardedVideoManager.onRewardedVideoPlaybackError(
                            CustomMobVistaRewardedVideo.class, m_adUnitId,
                            MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                MoPubRewardedVideoManager.onRewardedVideoPlaybackError(
                        CustomMobVistaRewardedVideo.class, m_adUnitId, MoPubErrorCode.INTERNAL_ERROR);
            } catch (Error er) {
                er.printStackTrace();
                MoPubRewardedVideoManager.onRewardedVideoPlaybackError(
                        CustomMobVistaRewardedVideo.class, m_adUnitId, MoPubErrorCode.INTERNAL_ERROR);
            }
        }
        else{
            onAdNetworkDisabled();
        }
    }

    /**
     * Nothing is released, so the handler and its listener survive invalidation.
     */
    @Override
    protected void onInvalidate() {}

    /**
     * Base Enhance class method overrides
     */
    @Override
    protected String getSdkId() {
        return SDK_ID;
    }

    /**
     * Single static instance shared by all adapters of this class.
     */
    @NonNull
    private static final LifecycleListener sLifecycleListener = new MobVistaLifecycleListener();

    /**
     * Every lifecycle callback is an empty method.
     */
    private static final class MobVistaLifecycleListener implements LifecycleListener {
        @Override
        public void onCreate(@NonNull Activity activity) {}

        @Override
        public void onStart(@NonNull Activity activity) {}

        @Override
        public void onPause(@NonNull Activity activity) {}

        @Override
        public void onResume(@NonNull Activity activity) {}

        @Override
        public void onRestart(@NonNull Activity activity) {}

        @Override
        public void onStop(@NonNull Activity activity) {}

        @Override
        public void onDestroy(@NonNull Activity activity) {}

        @Override
        public void onBackPressed(@NonNull Activity activity) {}
    }
}
