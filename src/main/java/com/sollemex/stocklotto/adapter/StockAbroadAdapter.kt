/*
 * Lists overseas stock data grouped by date: each row holds its own nested RecyclerView, and rows
 * whose dateName is "ads" become native ad slots. The list is passed in at construction and is
 * never changed here. loadNativeAd fetches one NativeAd that every ad slot shares; when it
 * arrives, all rows are redrawn, and until then the slots stay hidden.
 */
package com.sollemex.stocklotto.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.sollemex.stocklotto.R
import com.sollemex.stocklotto.model.AbroadBean
import com.sollemex.stocklotto.utils.Consts
import com.sollemex.stocklotto.utils.MyLog

class StockAbroadAdapter(
        private val mContext: Context,
        private val arrayList: ArrayList<AbroadBean>

) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // for ads
    private var nativeAd: NativeAd? = null
    /**
     * View-type ids that getItemViewType returns; onCreateViewHolder treats anything other than
     * VIEW_TYPE_ROW_ADS as a date row.
     */
    private val VIEW_TYPE_ROW_NB = 1
    private val VIEW_TYPE_ROW_ADS = 2
    /**
     * True while a request is pending; both ad callbacks set it false.
     */
    private var isAdLoading = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == VIEW_TYPE_ROW_ADS) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.ads_native, parent, false)
            return NativeAdViewHolder(view)
        } else {
            val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_stock_abroad_date, parent, false)
            return ViewHolder(itemView)
        }

    }

    /**
     * Dispatches by holder class: date rows show the date and a nested list, and ad slots show the
     * shared ad.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder) {
            holder.mTvDate.text = arrayList[position].dateName

            // Each bind creates a new layout manager and a new StockAbroadListAdapter over this
            // row's more list, so a recycled holder never shows the previous row's entries.
            holder.recyclerView.setHasFixedSize(true)
            val layoutManager = LinearLayoutManager(mContext)
            holder.recyclerView.layoutManager = layoutManager
            val recyclerAdapter = StockAbroadListAdapter(arrayList[position].more)
            holder.recyclerView.adapter = recyclerAdapter
        } else if (holder is NativeAdViewHolder) {
            // Shown only once an ad has loaded; otherwise hidden.
            if (nativeAd != null) {
                populateNativeAdView(nativeAd!!, holder.adContainer);
                MyLog.d("StockAbroad adapter visble")
                holder.adContainer.visibility = View.VISIBLE
            } else {
                if (isAdLoading) {
                    holder.adContainer.visibility = View.GONE
                } else {
                    holder.adContainer.visibility = View.GONE
                }
            }
        }
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mTvDate: TextView
        var recyclerView: RecyclerView

        init {
            mTvDate = itemView.findViewById(R.id.mTvDate)
            recyclerView = itemView.findViewById(R.id.recyclerView)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Logs the item's id every time RecyclerView asks for a view type.
        Consts.loge("StockAbroadAdapter","check id ${arrayList[position].id}")
        // A dateName of exactly "ads" marks an ad slot.
        if (arrayList[position].dateName == "ads") {
            return VIEW_TYPE_ROW_ADS
        } else {
            return VIEW_TYPE_ROW_NB
        }
    }


    override fun getItemCount(): Int {
        return arrayList.size
    }


    // เรียกใช้create nativenative ads
    fun loadNativeAd() {
        isAdLoading = true
        // The ad unit id comes from the admob_native string. On success, the previous ad is
        // destroyed, the new one is kept, and every row is rebound. On failure, the ad is cleared
        // with no redraw, so slots update on their next bind.
        val adLoader = AdLoader.Builder(mContext, mContext.getString(R.string.admob_native))
                .forNativeAd { ad : NativeAd ->
                    isAdLoading = false
                    nativeAd?.destroy()
                    nativeAd = ad
                    notifyDataSetChanged()
                }
                .withAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        isAdLoading = false
                        nativeAd = null
                    }
                }).build()
        // One Ad Manager request; the callbacks above handle its result.
        adLoader.loadAd( AdManagerAdRequest.Builder().build())

    }
    /**
     * Finds the NativeAdView in ads_native that populateNativeAdView binds into.
     */
    inner class NativeAdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)  {
        val adContainer: NativeAdView =  itemView.findViewById(R.id.native_ad_view)
    }

    /**
     * Registers the asset views and sets the headline, body and button text. A missing body or
     * call to action becomes empty text and is hidden, and setNativeAd then attaches the ad.
     */
    private fun populateNativeAdView(nativeAd: NativeAd, adView: NativeAdView) {
        // Set other ad assets.
        adView.mediaView = adView.findViewById(R.id.ad_media)
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)

        (adView.headlineView as TextView).text = nativeAd.headline
        (adView.bodyView as TextView).text = nativeAd.body ?: ""
        (adView.callToActionView as Button).text = nativeAd.callToAction ?: ""

        if (adView.bodyView != null) {
            adView.bodyView!!.visibility = if (nativeAd.body == null) View.GONE else View.VISIBLE
        }
        if (adView.callToActionView != null) {
            adView.callToActionView!!.visibility = if (nativeAd.callToAction == null) View.GONE else View.VISIBLE
        }

        adView.setNativeAd(nativeAd)


    }
}
