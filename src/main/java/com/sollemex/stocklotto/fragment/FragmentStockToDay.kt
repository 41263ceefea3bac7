/*
 * Shows the Thai SET and SET50 index figures and a list of stock entries inside a parent
 * FragmentStock, with interstitial and native ads around the list. The parent pushes data in
 * through setChangeSET, addArrayList and setOnRefresh, and pulling to refresh asks the parent to
 * reload. Index values that arrive before initData has found the views are kept in fields and
 * drawn when initData runs. Item clicks go through a counter that shows an interstitial on the
 * fourth click before StockThaiMoreActivity opens. The interstitial field is shared by both
 * loaders and the click handler, and the native ad is kept so it can be destroyed later.
 */
package com.sollemex.stocklotto.fragment

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.style.BackgroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.sollemex.stocklotto.R
import com.sollemex.stocklotto.StockThaiMoreActivity
import com.sollemex.stocklotto.adapter.StockToDayAdapter
import com.sollemex.stocklotto.base.BaseFragment
import com.sollemex.stocklotto.model.StockThBean
import com.sollemex.stocklotto.utils.Consts
import com.sollemex.stocklotto.utils.MyLog

import java.io.Serializable

/**
 * Receives list row clicks from StockToDayAdapter through onItemClick, which is why the fragment
 * passes itself to every adapter it builds.
 */
