/*
 * Shows StockThBean rows and, when the adapter reports a next click, opens StockThaiMoreActivity
 * with that row's date and detail list, putting an interstitial ad in front of every fourth click
 * when one is loaded. setInterstitial loads an ad during initData and again after a shown ad is
 * dismissed, keeping it in interstitialAd; onNextClick reads and clears that field and counts
 * clicks in clickCounter. addArrayList rebuilds the adapter and needs initData to have run first.
 */
package com.sollemex.stocklotto.fragment

import android.content.Intent

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.anymind.anysdk.AnyManagerAPSUtil
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.sollemex.stocklotto.R
import com.sollemex.stocklotto.StockThaiMoreActivity
import com.sollemex.stocklotto.adapter.StockThaiAdapter
import com.sollemex.stocklotto.base.BaseFragment
import com.sollemex.stocklotto.model.StockThBean
import com.sollemex.stocklotto.utils.MyLog

import java.io.Serializable
import java.util.ArrayList

class FragmentStockThai : BaseFragment(), StockThaiAdapter.OnNextClickListener {
    private var recyclerView: RecyclerView? = null
    private var stockThaiAdapter: StockThaiAdapter? = null
    private var arrayList = ArrayList<StockThBean>()
    /**
     * Null means no ad is ready, which makes the fourth click navigate directly.
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * Counts next clicks; reset to 0 once the fourth click has been handled.
     */
    private var clickCounter = 0

    override fun getLayoutById(): Int {
        return R.layout.fragment_stock_thai
    }

    override fun initData() {
        setInterstitial()
        recyclerView = mView.findViewById(R.id.recyclerView)
        recyclerView?.setHasFixedSize(true)
        recyclerView?.layoutManager = LinearLayoutManager(activity)
        stockThaiAdapter = StockThaiAdapter(requireActivity(), arrayList, this)
        recyclerView?.adapter = stockThaiAdapter
    }

    /**
     * Builds a fresh adapter around the new list; recyclerView!! throws if initData has not yet
     * found the view.
     */
    fun addArrayList(arrayList: ArrayList<StockThBean>) {
        this.arrayList = arrayList
        stockThaiAdapter = StockThaiAdapter(requireActivity(), arrayList, this)
        recyclerView!!.adapter = stockThaiAdapter
        stockThaiAdapter?.loadNativeAd()
        stockThaiAdapter!!.notifyDataSetChanged()
    }

    /**
     * Clicks 1 to 3 navigate at once; on click 4 a loaded ad is shown and navigation waits for its
     * dismissal or failure to show. With no ad on click 4 the counter still resets, so the next
     * chance is click 8.
     */
    override fun onNextClick(date: String, stockList: java.util.ArrayList<StockThBean.MoreBean>) {
        clickCounter++
        if (clickCounter == 4 && interstitialAd != null) {
            // The callback captures this click's date and list, so the deferred navigation opens
            // the row that was clicked.
            interstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    MyLog.d("Ad dismissed. Proceeding to Intent.")
                    interstitialAd = null
                    clickCounter = 0
                    proceedToStockThaiMoreActivity(date, stockList)
                    setInterstitial()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    MyLog.d("Ad failed to show: ${adError.message}")
                    interstitialAd = null
                    clickCounter = 0
                    proceedToStockThaiMoreActivity(date, stockList)
                }

                override fun onAdShowedFullScreenContent() {
                    MyLog.d("Ad is shown.")
                    // Cleared once shown so the same ad is not shown again; a replacement is
                    // requested only after dismissal.
                    interstitialAd = null
                }
            }
            interstitialAd?.show(requireActivity())
        } else {
            if (clickCounter == 4) {
                clickCounter = 0
            }
            MyLog.d("Ad not ready or not the 4th click. Proceeding to Intent.")
            proceedToStockThaiMoreActivity(date, stockList)
        }
    }

    private fun proceedToStockThaiMoreActivity(date: String, stockList: java.util.ArrayList<StockThBean.MoreBean>) {
        val intent = Intent(requireActivity(), StockThaiMoreActivity::class.java).apply {
            putExtra("date", date)
            // The cast selects the Serializable overload of putExtra.
            putExtra("stock_list", stockList as Serializable)
        }
        startActivity(intent)
    }

    fun setInterstitial() {
        // The APS bundle rides on the request as network extras for the custom event class
        // AnyManagerAPSUtil returns.
        val extras = AnyManagerAPSUtil.createAdMobInterstitialRequestBundle("YOUR_APS_INTERSTITIAL_SLOT_ID")
        val adRequest = AdRequest.Builder().addNetworkExtrasBundle(AnyManagerAPSUtil.getAPSAdMobCustomEventClass(), extras).build()
        // Loads only while the fragment is attached to an activity.
        activity?.let {
            AdManagerInterstitialAd.load(it, getString(R.string.admob_Interstiital), adRequest,
                object : InterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        super.onAdFailedToLoad(loadAdError)
                        MyLog.d("InterstitialAd load failed$loadAdError")
                        // A failed load leaves the field null, so the fourth click goes straight
                        // through.
                        interstitialAd = null
                    }
                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        super.onAdLoaded(interstitialAd)
                        // Qualified because the callback parameter shadows the field.
                        this@FragmentStockThai.interstitialAd = interstitialAd
                        MyLog.d("InterstitialAd load success")
                    }
                })
        }
    }
}
