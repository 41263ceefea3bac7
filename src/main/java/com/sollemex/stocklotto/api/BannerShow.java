/*
 * Shows ads inside an Android activity: a popup from the bannersdk PopupAds class with an AdMob
 * interstitial as fallback, a small BannerAds banner with an AdMob AdView as fallback, and an
 * AdMob rewarded video. loadPopupBanner has to run before showPopupBanner or showPopupBannerNow,
 * because it builds the interstitial and the popup listener that those calls attach. Each show
 * call stores its onAdClosed callback in a static field and clears a static flag, and every close,
 * failure or skip path sets that flag before calling back. The rewarded video needs
 * loadRewardedVideoAd before showRewardedVideoAd.
 */
package com.sollemex.stocklotto.api;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.sollemex.bannersdk.BannerAds;
import com.sollemex.bannersdk.PopupAds;
import com.sollemex.stocklotto.R;

public class BannerShow {
    /**
     * Static, so every BannerShow instance shares this counter that spaces popups; starting at 4
     * makes the first showPopupBanner call load a popup.
     */
    public  static  int numberShowPopup = 4;
    AdView adView;
    Activity activity;
    BannerAds bannerAds;
    /**
     * Passed, together with the type string, to every BannerAds and PopupAds loadAds call.
     */
    String strID = "";

    AdRequest adRequest;


    AdLoader.Builder builder;
    AdLoader adLoader;
    PopupAds popupAdstar;
    /** Set by loadPopupBanner and given to every popup made after it. */
    PopupAds.PopupAdsListener popupAdsListener;
    InterstitialAd popupAdMob;

    //popup
    int checkErrorPopup = 0;

    /**
     * Static guard that the show methods clear; every path that fires mOnAdClosed sets it first,
     * so a popup close and a later interstitial close cannot both call back for one show.
     */
    private static boolean checkOnAdClosed;
    /**
     * Static, so the latest show call on any instance owns the callback.
     */
    private static  onAdClosed mOnAdClosed;

    /**
     * Makes the first popup that showPopupBanner loads on this instance use type "1", whatever
     * type was requested.
     */
    private boolean starPopup = false;
    RewardedVideoAd mRewardedVideoAd;


    private OnRewardedVideoAdListener mOnRewardedVideoAdListener = null;

    /**
     * Set only by onRewarded and cleared on each load, so closing the video before a reward is
     * granted reports failure.
     */
    boolean rewardedSuccess = false;


    public BannerShow(Activity activity,String strID){
        this.strID = strID ;
        this.activity = activity;
        adRequest = new AdRequest.Builder()
                .addTestDevice("014AB8DA4684336CF606A98A225E2CDF")
                .addTestDevice("B1611A9C9F9BD31CAEAA230B4E8B1BAC")
                .addTestDevice("F013FD7D132FF301221F3C0A4F4816CC")
                .addTestDevice("E841806D483C5EE2F898E439212CA20C")
                .addTestDevice("F20583B76CAD65802983B46B564C6F8D")
                .addTestDevice("E9E7E3C7743E3578F3EED3F2EEBF7973")
                .addTestDevice("FCB94131FC0B66F6DB0E4406C4A44F4D")
                .build();


    }

    public BannerShow(Activity activity,String strID,String ID_Mob){
        this.strID = strID ;
        this.activity = activity;
        adRequest = new AdRequest.Builder()
                .addTestDevice("014AB8DA4684336CF606A98A225E2CDF")
                .addTestDevice("B1611A9C9F9BD31CAEAA230B4E8B1BAC")
                .addTestDevice("F013FD7D132FF301221F3C0A4F4816CC")
                .addTestDevice("F20583B76CAD65802983B46B564C6F8D")
                .addTestDevice("E841806D483C5EE2F898E439212CA20C")
                .addTestDevice("56C48304B94AF074F006298A3237F36E")
                .addTestDevice("FCB94131FC0B66F6DB0E4406C4A44F4D")
                .build();

        builder = new AdLoader.Builder(activity, ID_Mob);

    }


