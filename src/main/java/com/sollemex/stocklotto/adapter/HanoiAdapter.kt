/*
 * Shows lottery results in a RecyclerView, mixing a title row, header result rows, plain result
 * rows and native ad rows. Each bean's type string picks the row kind in getItemViewType;
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it from the bean.
 * loadNativeAd fetches one native ad into the nativeAd field and then redraws every row so ad rows
 * can show it. The checkAds flag, shared across bind calls, lets an ad row be filled only after
 * some non-ad row has been bound since the last ad row was filled.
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
import com.sollemex.stocklotto.model.HanoiBean
import com.sollemex.stocklotto.utils.Consts
import com.sollemex.stocklotto.utils.MyLog

class HanoiAdapter(private val mContext: Context, private val arrayList: ArrayList<HanoiBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Result rows alternate these semi-transparent ARGB colors by position, so row 5 gets 5 % 2 =
     * 1, the second color.
     */
    var colors: IntArray = intArrayOf(0xAAFFFFFF.toInt(), 0xAAFFF4D4.toInt())

    // Set to 1 after a result or header row is bound; an ad row is only filled when it is 1
    private var checkAds = 0
    /**
     * The most recently loaded ad; it is shown by every ad row that passes the checkAds gate.
     */
    private var nativeAd: NativeAd? = null
    /**
     * Starts true and is cleared when a load either succeeds or fails.
     */
    private var isAdLoading: Boolean = true

    fun loadMore(boo: Boolean){

    }

    /**
     * i comes from getItemViewType: 1 is the title row, 2 a header result row, 3 an ad row, and
     * any other value a plain result row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        Consts.loge("HanoiAdapter", "onCreateViewHolder get type : "+i)
        return when(i){
            1 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_head_hanoi_title, parent, false)
                HeaderTitleViewHolder(view)
            }
            2 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_head_hanoi, parent, false)
                HeaderItemViewHolder(view)
            }
            3 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.ads_native, parent, false)
                NativeAdViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_hanoi, parent, false)
                ViewHolder(view)
            }
        }

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        Consts.loge("HanoiAdapter", "onBindViewHolder get type : "+arrayList[position].type)

        if (holder is ViewHolder) {
            // Plain rows show date_no, while header rows show date_str.
            holder.mTvDate.text = arrayList[position].date_no
            holder.mTvResultThree.text = arrayList[position].num_three
            holder.mTvResultTwo.text = arrayList[position].num_two
            holder.mTvResultFour.text = arrayList[position].num_four
            holder.mTvResultTwoUp.text = arrayList[position].num_two_up
            val  i =  position % colors.size

            holder.itemView.setBackgroundColor(colors[i])
            checkAds = 1
        } else if (holder is HeaderItemViewHolder) {
            holder.mTvDateOne.text = arrayList[position].date_str
            holder.mTvResultThree.text = arrayList[position].num_three
            holder.mTvResultTwo.text = arrayList[position].num_two
            holder.mTvResultFour.text = arrayList[position].num_four
            holder.mTvResultTwoUp.text = arrayList[position].num_two_up
            checkAds = 1
        }else if (holder is HeaderTitleViewHolder) {
            checkAds = 1
        }
        else if (holder is NativeAdViewHolder) {

            // Filling an ad row resets the gate. If two ad rows bind with no other row bound
            // between them, the second one is left untouched and keeps the visibility its recycled
            // view already had.
            if(checkAds == 1) {
                checkAds = 0
                if (nativeAd != null) {
                    populateNativeAdView(nativeAd!!, holder.adContainer)
                    MyLog.d("HanoiAdapter adapter visble")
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
    }

    override fun getItemViewType(position: Int): Int {
        // A type of "0", null or anything unrecognized falls through to 0, which is the plain
        // result layout.
        val type = arrayList[position].type
        return when(type){
            "1" -> 1
            "2" -> 2
            "3" -> 3
            else -> 0
        }
    }

    fun add(hanoiBean: HanoiBean) {
        arrayList.add(hanoiBean)
        // Appends at the end and then redraws the whole list instead of notifying only the
        // inserted row.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return arrayList.size
    }

    /**
     * The ad unit id comes from a string resource. On success, the new ad replaces the old one and
     * all rows are rebound. On failure, the field is only cleared; no redraw happens.
     */
    fun loadNativeAd() {
        isAdLoading = true
        val adLoader = AdLoader.Builder(mContext, mContext.getString(R.string.admob_native))
                .forNativeAd { nativeAd ->
                    isAdLoading = false
                    // The ad being replaced is destroyed before it is dropped, which releases its
                    // resources.
                    this.nativeAd?.destroy()
                    this.nativeAd = nativeAd
                    notifyDataSetChanged()
                }
                .withAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        isAdLoading = false
                        nativeAd = null
                    }
                }).build()

        adLoader.loadAd(AdManagerAdRequest.Builder().build())
    }

    /**
     * Registers the layout's child views as the ad's asset slots and then fills them. setNativeAd
     * is called last, after every asset view has been assigned.
     */
    private fun populateNativeAdView(nativeAd: NativeAd, adView: NativeAdView) {
        adView.mediaView = adView.findViewById(R.id.ad_media)
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)

        (adView.headlineView as TextView).text = nativeAd.headline
        (adView.bodyView as TextView).text = nativeAd.body ?: ""
        (adView.callToActionView as Button).text = nativeAd.callToAction ?: ""

        // A missing body or call-to-action gets empty text and is also hidden, so no blank space
        // is left.
        adView.bodyView?.visibility = if(nativeAd.body == null) View.GONE else View.VISIBLE
        adView.callToActionView?.visibility = if(nativeAd.callToAction == null) View.GONE else View.VISIBLE

        adView.setNativeAd(nativeAd)
    }

    /**
     * Looks up the result row's text views once, when the holder is created, rather than on every
     * bind.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var mTvDate: TextView
        var mTvResultThree: TextView
        var mTvResultTwo: TextView
        var mTvResultFour: TextView
        var mTvResultTwoUp: TextView
        init {
            mTvDate = view.findViewById(R.id.mTvDate)
            mTvResultThree = view.findViewById(R.id.mTvResultThree)
            mTvResultTwo = view.findViewById(R.id.mTvResultTwo)
            mTvResultFour = view.findViewById(R.id.mTvResultFour)
            mTvResultTwoUp = view.findViewById(R.id.mTvResultTwoUp)
        }
    }

    inner class HeaderItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mTvDateOne: TextView
        var mTvResultThree: TextView
        var mTvResultTwo: TextView
        var mTvResultFour: TextView
        var mTvResultTwoUp: TextView

        init {
            mTvDateOne = itemView.findViewById(R.id.mTvDateOne)
            mTvResultThree = itemView.findViewById(R.id.mTvResultThree)
            mTvResultTwo = itemView.findViewById(R.id.mTvResultTwo)
            mTvResultFour = itemView.findViewById(R.id.mTvResultFour)
            mTvResultTwoUp = itemView.findViewById(R.id.mTvResultTwoUp)
        }
    }

    /**
     * The title layout has nothing to fill, so binding it only opens the ad gate.
     */
    inner class HeaderTitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    inner class NativeAdViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Expects the ads_native layout to have a NativeAdView with this id; populateNativeAdView
         * then looks up its asset views inside it.
         */
        val adContainer: NativeAdView = view.findViewById(R.id.native_ad_view)
    }
}
