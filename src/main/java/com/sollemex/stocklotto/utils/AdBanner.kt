package com.sollemex.stocklotto.utils

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.View
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.sollemex.stocklotto.R
import android.widget.FrameLayout

/**
 * Holds at most one banner reference; each loadBanner call replaces it, and destroyBanner releases
 * only that one.
 */
object AdBanner {
    private const val TAG = "AdManager"
    private var interstitialAd: InterstitialAd? = null
    private var adView: AdView? = null

    fun loadBanner(
        context: Context,
        adContainer: FrameLayout,
        pageName: String,
        callback: AdLoadCallback
    ) {
        MyLog.d("Loading banner for page: $pageName")

        // Create AdView
        val view = AdView(context).apply {
            adUnitId = context.getString(R.string.admob_banner)
            setAdSize(getAdSize(context))
            adContainer.addView(this)
            // Hide adContainer from the layout until the banner loads successfully
            adContainer.visibility = View.GONE
        }

        // Load banner
        val adRequest = AdRequest.Builder().build()
        view.loadAd(adRequest)

        // Add listener to handle loading events
        view.adListener = object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                MyLog.d("Banner loaded successfully for page: $pageName")
                // Show adContainer once the banner is loaded
                adContainer.visibility = View.VISIBLE
                callback.onAdLoaded(pageName)
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                super.onAdFailedToLoad(adError)
                MyLog.d("Banner failed to load for page: $pageName, Error: ${adError.message}")
                // Hide adContainer in case of failure
                adContainer.visibility = View.GONE
                callback.onAdFailedToLoad(pageName, adError.message)
            }

            override fun onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // takes the full screen.
            }

            override fun onAdClicked() {
                // Code to be executed when the user clicks on an ad.
            }

            override fun onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }

            override fun onAdImpression() {
            }
        }
        adView = view
    }

    fun getAdSize(context: Context): AdSize {
        val displayMetrics = context.resources.displayMetrics

        // On API 30+ the width comes from the current window bounds
        val widthPixels = if (Build.VERSION.SDK_INT >= 30) {
            (context as Activity).windowManager.currentWindowMetrics.bounds.width()
        } else {
            displayMetrics.widthPixels
        }
        val density = displayMetrics.density

        // Pixels to dp, truncated: 1080 px at density 2.75 gives 392.7, stored as 392.
        val adWidth = (widthPixels / density).toInt()

        // The SDK picks the height for the current orientation, so the size matches that
        // orientation only.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth)
    }

    /**
     * Does nothing when no banner is held, and calling it twice is harmless.
     */
    fun destroyBanner() {
        adView?.destroy()
        adView = null
    }

    // Callback interface to notify when the ad is loaded or failed to load
    interface AdLoadCallback {
        fun onAdLoaded(pageName: String)
        fun onAdFailedToLoad(pageName: String, error: String)
    }
}