class FragmentStockToDay : BaseFragment(),
    StockToDayAdapter.OnItemClickListener {
    // The FragmentStock holding this page, found again when Android re-creates the page.
    private val fragmentStock get() = requireParentFragment() as FragmentStock

    /**
     * Layout id handed to BaseFragment; initData looks up all of its views in mView.
     */
    override fun getLayoutById(): Int {
        return  R.layout.fragment_stock_today
    }
     private var recyclerView: RecyclerView? = null
     var stockToDayAdapter: StockToDayAdapter? = null
    /**
     * Counts item clicks up to 4; it goes back to 0 on the fourth click directly, or in the ad
     * callbacks when an ad is shown.
     */
    private var clickCounter = 0
    /**
     * Holds at most one ready interstitial, filled by setInterstitial or loadInterstitialAd and
     * set to null once shown, failed or not loaded, so a non-null value means an ad can be shown.
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * The native ad on screen, kept so that the next loaded ad or onDestroy can destroy it.
     */
    private var currentNativeAd: NativeAd? = null
    private var adLoader: AdLoader? = null
    private var swipeRefresh: SwipeRefreshLayout? = null
    private var mTvNumberSet: TextView? = null
    private var mTvNumberSet50: TextView? = null
    private var mTvNumberSetSub: TextView? = null
    private var mTvNumberSet50Sub: TextView? = null
    private var mTvDateLast: TextView? = null
    /**
     * Latest index values from the parent; they start empty, and getViewChangeSET draws nothing
     * while modificationdate is empty.
     */
    private var date = ""
    private var set_last = ""
    private var set_change = ""
    private var set_fivezero_last = ""
    private var set_fivezero_change = ""
    private var modificationdate = ""
    /**
     * Current list rows, kept so setAdpterToday can build an adapter from them when the view is
     * set up again.
     */
    private var arrayList: ArrayList<Any> = arrayListOf()
    /**
     * Order matters here: the views must be found before getViewChangeSET and setAdpterToday use
     * them, and the adapter must exist before loadNativeAd, whose failure path calls
     * notifyDataSetChanged on it.
     */
    override fun initData() {

        setInterstitial()

        recyclerView = mView!!.findViewById(R.id.recyclerView)
        swipeRefresh = mView.findViewById(R.id.swipeRefresh)
        mTvNumberSet = mView.findViewById(R.id.mTvNumberSet)
        mTvNumberSet50 = mView.findViewById(R.id.mTvNumberSet50)
        mTvNumberSetSub = mView.findViewById(R.id.mTvNumberSetSub)
        mTvNumberSet50Sub = mView.findViewById(R.id.mTvNumberSet50Sub)
        mTvDateLast = mView.findViewById(R.id.mTvDateLast)

        recyclerView?.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(activity)
        recyclerView?.layoutManager = layoutManager
        // Pull-to-refresh only asks the parent to reload; the spinner is turned off again through
        // setOnRefresh.
        swipeRefresh?.setOnRefreshListener { fragmentStock.loadDataSet() }

        // Draws any index values that setChangeSET stored before the views existed.
        getViewChangeSET()
        setAdpterToday()
        loadNativeAd()
    }

    /**
     * Needs initData to have run first, since swipeRefresh is unwrapped with !!.
     */
    fun setOnRefresh(boolean: Boolean) {
        swipeRefresh!!.isRefreshing = boolean
    }

     /**
      * Stores the values first so they survive until the views exist; getViewChangeSET draws them
      * at once only if the views have already been found.
      */
     fun setChangeSET(
         date: String,
         set_last: String,
         set_change: String,
         set_fivezero_last: String,
         set_fivezero_change: String,
         modificationdate: String
    ) {
        this.date = date
        this.set_last = set_last
        this.set_change = set_change
        this.set_fivezero_last = set_fivezero_last
        this.set_fivezero_change = set_fivezero_change
        this.modificationdate = modificationdate
        getViewChangeSET()
    }

    private fun getViewChangeSET() {

        // Nothing is drawn until the views are found and a modification date has arrived; a value
        // of "-" or empty leaves the matching TextView showing what it had before.
        if (mTvDateLast != null && modificationdate != "") {
            if (set_last != "-" && set_last != "") {
                // Highlight the last two characters (a one-character value whole)
                val start: Int = maxOf(0, set_last.length-2)
                // For "1,234.56" the length is 8, so characters 6 to 8 ("56") get the red
                // background; for "7" start is max(0, -1) = 0 and the whole value is marked.
                val end: Int = set_last.length
                val highlightSpan = SpannableString(set_last)
                highlightSpan.setSpan(BackgroundColorSpan(ContextCompat.getColor(requireActivity(), R.color.red_)), start, end, 0)
                mTvNumberSet!!.text = highlightSpan
            }

            if (set_change != "-" && set_change != "") {
                // Same rule as the SET value but in blue: "+12.34" has length 6, so "34" is
                // marked.
                val start: Int = maxOf(0, set_change.length-2)
                val end: Int = set_change.length
                val highlightSpan = SpannableString(set_change)
                highlightSpan.setSpan(BackgroundColorSpan(ContextCompat.getColor(requireActivity(), R.color.blue2)), start, end, 0)
                mTvNumberSetSub!!.text = highlightSpan
            }

            if (set_fivezero_last != "-" && set_fivezero_last != "") {
                // Highlight the last character
                val start: Int = set_fivezero_last.length-1
                // The emptiness check above keeps start at 0 or more: "987.65" has length 6, so
                // only the "5" at index 5 is marked.
                val end: Int = set_fivezero_last.length
                val highlightSpan = SpannableString(set_fivezero_last)
                highlightSpan.setSpan(BackgroundColorSpan(ContextCompat.getColor(requireActivity(), R.color.red_)), start, end, 0)
                mTvNumberSet50!!.text = highlightSpan
            }
            // Set without the "-" or empty check, so those values are shown exactly as received.
            mTvNumberSet50Sub!!.text = set_fivezero_change
            // The date line reads the update_last text, then " : ", then the date as formatted by
            // Consts.setFormatDateFullTime.
            mTvDateLast!!.text = getString(R.string.update_last) +" : "+ Consts.setFormatDateFullTime(modificationdate)
        }
    }

    /**
     * Builds a new adapter for each new list; recyclerView is unwrapped with !!, so this needs
     * initData to have run first.
     */
    fun addArrayList(arrayList: ArrayList<Any>) {
        this.arrayList = arrayList
        stockToDayAdapter =
            StockToDayAdapter(requireActivity(), arrayList, this)
        recyclerView!!.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(activity)
        recyclerView!!.layoutManager = layoutManager
        recyclerView!!.adapter = stockToDayAdapter
        stockToDayAdapter!!.notifyDataSetChanged()
    }

     /**
      * Builds the adapter from the stored list, which stays empty until addArrayList supplies one.
      */
     private fun setAdpterToday() {
        stockToDayAdapter =
            StockToDayAdapter(requireActivity(), arrayList, this)
        recyclerView!!.adapter = stockToDayAdapter
        stockToDayAdapter!!.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Releases the native ad held by the fragment before the fragment goes away.
     */
    override fun onDestroy() {
        currentNativeAd?.destroy()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * Clicks 1 to 3 open the detail screen at once; on click 4 a loaded interstitial is shown and
     * opening waits for its callback, otherwise the counter resets and the screen opens directly.
     */
    override fun onItemClick(position: Int, data: StockThBean) {
        // Show the interstitial on every fourth click when one is loaded
        clickCounter++
        if (clickCounter == 4 && interstitialAd != null) {
            // The callback is attached before show() so that navigation happens after the ad
            // closes or fails to show, not alongside it.
            interstitialAd?.fullScreenContentCallback =
                object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        // Called when the ad is dismissed.
                        MyLog.d("Ad dismissed. Proceeding to Intent.")
                        // A dismissed ad cannot be shown again, so the field is cleared and a new
                        // ad is requested before the detail screen opens.
                        interstitialAd = null
                        clickCounter = 0
                        setInterstitial()
                        openStockThaiMoreActivity(data)
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        // Called when the ad fails to show.
                        MyLog.d("Ad failed to show: ${adError.message}")
                        interstitialAd = null
                        clickCounter = 0
                        openStockThaiMoreActivity(data)
                    }

                    override fun onAdShowedFullScreenContent() {
                        // Called when the ad is shown.
                        MyLog.d("Ad is shown.")
                        // Clearing here means a click while the ad is still up takes the direct
                        // path instead of showing the same ad again.
                        interstitialAd = null
                    }
                }
            interstitialAd?.show(requireActivity())
        } else {
            // If ad is not ready, proceed directly to the Intent
            MyLog.d("Ad not ready. Proceeding to Intent.")
            // Reset only at 4, so with no ad loaded the fourth click starts a new count of four.
            if (clickCounter == 4) {
                clickCounter = 0
            }
            openStockThaiMoreActivity(data)
        }
    }

    /**
     * Loads through the plain InterstitialAd API with the same unit id as setInterstitial and
     * writes into the same shared field.
     */
    private fun loadInterstitialAd() {
        val adRequest = AdRequest.Builder().build()

        InterstitialAd.load(requireContext(),getString(R.string.admob_Interstiital), adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    interstitialAd = ad
                    MyLog.d("Ad loaded successfully.")
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    interstitialAd = null
                    MyLog.d("Failed to load ad: ${adError.message}")
                }
            })
    }

    /**
     * AdManagerInterstitialAd is a subtype of InterstitialAd, so its result fits the shared field.
     * The activity check guards requireContext, which throws once the fragment is detached, as can
     * happen when this runs from the dismiss callback.
     */
    fun setInterstitial() {
        val adRequest = AdManagerAdRequest.Builder().build()
        if (activity != null) {
            AdManagerInterstitialAd.load(requireContext(), getString(R.string.admob_Interstiital), adRequest,
                object : AdManagerInterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        super.onAdFailedToLoad(adError)
                        MyLog.d("InterstitialAd load failed$adError")
                        interstitialAd = null
                    }

                    override fun onAdLoaded(interstitialAd: AdManagerInterstitialAd) {
                        super.onAdLoaded(interstitialAd)
                        this@FragmentStockToDay.interstitialAd = interstitialAd
                        MyLog.d("InterstitialAd load success")
                    }

                })
        }
    }

    /**
     * data.more is cast to Serializable for putExtra; the cast throws ClassCastException if the
     * value is not Serializable.
     */
    private fun openStockThaiMoreActivity(data: StockThBean) {
        val intent = Intent(requireContext(), StockThaiMoreActivity::class.java)
        intent.putExtra("date", data.dateName)
        intent.putExtra("stock_list", data.more as Serializable)
        startActivity(intent)
    }

    private fun loadNativeAd() {
        // The container is looked up in the host activity's layout, not in this fragment's own
        // view.
        val adContainer: ViewGroup = requireActivity().findViewById(R.id.ads_native)

        val builder: AdLoader.Builder = AdLoader.Builder(
            requireActivity(),
            getString(R.string.admob_native)
        )
            .forNativeAd { ad: NativeAd ->
                // Release the previously shown ad before replacing it.
                if (currentNativeAd != null) {
                    currentNativeAd!!.destroy()
                }
                currentNativeAd = ad
                // Inflate the layout for this Ads.
                val adView: NativeAdView =
                    layoutInflater.inflate(R.layout.ads_content, null) as NativeAdView
                // Populate the NativeAdView with the NativeAd.
                populateNativeAdView(
                    ad, adView
                )

                // Clearing the container first keeps only one ad view in it when a new ad replaces
                // the old one.
                adContainer.removeAllViews()
                adContainer.addView(adView)
                adContainer.visibility = View.VISIBLE

                MyLog.d("Native ad loaded successfully.")
            }
            .withAdListener(
                object : AdListener() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        adContainer.visibility = View.GONE

                        MyLog.d("Failed to load native ad: ${adError.message}")
                        // stockToDayAdapter is unwrapped with !!, so initData must create it
                        // before this load starts.
                        stockToDayAdapter!!.notifyDataSetChanged()

                    }
                })

        adLoader = builder.build()
        adLoader!!.loadAd(AdManagerAdRequest.Builder().build())
    }

    /**
     * Each asset view is registered with the NativeAdView before it is filled; assigning nativeAd
     * last ties the filled view to the ad.
     */
    private fun populateNativeAdView(nativeAd: NativeAd, adView: NativeAdView) {
        // Set the media view.
        adView.mediaView = adView.findViewById(R.id.ad_media)

        // Set other ad assets.
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.advertiserView = adView.findViewById(R.id.ad_advertiser)

        // The headline and media content are guaranteed to be in every NativeAd.
        (adView.headlineView as TextView).text = nativeAd.headline

        // These assets aren't guaranteed to be in every NativeAd, so it's important to
        // check before trying to display them.
        adView.bodyView?.visibility = if (nativeAd.body == null) View.GONE else View.VISIBLE
        (adView.bodyView as TextView).text = nativeAd.body ?: ""

        // Missing optional assets are hidden and given empty text, so no text from an earlier fill
        // stays on screen.
        adView.callToActionView?.visibility =
            if (nativeAd.callToAction == null) View.GONE else View.VISIBLE
        (adView.callToActionView as Button).text = nativeAd.callToAction ?: ""

        adView.advertiserView?.visibility =
            if (nativeAd.advertiser == null) View.GONE else View.VISIBLE
        (adView.advertiserView as TextView).text = nativeAd.advertiser ?: ""

        adView.nativeAd = nativeAd
    }
}
