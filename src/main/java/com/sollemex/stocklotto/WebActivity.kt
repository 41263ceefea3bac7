/*
 * Shows a web article in a WebView, identified by the "id" extra and titled with the "name" extra,
 * with a banner ad placed in a container on the same screen. initData reads the extras, binds the
 * views, starts the banner load, configures the WebView and then loads the page URL with the id
 * appended. AppWebViewClients shows the progress bar until a page finishes, sends store and video
 * links to an external app, blocks some game links, and reports certificate errors in a dialog.
 * onDestroy releases whichever banner view exists and the WebView before the base teardown.
 */
package com.sollemex.stocklotto

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.anymind.anysdk.AnyManagerAPSUtil
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.sollemex.stocklotto.base.BaseActivity
import com.sollemex.stocklotto.utils.AdBanner
import com.sollemex.stocklotto.utils.MyLog

class WebActivity : BaseActivity(), View.OnClickListener {

    private var webView: WebView? = null
    private var progressBar: ProgressBar? = null
    private var btn_back: Button? = null;

    private var mTvName: TextView? = null
    private var strID: String? = null
    private var strName: String? = null

    private var adView: AdManagerAdView? = null
    private var mAdView: AdView? = null
    /**
     * Chooses the banner type in loadBannerAnyMine: false builds an AdView whose request carries
     * the extras bundle, and true builds an AdManagerAdView with a plain request.
     */
    private var isFromAdMob = false
    private var bannerView: FrameLayout? = null

    override fun initData(savedInstanceState: Bundle?) {
        // Precondition: the launching Intent must carry extras, or the !! throws here; a missing
        // key only yields null.
        strID = intent.extras!!.getString("id")
        strName = intent.extras!!.getString("name")

        webView = findViewById(R.id.webView)
        progressBar = findViewById(R.id.progressBar)
        btn_back = findViewById(R.id.btn_back)
        mTvName = findViewById(R.id.mTvName)
        btn_back?.setOnClickListener(this@WebActivity)
        mTvName?.setText(strName)

        bannerView = findViewById(R.id.ad_view_container_web)
        // The slot id and the 320 by 50 size are packed into a bundle that becomes network extras
        // for the SDK's custom event class.
        val bundle =
            AnyManagerAPSUtil.createAdMobBannerRequestBundle(
                "YOUR_ANYMIND_BANNER_SLOT_ID",
                320,
                50
            )

        loadBannerAnyMine(getString(R.string.admob_banner), bundle)

        val mWebSettings = webView?.settings
        mWebSettings?.let {
            it.javaScriptEnabled = true
            it.allowFileAccess = true
            it.builtInZoomControls = true
            // Constructing the client makes the progress bar visible at once; progressBar!! throws
            // if the layout has no such view.
            webView?.webViewClient = AppWebViewClients(progressBar!!)
            it.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        // strID becomes the id query parameter, so an id of "123" requests ...&id=123.
        webView?.loadUrl("https://app-host.example/mobileweb/webview_stock/webview.php?OS=Android&p=artide_webview&id=$strID")
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> {
                this@WebActivity.finish()
            }
        }
    }

    override fun onDestroy() {
        // Both ad views are released because either one may have been created; the WebView goes
        // before super.onDestroy.
        mAdView?.destroy()
        adView?.destroy()
        webView?.destroy()
        super.onDestroy()
    }

    private fun loadBannerAnyMine(adUnitId: String, bundle: Bundle?) {
        MyLog.d("loadBannerAnyMine loading")
        // An empty unit id only logs, so the banner container stays empty.
        if (adUnitId.isNotEmpty()) {
            if (!isFromAdMob) {
                MyLog.d("isFromAdMob == true")
                mAdView = AdView(this)
                mAdView!!.setAdSize(AdBanner.getAdSize(this))
                mAdView!!.setAdUnitId(adUnitId)

                val adRequest = AdRequest.Builder()
                    .addNetworkExtrasBundle(
                        AnyManagerAPSUtil.getAPSAdMobCustomEventClass(),
                        bundle ?: Bundle()
                    ).build()
                mAdView?.loadAd(adRequest)
                bannerView?.addView(mAdView)

                // The listener is attached after loadAd and only logs the outcome.
                mAdView?.adListener = object : AdListener() {

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        super.onAdFailedToLoad(loadAdError)
                        MyLog.d("AdMob Banner failed to load: $loadAdError")
                    }

                    override fun onAdLoaded() {
                        super.onAdLoaded()
                        MyLog.d("AdMob Banner Ad Loaded")
                    }
                }
            } else {
                MyLog.d("isFromAdMob == false")
                adView = AdManagerAdView(this)
                // This branch uses the fixed BANNER size and attaches no network extras.
                adView!!.setAdSize(AdSize.BANNER)
                adView!!.setAdUnitId(adUnitId)
                val request: AdManagerAdRequest = AdManagerAdRequest.Builder().build()
                adView?.loadAd(request)
                bannerView?.addView(adView)
                adView?.adListener = object : AdListener() {
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        super.onAdFailedToLoad(loadAdError)
                        MyLog.d("AdManager Ad failed to load: $loadAdError")
                    }

                    override fun onAdLoaded() {
                        super.onAdLoaded()
                        MyLog.d("AdManager Banner Ad Loaded")
                    }
                }
            }
        } else {
            MyLog.d("adUnitId is null or empty")
        }
    }

    override fun getLayoutById(): Int = R.layout.activity_web

    inner class AppWebViewClients(private val progressBar: ProgressBar) : WebViewClient() {

        init {
            progressBar.visibility = ProgressBar.VISIBLE
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            try {
                if (url.contains("play.google.com") || url.contains("youtube.com")) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(url)
                        )
                    )
                    return true
                } else if (url.contains("game-site.example")) {
                    val temp = url.replace("game-site.example", "")
                    if (temp.contains("game")) {
                        Toast.makeText(mContext, "Error", Toast.LENGTH_SHORT).show()
                        return true
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return false
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            // The bar is hidden on every finished page, and since only init shows it, later
            // navigations run without it.
            progressBar.visibility = ProgressBar.GONE
        }

        /**
         * Every branch of the when below assigns this before setMessage reads it, so the lateinit
         * is always initialized in time.
         */
        private lateinit var errorMessage: String
        override fun onReceivedSslError(
            view: WebView,
            handler: SslErrorHandler,
            error: SslError
        ) {
            // The default WebViewClient handler cancels the load, so the dialog only explains the
            // failure, and OK simply dismisses it.
            super.onReceivedSslError(view, handler, error)

            val alertDialog = AlertDialog.Builder(mContext).create()

            // Only four primary error codes get specific text; any other code, such as
            // SSL_DATE_INVALID, falls to the generic message.
            when (error.primaryError) {
                SslError.SSL_NOTYETVALID -> errorMessage = "The certificate is not yet valid."
                SslError.SSL_EXPIRED -> errorMessage = "The certificate has expired."
                SslError.SSL_IDMISMATCH -> errorMessage = "The certificate Hostname mismatch."
                SslError.SSL_UNTRUSTED -> errorMessage = "The certificate authority is not trusted."
                else -> errorMessage = "Certificate error."
            }

            alertDialog.setTitle("SSL Certificate Error")
            alertDialog.setMessage(errorMessage)

            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK") { dialog, which ->
                dialog.dismiss()
            }

            alertDialog.show()
        }
    }
}
