/*
 * Shows lottery office results in a RecyclerView and puts a single native ad into any row whose
 * bean is marked as an ad slot. Rows come from an internal list that callers fill with
 * addArrayList and reset with clearArray. getItemViewType picks between the two layouts, and
 * onBindViewHolder either fills the four result texts or shows the current ad. loadNativeAd
 * fetches the ad on its own schedule and refreshes every row once it arrives, so ad rows bound
 * earlier stay hidden until then.
 */
package com.sollemex.stocklotto.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.sollemex.stocklotto.R
import com.sollemex.stocklotto.model.OfficeBean
import com.sollemex.stocklotto.utils.MyLog

class ThaiOfficeAdapter(val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * One loaded ad shared by every ad row; null until loadNativeAd succeeds.
     */
    private var nativeAd: NativeAd? = null
    private var dataBeans: MutableList<OfficeBean> = ArrayList()
    /**
     * Two background colours that alternate down the list.
     */
    private val colors = intArrayOf(0xFFFFF8FA.toInt(), 0xFFFFFAC4.toInt())
    private val VIEW_TYPE_ROW_ADS = 1
    private val VIEW_TYPE_ROW_NB = 2
    /**
     * Starts true, so an ad row bound before any load finishes stays hidden.
     */
    private var isAdLoading = true

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var mTvThreeUp: TextView = view.findViewById(R.id.mTvThreeUp)
        var mTvTwoUp: TextView = view.findViewById(R.id.mTvTwoUp)
        var mTvTwoDown: TextView = view.findViewById(R.id.mTvTwoDown)
        var mTvOffice: TextView = view.findViewById(R.id.mTvOffice)
    }
    inner class NativeAdViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val adContainer: NativeAdView = view.findViewById(R.id.native_ad_view)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return if (i == VIEW_TYPE_ROW_ADS) {
            val view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.ads_native, viewGroup, false)
            NativeAdViewHolder(view)
        } else {
            val view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_thai_office, viewGroup, false)
            ViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder) {
            holder.mTvOffice.text = dataBeans[position].getSuggest_name()
            holder.mTvThreeUp.text = dataBeans[position].getTop_third()
            holder.mTvTwoUp.text = dataBeans[position].getTop_second()
            holder.mTvTwoDown.text = dataBeans[position].getBottom_second()
            // Set background color based on position
            val colorIndex = position % colors.size
            holder.itemView.setBackgroundColor(colors[colorIndex])
        } else if (holder is NativeAdViewHolder) {
            // binding ad ใน onBindViewHolder
            if (nativeAd != null) {
                // A loaded ad is shown in the ad row; while loading and after a failure the
                // container stays GONE.
                populateNativeAdView(nativeAd!!, holder.adContainer)
                MyLog.d("ThaiOfficeAdapter adapter visble")
                holder.adContainer.visibility = View.VISIBLE

            }else if(isAdLoading){
                holder.adContainer.visibility = View.GONE
            }
            else
            {
                holder.adContainer.visibility = View.GONE
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // A bean whose suggest_name is exactly "ads" marks an ad slot; its other fields are never
        // read.
        return if (dataBeans[position].getSuggest_name() == "ads") {
            VIEW_TYPE_ROW_ADS
        } else {
            VIEW_TYPE_ROW_NB
        }
    }

    override fun getItemCount(): Int {
        return dataBeans.size
    }

    /**
     * Adds a new item at the end of the RecyclerView list.
     * @param dataBean
     */
    fun addArrayList(dataBean: OfficeBean) {
        // This does not notify the RecyclerView, so new rows appear only after a later notify
        // call.
        dataBeans.add(dataBean)
    }

    /**
     * Clears the existing data list.
     */
    fun clearArray() {
        // The old list is swapped for a new one rather than cleared in place, and every row is
        // then redrawn.
        dataBeans = ArrayList()
        notifyDataSetChanged()
    }

    /**
     * The ad unit id comes from the admob_native string resource.
     */
    fun loadNativeAd() {
        isAdLoading = true
        val adLoader = AdLoader.Builder(context, context.getString(R.string.admob_native))
            .forNativeAd { ad: NativeAd ->
                isAdLoading = false
                // The previous ad is destroyed before it is replaced, so only one ad is held at a
                // time.
                nativeAd?.destroy()
                nativeAd = ad
                // Every row is rebound, so ad rows that were hidden now show the new ad.
                notifyDataSetChanged()
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    isAdLoading = false // โหลดเสร็จ (กรณี fail)
                    nativeAd = null
                }
            }).build()
        val adRequest = AdManagerAdRequest.Builder().build()
        adLoader.loadAd(adRequest)
    }

    /**
     * The child views must be registered on the NativeAdView before setNativeAd is called at the
     * end; the casts below need the layout to hold a TextView headline and body and a Button for
     * the call to action.
     */
    private fun populateNativeAdView(nativeAd: NativeAd, adView: NativeAdView) {
        adView.mediaView = adView.findViewById(R.id.ad_media)
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)

        (adView.headlineView as TextView).text = nativeAd.headline
        (adView.bodyView as TextView).text = nativeAd.body ?: ""
        (adView.callToActionView as Button).text = nativeAd.callToAction ?: ""

        // A missing body or call to action is hidden rather than shown empty.
        adView.bodyView?.visibility = if (nativeAd.body == null) View.GONE else View.VISIBLE
        adView.callToActionView?.visibility =
            if (nativeAd.callToAction == null) View.GONE else View.VISIBLE

        adView.setNativeAd(nativeAd)
    }
}