    public   void loadPopupBanner(){

    //popup
    getShowPopupAdMob();

        // The interstitial is built first so this listener can fall back to it; the listener is
        // also kept in popupAdsListener for the popups that the show methods create.
        popupAdstar = new PopupAds(activity);
        popupAdstar.setPopupAdsListener(popupAdsListener = new PopupAds.PopupAdsListener() {
            @Override
            public void onSuccess(String s) {
                popupAdstar.show();
            }

            @Override
            public void onFailed(String s) {
                // When the bannersdk popup fails, a loaded AdMob interstitial is shown instead,
                // and its own onAdClosed then delivers the callback; without one, the caller is
                // released at once.
                if (popupAdMob.isLoaded()) {
                    popupAdMob.show();

                } else {
                    if (mOnAdClosed != null && !checkOnAdClosed) {
                        checkOnAdClosed = true;
                        mOnAdClosed.onAdClosed();
                    }
                }

            }

            @Override
            public void onClose() {
                if (mOnAdClosed != null && !checkOnAdClosed) {

                    checkOnAdClosed = true;
                    mOnAdClosed.onAdClosed();
                }
            }

            @Override
            public void onOtherAds(String s) {
                // Only "admob" and "facebook" route to the AdMob interstitial; any other network
                // name ends the popup step by calling back.
                if (s.equals("admob") || s.equals("facebook")) {


                    if (popupAdMob.isLoaded()) {
                        popupAdMob.show();

                    } else {
                        if (mOnAdClosed != null && !checkOnAdClosed) {
                            checkOnAdClosed = true;
                            mOnAdClosed.onAdClosed();
                        }
                    }


                } else {
                    if (mOnAdClosed != null && !checkOnAdClosed) {
                        checkOnAdClosed = true;
                        mOnAdClosed.onAdClosed();
                    }
                }

            }

            @Override
            public void onBannerClick(String s) {

            }
        });
    }

    private void getShowPopupAdMob(){

           // A new InterstitialAd is created on each call, so the reloads from onAdFailedToLoad
           // and onAdClosed replace popupAdMob with a fresh instance.
           popupAdMob = new InterstitialAd(activity);
           popupAdMob.setAdUnitId(activity.getString(R.string.adMob_popup));
        popupAdMob.setAdListener(new AdListener() {
            public void onAdLoaded() {

            }

            public void onAdFailedToLoad(int errorCode) {
                // checkErrorPopup is only ever incremented, so at most three reloads follow
                // failures over this object's life: counts 0, 1 and 2 retry, and from 3 on a
                // failure no longer reloads.
                if (checkErrorPopup < 3) {
                    getShowPopupAdMob();
                }
                if (mOnAdClosed != null && !checkOnAdClosed) {

                    switch (errorCode) {
                        case 0:
                            Log.e("showPopupBanner", "popupAdMob onAdFailedToLoad : " + errorCode + " :");
                            break;
                        case 1:
                            Log.e("showPopupBanner", "popupAdMob onAdFailedToLoad : " + errorCode + " :");
                            break;
                        case 2:
                            Log.e("showPopupBanner", "popupAdMob onAdFailedToLoad : " + errorCode + " :");
                            break;
                        case 3:
                            Log.e("showPopupBanner", "popupAdMob onAdFailedToLoad : " + errorCode + " :");
                            break;
                        default:
                            Log.e("showPopupBanner", "popupAdMob onAdFailedToLoad : " + errorCode + " :");
                            break;
                    }

                    // A failed load also releases the waiting caller, since no interstitial can be
                    // shown for it.
                    checkOnAdClosed = true;
                    mOnAdClosed.onAdClosed();
                }

                checkErrorPopup++;
            }

            public void onAdOpened() {

            }

            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {
                if (mOnAdClosed != null && !checkOnAdClosed) {

                    checkOnAdClosed = true;
                    mOnAdClosed.onAdClosed();
                }else{
                    if ( !checkOnAdClosed) {
                        checkOnAdClosed = true;
                        if (mOnAdClosed != null) {
                            mOnAdClosed.onAdClosed();
                        }
                    }
                }
                // Loads the next interstitial right after a close, so one is ready for the next
                // fallback.
                getShowPopupAdMob();
            }
        });
        popupAdMob.loadAd(adRequest);

    }


    /**
     * Callback a caller receives when the popup step ends, whether the ad was closed, failed or
     * skipped.
     */
    public interface onAdClosed {
        void onAdClosed();
    }

    // The popup is only loaded on every fourth call; otherwise the callback fires right away.
    public void showPopupBanner(int type,onAdClosed mOnAdClosed) {

        String strType = "" + type;
        // Reset on each call so this show can fire its callback once.
        checkOnAdClosed = false;
        BannerShow.mOnAdClosed = mOnAdClosed;

        // Trace from the initial 4: call 1 loads and leaves the counter at 1, calls 2 to 4 call
        // back at once and raise it to 2, 3 and 4, and call 5 loads again.
        if (numberShowPopup >= 4) {
            popupAdstar = new PopupAds(activity);
            // Reuses the listener stored by loadPopupBanner; until that method runs, the field
            // holds null.
            popupAdstar.setPopupAdsListener(popupAdsListener);
            if(!starPopup){
                starPopup = true;
                popupAdstar.loadAds("1",strID);
            }else{
                popupAdstar.loadAds(strType, strID);
            }

            numberShowPopup = 0;
        } else {
            if (mOnAdClosed != null && !checkOnAdClosed) {
                checkOnAdClosed = true;
                mOnAdClosed.onAdClosed();
            }

        }
        numberShowPopup++;
    }

