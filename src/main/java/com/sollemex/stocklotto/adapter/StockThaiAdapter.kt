/*
 * Shows a list of StockThBean rows in a RecyclerView, either as a stock card with the date and the
 * morning and afternoon open and close values, or as a native ad slot for rows whose dateName is
 * "ads". loadNativeAd fetches one ad through AdLoader, keeps it in nativeAd and calls
 * notifyDataSetChanged, so ad rows rebind and are filled by populateNativeAdView. Until an ad is
 * stored, ad rows are bound hidden. The Next button passes the clicked row's dateName and more
 * list to the OnNextClickListener.
 */
package com.sollemex.stocklotto.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TableRow
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.sollemex.stocklotto.R
import com.sollemex.stocklotto.model.StockThBean
import com.sollemex.stocklotto.utils.MyLog

/**
 * arrayList is the caller's own list object, and getItemCount reads its size on each call, so
 * changes the caller makes show only after a notify call on this adapter.
 */
class StockThaiAdapter(
        private val mContext: Context,
        private val arrayList: ArrayList<StockThBean>,
        private val listener : OnNextClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Entries are picked by row position modulo the array size, so stock cards alternate between
     * the two drawables. Ad rows also count toward the position.
     */
    private val dateBackgrounds = intArrayOf(R.drawable.bg_red_thai_head, R.drawable.bg_purple_thai_head)
    private val VIEW_TYPE_ROW_NB = 1
    private val VIEW_TYPE_ROW_ADS = 2
    /**
     * One ad object is shared by every ad row. Only the success callback in loadNativeAd replaces
     * it, and it destroys the previous ad first.
     */
    private var nativeAd: NativeAd? = null
    private var isAdLoading: Boolean = true

    /**
     * viewType comes from getItemViewType. Any value other than VIEW_TYPE_ROW_ADS inflates the
     * stock card layout.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_ROW_ADS) {
            val view = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.ads_native, viewGroup, false)
            NativeAdViewHolder(view)
        } else {
            val view = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.item_stock_thai, viewGroup, false)
            ViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder) {
            holder.mTvDate.text = arrayList[position].dateName
            holder.mTvOpen_am.text = arrayList[position].open_am
            holder.mTvClose_am.text = arrayList[position].close_am
            holder.mTvOpen_pm.text = arrayList[position].open_pm
            holder.mTvClose_pm.text = arrayList[position].close_pm

            // For example, position 3 gives 3 % 2 = 1, which selects the second drawable.
            val i = position % dateBackgrounds.size
            holder.layout_date.setBackgroundResource(dateBackgrounds[i])

            // Each bind sets a new click listener, replacing the one a recycled holder had from an
            // earlier row.
            holder.mTvNext.setOnClickListener {
                // Reads the holder's position at click time, because the bind-time position can be
                // stale once rows move. A row no longer in the list (-1) opens nothing.
                val adapterPosition = holder.adapterPosition
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                MyLog.d("click Intent to StockThaiMoreActivity")
               listener.onNextClick(arrayList[adapterPosition].dateName, arrayList[adapterPosition].more)
            }
        } else {
            if (holder is NativeAdViewHolder) {
                // The same NativeAd is filled into every ad row that is bound while it is stored.
                if (nativeAd != null) {
                    populateNativeAdView(nativeAd!!, holder.adContainer)
                    MyLog.d("StockThai adapter visble")
                    holder.adContainer.visibility = View.VISIBLE
                } else if(isAdLoading) {
                    // With no ad stored, the slot is GONE so it takes no space in the list.
                    holder.adContainer.visibility = View.GONE
                } else {
                    holder.adContainer.visibility = View.GONE
                }
            }
        }
    }

    // Rows whose date name is "ads" are placeholders for the native ad
    override fun getItemViewType(position: Int): Int {
        // The match is exact and case-sensitive. Any other dateName, including an empty one, gives
        // a stock row.
        return if (arrayList[position].dateName == "ads") {
            VIEW_TYPE_ROW_ADS
        } else {
            VIEW_TYPE_ROW_NB
        }
    }

    override fun getItemCount(): Int {
        return arrayList.size
    }

    /**
     * Can be called more than once. Each call resets isAdLoading and starts a new request, and a
     * later success replaces the stored ad.
     */
    fun loadNativeAd() {

        isAdLoading = true
        // The ad unit id is read from the admob_native string resource.
        val builder = AdLoader.Builder(mContext, mContext.getString(R.string.admob_native))

        builder.forNativeAd { unifiedNativeAd ->
            isAdLoading = false
            nativeAd?.destroy()
            nativeAd = unifiedNativeAd
            MyLog.d("loadnativeSuccess ")
            // Rebinds every row so ad placeholders bound before the ad arrived now show it.
            notifyDataSetChanged()
        }.withAdListener(object : AdListener() {
            // No rebind is requested on failure, so rows keep their current look until they are
            // next bound.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                isAdLoading = false
                nativeAd = null
            }
        }).build().loadAd(AdManagerAdRequest.Builder().build())
    }

    inner class NativeAdViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * This is the root NativeAdView of ads_native, and the asset views are looked up inside
         * it.
         */
        val adContainer: NativeAdView = view.findViewById(R.id.native_ad_view)
    }

    /**
     * Runs the view lookups once per inflated card, so binding does not search the view tree
     * again.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var layout_date: FrameLayout
        var layout_open_am: TableRow
        var layout_close_am: TableRow
        var layout_open_pm: TableRow
        var layout_close_pm: TableRow

        var mTvDate: TextView
        var mTvOpen_am: TextView
        var mTvClose_am: TextView
        var mTvOpen_pm: TextView
        var mTvClose_pm: TextView
        var mTvNext: TextView

        init {
            layout_date = view.findViewById(R.id.layout_date)
            layout_open_am = view.findViewById(R.id.layout_open_am)
            layout_close_am = view.findViewById(R.id.layout_close_am)
            layout_open_pm = view.findViewById(R.id.layout_open_pm)
            layout_close_pm = view.findViewById(R.id.layout_close_pm)

            mTvDate = view.findViewById(R.id.mTvDate)
            mTvOpen_am = view.findViewById(R.id.mTvOpen_am)
            mTvClose_am = view.findViewById(R.id.mTvClose_am)
            mTvOpen_pm = view.findViewById(R.id.mTvOpen_pm)
            mTvClose_pm = view.findViewById(R.id.mTvClose_pm)
            mTvNext = view.findViewById(R.id.mTvNext)
        }
    }

    /**
     * Registers the asset views on the NativeAdView, fills their text from the ad, and then
     * attaches the ad.
     */
    private fun populateNativeAdView(nativeAd: NativeAd, adView: NativeAdView) {
        // Set the media view.
        adView.mediaView = adView.findViewById<MediaView>(R.id.ad_media)

        // Set other ad assets.
        adView.headlineView = adView.findViewById<TextView>(R.id.ad_headline)
        adView.bodyView = adView.findViewById<TextView>(R.id.ad_body)
        adView.callToActionView = adView.findViewById<Button>(R.id.ad_call_to_action)

        (adView.headlineView as TextView).text = nativeAd.headline

        // A null body leaves the text empty, and the view is hidden below by the same null check.
        if (nativeAd.body == null) {
            (adView.bodyView as TextView).text = ""
        } else {
            (adView.bodyView as TextView).text = nativeAd.body
        }

        // A null call to action is handled like the body: empty text here and GONE below.
        if (nativeAd.callToAction == null) {
            (adView.callToActionView as Button).text = ""
        } else {
            (adView.callToActionView as Button).text = nativeAd.callToAction
        }

        adView.bodyView?.visibility = if (nativeAd.body == null) View.GONE else View.VISIBLE

        adView.callToActionView?.visibility = if (nativeAd.callToAction == null) View.GONE else View.VISIBLE

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd)
    }

    /**
     * Receives the clicked row's dateName and its more list. Ad rows never call it because they
     * have no Next button.
     */
    interface OnNextClickListener {
        fun onNextClick(date: String, stockList : ArrayList<StockThBean.MoreBean>)
    }
}
