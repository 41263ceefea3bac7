/*
 * Shows a RecyclerView list of StockThBean.MoreBean rows in which any row named "ads" becomes a
 * native ad slot instead of a name/number row. The owner must call loadNativeAd to fetch an ad.
 * Its success callback stores the ad in nativeAd and calls notifyDataSetChanged, so
 * onBindViewHolder rebinds the ad slots through populateNativeAdView. Until an ad arrives, or
 * after a failed load, ad slots are hidden with GONE. Ordinary rows alternate between two
 * translucent background colours by position.
 */
package com.sollemex.stocklotto.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.sollemex.stocklotto.R
import com.sollemex.stocklotto.model.StockThBean
import com.sollemex.stocklotto.utils.MyLog

import java.util.ArrayList

class StockThaiMoreAdapter(
    private val context: Context,
    private val arrayList: ArrayList<StockThBean.MoreBean>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View-type codes. A row is an ad slot only when its name equals "ads" exactly, so a data row
     * with that name would also render as an ad.
     */
    private var VIEW_TYPE_ITEM = 0
    private val VIEW_TYPE_AD = 1
    private var nativeAd: NativeAd? = null
    /**
     * Starts true and is set false by either load callback. Ad slots are hidden both while loading
     * and after a load that ends without an ad, so this flag does not currently change what is
     * shown.
     */
    private var isAdLoading = true

    override fun getItemViewType(position: Int): Int {
        return if (arrayList[position].name == "ads") VIEW_TYPE_AD else VIEW_TYPE_ITEM
    }

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_AD) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.ads_native, parent, false)
            NativeAdViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_stock_abroad, parent, false)
            ViewHolder(view)
        }
    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holder type already encodes the view type chosen in getItemViewType. An ad slot is
        // visible only once an ad object is held.
        if (holder is NativeAdViewHolder) {
            val ad = nativeAd
            if (ad != null) {
                populateNativeAdView(ad, holder.adContainer)
                holder.adContainer.visibility = View.VISIBLE
            } else if (isAdLoading) {
                holder.adContainer.visibility = View.GONE
            } else {
                holder.adContainer.visibility = View.GONE
            }
        } else if (holder is ViewHolder) {
            val bean = arrayList[position]
            holder.mTvName.text = bean.name
            // Widens the literal "-,-" placeholder with spaces, for example "-,-" becomes "  -
            // ,  - ". Other number strings pass through unchanged.
            holder.mTvNumber.text = bean.number.replace("-,-", "  -    ,  - ")
            // With two colours, even positions get the first colour and odd positions the second,
            // for example position 5 gives 5 % 2 = 1. Ad slots count toward the position.
            val colorIndex = position % colors.size
            holder.itemView.setBackgroundColor(colors[colorIndex])
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    override fun getItemCount() = arrayList.size

    /**
     * Requests one native ad with landscape media and a single image, using the ad unit id from
     * the admob_native string resource. The result arrives later through the callbacks below.
     */
    fun loadNativeAd() {
        isAdLoading = true
        val adOptions = NativeAdOptions.Builder()
            .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE)
            .setRequestMultipleImages(false)
            .build()

        val adLoader = AdLoader.Builder(context, context.getString(R.string.admob_native))
            .forNativeAd { ad ->
                MyLog.d("StockThaiMoreAdapter Success")
                isAdLoading = false
                // Releases any earlier ad before the new one replaces it, so repeated calls hold
                // only the latest ad.
                nativeAd?.destroy()
                nativeAd = ad
                // Rebinds every row, because the adapter does not track which positions are ad
                // slots.
                notifyDataSetChanged()
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    MyLog.d("StockThaiMoreAdapter onAdFailedToLoad")
                    isAdLoading = false
                    // No notify is issued here, so rows already on screen keep their last binding
                    // until they are rebound.
                    nativeAd = null
                }
            })
            .withNativeAdOptions(adOptions)
            .build()

        adLoader.loadAd(AdManagerAdRequest.Builder().build())
    }

    /**
     * Registers the layout's child views with the NativeAdView and fills the text assets. It hides
     * body and call-to-action when the ad lacks them, then attaches the ad with setNativeAd as the
     * final step, after every asset view is registered.
     */
    private fun populateNativeAdView(nativeAd: NativeAd, adView: NativeAdView) {
        val mediaView = adView.findViewById<MediaView>(R.id.ad_media)
        // The media view is optional in the layout and is only registered and set to centre-crop
        // when present.
        if (mediaView != null) {
            adView.mediaView = mediaView
            mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
        }

        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)

        val iconView = adView.findViewById<ImageView>(R.id.ad_app_icon)
        if (iconView != null) {
            adView.iconView?.visibility = View.VISIBLE
            adView.iconView = iconView
        } else {
            adView.iconView?.visibility = View.GONE
        }

        (adView.headlineView as TextView).text = nativeAd.headline
        (adView.bodyView as TextView).text = nativeAd.body ?: ""
        (adView.callToActionView as Button).text = nativeAd.callToAction ?: ""

        // Missing assets were given empty text above. These lines also hide the views, so an
        // absent body or call-to-action takes no space.
        adView.bodyView?.visibility = if (nativeAd.body == null) View.GONE else View.VISIBLE
        adView.callToActionView?.visibility = if (nativeAd.callToAction == null) View.GONE else View.VISIBLE

        // An ad without media content has no video controller.
        val mediaContent = nativeAd.mediaContent
        val vc = mediaContent?.videoController

        // Video callbacks are attached only when the media content has video. onVideoEnd does
        // nothing beyond calling the superclass.
        if (nativeAd.mediaContent != null && nativeAd.mediaContent!!.hasVideoContent()) {
            vc?.videoLifecycleCallbacks = object : VideoController.VideoLifecycleCallbacks() {
                override fun onVideoEnd() {
                    super.onVideoEnd()
                    // Video has ended.
                }
            }
        }

        adView.setNativeAd(nativeAd)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val mTvNumber: TextView = view.findViewById(R.id.mTvNumber)
        val mTvName: TextView = view.findViewById(R.id.mTvName)
    }

    inner class NativeAdViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val adContainer: NativeAdView = view.findViewById(R.id.native_ad_view)
    }

    /**
     * Two ARGB colours with alpha 0xAA. They are written as Long literals and converted with toInt
     * because values above 0x7FFFFFFF do not fit an Int literal. Although declared last, the array
     * is initialised at construction, before any bind uses it.
     */
    private val colors = intArrayOf(
        (0xAAFFFFFF).toInt(),
        (0xAAFFCDCD).toInt()
    )
}