    /**
     * Like showPopupBanner but ignores the counter: every call loads a popup of the given type,
     * and numberShowPopup is left unchanged.
     */
    public void showPopupBannerNow(int type,onAdClosed mOnAdClosed) {

        String strType = "" + type;
        checkOnAdClosed = false;
        BannerShow.mOnAdClosed = mOnAdClosed;

        popupAdstar = new PopupAds(activity);
        popupAdstar.setPopupAdsListener(popupAdsListener);
        popupAdstar.loadAds(strType, strID);

    }

    public  void getShowBannerSmall(int type){

        String  strType = ""+type;
        // Needs a BannerAds view with id bannerAds in the activity's current layout.
        bannerAds = (BannerAds) activity.findViewById(R.id.bannerAds);
        bannerAds.setDebug(false);
        bannerAds.setBannerAdsListener(new BannerAds.BannerAdsListener() {
            @Override
            public void onSuccess(String s) {

                bannerAds.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailed(String s) {
                bannerAds.setVisibility(View.GONE);
                // On failure, or when the server names another network, the AdMob AdView in the
                // same layout is loaded instead.
                getShowBannerAdMob(activity);
                Log.e("bannerAds","onFailed"+s);
            }

            @Override
            public void onOtherAds(String s) {

                getShowBannerAdMob(activity);

            }

            @Override
            public void onBannerClick(String s) {

            }
        });
        bannerAds.loadAds(strType,strID);

    }

    /**
     * Any exception while finding, setting up or loading the AdView lands in the catch, which
     * hides the view.
     */
    public  void getShowBannerAdMob(Activity activity){
        try {
            adView = (AdView) activity.findViewById(R.id.adView);
            adView.setVisibility(View.VISIBLE);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // A failed load sets the AdView to GONE, so it takes no space in the layout.
                    adView.setVisibility(View.GONE);
                }

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdLeftApplication() {

                }

                @Override
                public void onAdClosed() {

                }
            });
            adView.loadAd(adRequest);
        }catch (Exception e){
            adView.setVisibility(View.GONE);
        }

    }

    public void adViewNativeInstall(NativeAppInstallAd nativeAppInstallAd ,NativeAppInstallAdView adView){

    }


    /**
     * Uses the shared rewarded video instance and replaces its listener; the callbacks below
     * report to whichever listener the latest showRewardedVideoAd call stored.
     */
    public void loadRewardedVideoAd(String  Ad_Mob) {
        rewardedSuccess = false;
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);


        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                rewardedSuccess = false;
            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoCompleted() {
            }

            @Override
            public void onRewardedVideoAdClosed() {
                // Closing decides the result: if onRewarded has fired, onSuccess is called,
                // otherwise onFailed with "Closed".
                if (mOnRewardedVideoAdListener != null && rewardedSuccess) {
                    mOnRewardedVideoAdListener.onSuccess();
                }else if (mOnRewardedVideoAdListener != null) {
                    mOnRewardedVideoAdListener.onFailed("Closed");
                }

            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                rewardedSuccess = true;
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {

                if (mOnRewardedVideoAdListener != null ) {
                    mOnRewardedVideoAdListener.onFailed("VideoAdFailed");
                }


            }

            @Override
            public void onRewardedVideoStarted() {
            }
        });

        // The ad unit id comes from the caller, unlike the interstitial, whose id is read from
        // string resources.
        mRewardedVideoAd.loadAd(Ad_Mob,
                adRequest);
    }

    /**
     * Result of a rewarded video: onSuccess only after a reward and a close, otherwise onFailed
     * with a short reason such as "Closed", "VideoAdFailed" or "isLoaded".
     */
    public interface OnRewardedVideoAdListener {
        void onSuccess();

        void onFailed(String toastString);
    }

    /**
     * Must follow loadRewardedVideoAd, which sets mRewardedVideoAd; the listener is stored before
     * showing so the close and load-failure callbacks reach it, and a video that is not loaded
     * reports onFailed("isLoaded") at once.
     */
    public void showRewardedVideoAd(OnRewardedVideoAdListener mOnRewardedVideoAdListener) {
        this.mOnRewardedVideoAdListener = mOnRewardedVideoAdListener;

        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();

        }else{
            if (mOnRewardedVideoAdListener != null ) {
                mOnRewardedVideoAdListener.onFailed("isLoaded");
            }
        }

    }

    public void showNativeList(NativeContentAdView nativeAppInstallAd ,int postin) {
    }

    public void showNativeList(NativeAppInstallAdView nativeAppInstallAd, int postin) {

    }
}
