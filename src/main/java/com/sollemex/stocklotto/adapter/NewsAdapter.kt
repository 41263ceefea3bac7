/*
 * Shows news articles in a RecyclerView, with native ad slots mixed into the list. Rows live in
 * dataBeans, which addArrayList fills one at a time and clearArray empties, and any row titled
 * "ads" is drawn as an ad slot. loadNativeAd fetches one NativeAd that every ad slot shares; when
 * it arrives, all rows are redrawn so the slots can show it. Tapping an article row opens
 * WebActivity for that article.
 */
package com.sollemex.stocklotto.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.sollemex.stocklotto.R
import com.sollemex.stocklotto.WebActivity
import com.sollemex.stocklotto.model.NewsBean
import com.sollemex.stocklotto.utils.MyLog

class NewsAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Rows in display order; RecyclerView positions index straight into it, and getItemCount
     * returns its size.
     */
    private var dataBeans: ArrayList<NewsBean.DataBean> = ArrayList()
    /**
     * Background colors for unpinned rows, alternating by position.
     */
    private val colors = intArrayOf(0xAAFFFFE7.toInt(), 0xAAF9D98C.toInt())
    private val options = RequestOptions().centerCrop()

    /**
     * View-type ids that getItemViewType returns; onCreateViewHolder treats anything other than
     * VIEW_HOLDER_ADS as an article row.
     */
    private var VIEW_HOLDER_NB = 0
    private val VIEW_HOLDER_ADS = 1
    /**
     * Single ad shared by all ad slots; when a new ad arrives, this one is destroyed and replaced.
     */
    private var nativeAd: NativeAd? = null
    private var isAdLoading = true

    /**
     * Ad rows inflate ads_native inside NativeAdViewHolder, and every other row inflates item_news
     * inside ViewHolder.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {

        if (i == VIEW_HOLDER_ADS) {
            val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.ads_native, viewGroup, false)
            return NativeAdViewHolder(view)
        } else {
            val itemView = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.item_news, viewGroup, false)
            return ViewHolder(itemView)
        }

    }


    /**
     * Chooses by holder class: article rows read their fields from dataBeans at this position, and
     * ad rows read the shared nativeAd.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is ViewHolder) {
            holder.mTvName.text = dataBeans[position].title
            holder.mTvDate.text = dataBeans[position].artide_date
            holder.mTvView.text = "View " + dataBeans[position].total_view

            Glide.with(context)
                    .load(dataBeans[position].image)
                    .apply(options)
                    .into(holder.img_news)

            // Example: position 2 gives 2 % 2 = 0, so colors[0]; position 3 gives colors[1].
            val colorPos = position % colors.size
            // Both branches set the mark visibility and the background, because a recycled holder
            // keeps whatever the previous row set.
            if (dataBeans[position].isPin) {
                holder.img_mark.visibility = View.VISIBLE
                holder.itemView.setBackgroundResource(R.drawable.bg_yellow)
            } else {
                holder.img_mark.visibility = View.GONE
                holder.itemView.setBackgroundColor(colors[colorPos])
            }

            // The position is captured at bind time; WebActivity gets the article id under "id"
            // and the title under "name".
            holder.itemView.setOnClickListener { view ->
                val i = Intent(context, WebActivity::class.java)
                i.putExtra("id", dataBeans[position].artide_id)
                i.putExtra("name", dataBeans[position].title)
                context.startActivity(i)
            }
        } else if (holder is NativeAdViewHolder) {

            // An ad slot stays hidden until an ad has loaded; after that, its assets are bound and
            // the slot is shown.
            if (nativeAd != null) {
                populateNativeAdView(nativeAd!!, holder.adContainer);
                MyLog.d("ThaiOfficeAdapter adapter visble")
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

    override fun getItemViewType(position: Int): Int {

        // Only an exact "ads" title marks an ad slot.
        if (dataBeans[position].title == "ads") {
            return VIEW_HOLDER_ADS
        } else {
            return VIEW_HOLDER_NB
        }
    }

    override fun getItemCount(): Int {
        return dataBeans.size
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var img_news: ImageView
        var img_mark: ImageView
        var mTvName: TextView
        var mTvDate: TextView
        var mTvView: TextView

        init {
            img_news = itemView.findViewById(R.id.img_news)
            img_mark = itemView.findViewById(R.id.img_mark)
            mTvName = itemView.findViewById(R.id.mTvName)
            mTvDate = itemView.findViewById(R.id.mTvDate)
            mTvView = itemView.findViewById(R.id.mTvView)
        }
    }

    /**
     * Appends without notifying RecyclerView, so the row appears only after a later notify, such
     * as the one from clearArray or a loaded ad.
     */
    fun addArrayList(dataBean: NewsBean.DataBean) {
        this.dataBeans.add(dataBean)
    }

    fun clearArray() {
        // Replaces the list with a new one, then redraws so no holder still shows old rows.
        this.dataBeans = ArrayList()
        notifyDataSetChanged()
    }

    // เรียกใช้create nativenative ads
    fun loadNativeAd() {

        // Set before the request, so ad slots bound in the meantime stay hidden.
        isAdLoading = true

        // The ad unit id comes from the admob_native string. On success, the old ad is destroyed,
        // the new one is kept, and every row is rebound. On failure, the ad is cleared with no
        // redraw.
        val adLoader = AdLoader.Builder(context, context.getString(R.string.admob_native))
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

        // Load the Request.
        adLoader.loadAd(AdRequest.Builder()
                .build())

        // This request uses AdManagerAdRequest on the same loader; any ad it returns goes through
        // the same success callback.
        adLoader.loadAd( AdManagerAdRequest.Builder().build())
    }


    inner class NativeAdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)  {
        val adContainer: NativeAdView =  itemView.findViewById(R.id.native_ad_view)
    }

    /**
     * Registers the asset views, sets the text, hides the body or button when the ad lacks that
     * asset, and calls setNativeAd last so the ad attaches to a fully prepared view.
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
            // A null body was set to empty text above; hiding the view as well leaves no blank
            // gap.
            adView.bodyView!!.visibility = if (nativeAd.body == null) View.GONE else View.VISIBLE
        }
        if (adView.callToActionView != null) {
            adView.callToActionView!!.visibility = if (nativeAd.callToAction == null) View.GONE else View.VISIBLE
        }

        adView.setNativeAd(nativeAd)


    }

}
