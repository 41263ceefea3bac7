/*
 * Shows a list of LaosBean records in a RecyclerView, where each record's type string picks one of
 * four row kinds: title, header item, regular item or native ad slot. getItemViewType maps that
 * string to a view type, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * fills the holder from the same list position. The nativeAd and isAdLoading fields are state
 * shared between loadNativeAd and binding. When an ad arrives, every row is rebound so ad slots
 * can show it; until then ad slots stay hidden. Only the two-argument constructor supplies the
 * context that loadNativeAd and the toasts need.
 */
package com.sollemex.stocklotto.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.sollemex.stocklotto.R
import com.sollemex.stocklotto.model.LaosBean
import com.sollemex.stocklotto.utils.MyLog

class LaosAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private var arrayList = ArrayList<LaosBean>()
    private var nativeAd: NativeAd? = null
    /**
     * Row backgrounds for regular items cycle through this array by adapter position, so with two
     * entries even rows get the first color and odd rows the second.
     */
    var colors = intArrayOf(0xFFD1D6E9.toInt(), 0xFFFFFFFF.toInt())
    /**
     * Set false on both load success and failure, but while nativeAd is null the bind code hides
     * the ad slot either way, so this flag does not change what is shown.
     */
    private var isAdLoading = true
    /**
     * Stays null with the one-argument constructor; toasts are then skipped, and loadNativeAd
     * requires it to be non-null.
     */
    private var context: Context? = null

    constructor(arrayList: ArrayList<LaosBean>) {
        this.arrayList = arrayList
    }

    constructor(context: Context?, arrayList: ArrayList<LaosBean>) {
        this.arrayList = arrayList
        this.context = context
    }

    /**
     * i is the value returned by getItemViewType: 1, 2 and 3 get their own layouts, and any other
     * value falls back to the regular item layout.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return when (i) {
            1 -> {
                val inflater = LayoutInflater.from(viewGroup.context)
                val inflate = inflater.inflate(R.layout.item_head_laos_title, viewGroup, false)
                HeaderTitleViewHolder(inflate)
            }

            2 -> {
                val inflater = LayoutInflater.from(viewGroup.context)
                val inflate = inflater.inflate(R.layout.item_head_laos, viewGroup, false)
                HeaderItemViewHolder(inflate)
            }

            3 -> {
                val inflater = LayoutInflater.from(viewGroup.context)
                NativeAdViewHolder(inflater.inflate(R.layout.ads_native, viewGroup, false))
            }
            else -> {
                val inflater = LayoutInflater.from(viewGroup.context)
                val inflate = inflater.inflate(R.layout.item_laos, viewGroup, false)
                ViewHolder(inflate)
            }
        }
    }

    /**
     * The holder class was chosen from arrayList[position].type, so the fields read here belong to
     * the same record that picked the layout.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder) {
            holder.mTvDate.text = arrayList[position].date_no
            holder.mTvLaos_1.text = arrayList[position].num_four
            holder.mTvLaos_3.text = arrayList[position].num_three
            holder.mTvLaos_2.text = arrayList[position].num_two_top
            holder.mTvLaos_2_down.text = arrayList[position].num_two_down
            holder.mTvLaosZoo.text = arrayList[position].animal_name_laos
            holder.layout_last_zoo.setOnClickListener {
                // The position is read when the click happens rather than captured at bind time,
                // so the toast names the record now shown in this row; NO_POSITION means the
                // holder is no longer attached to an item.
                val adapterPosition = holder.adapterPosition
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    context?.let {
                        Toast.makeText(it, arrayList[adapterPosition].animal_name_thai, Toast.LENGTH_SHORT).show()
                    }
                }
            }
            // Example: position 5 with two colors gives index 1, so the row is white.
            val colorIndex: Int = position % colors.size
            holder.itemView.setBackgroundColor(colors[colorIndex])

        } else if (holder is HeaderItemViewHolder) {
            holder.mTvDateLaos.text = arrayList[position].date_str
            holder.mTvLaos_1.text = arrayList[position].num_four
            holder.mTvLaos_3.text = arrayList[position].num_three
            holder.mTvLaos_2.text = arrayList[position].num_two_top
            holder.mTvLaosZoo.text = arrayList[position].animal_name_laos
            holder.mTvLaos_2_down.text = arrayList[position].num_two_down
            // Only the zoo text is clickable in header rows, while regular rows use the whole
            // layout_last_zoo container.
            holder.mTvLaosZoo.setOnClickListener {
                val adapterPosition = holder.adapterPosition
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    context?.let {
                        Toast.makeText(it, arrayList[adapterPosition].animal_name_thai, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        } else if (holder is HeaderTitleViewHolder) {
            // Title rows have nothing to bind
        } else if (holder is NativeAdViewHolder) {
            // Every ad slot shares this single nativeAd, so several type "3" rows would all show
            // the same ad.
            if (nativeAd != null) {
                populateNativeAdView(nativeAd!!, holder.adContainer)
                MyLog.d("LaosAdapter adapter visble")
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

    override fun getItemCount(): Int {
        return arrayList.size
    }

    override fun getItemViewType(position: Int): Int {
        // The type is compared as a string, so any value other than "1", "2" or "3" becomes a
        // regular item.
        val type = arrayList[position].type

        when (type) {
            "1" -> return 1          // HEADER TITLE
            "2" -> return 2          // HEADER ITEM
            "3" -> return 3          // NATIVE AD
        }

        return 0                      // NORMAL ITEM
    }

    fun loadNativeAd() {
        // The ad unit id comes from a string resource, and the request below completes
        // asynchronously through the callbacks.
        isAdLoading = true

        val adLoader = AdLoader.Builder(context!!, context!!.getString(R.string.admob_native))
            .forNativeAd { ad ->
                isAdLoading = false
                // The previous ad is destroyed before it is replaced, so the adapter holds at most
                // one loaded ad.
                nativeAd?.destroy()
                nativeAd = ad

                // Rebind all rows so the ad slot shows the loaded ad
                notifyDataSetChanged()
            }.withAdListener(object : AdListener() {
                // No rebind happens on failure, and ad slots stay in whatever visibility they were
                // last bound with.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    isAdLoading = false
                    nativeAd = null
                }
            }).build()

        adLoader.loadAd(AdManagerAdRequest.Builder().build())
    }

    /**
     * Registers the layout's asset views with the NativeAdView so the ads SDK can attribute clicks
     * to them. setNativeAd must run last, after every asset view is assigned; the media view gets
     * no content here.
     */
    private fun populateNativeAdView(nativeAd: NativeAd, adView: NativeAdView) {

        adView.mediaView = adView.findViewById(R.id.ad_media)
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)

        (adView.headlineView as TextView).text = nativeAd.headline

        // Body
        (adView.bodyView as TextView).text = nativeAd.body ?: ""

        (adView.callToActionView as Button).text = nativeAd.callToAction ?: ""

        // Hide or show
        adView.bodyView?.visibility = if (nativeAd.body == null) View.GONE else View.VISIBLE
        // A missing body or call to action sets empty text and hides the view, so the layout
        // collapses instead of showing a blank area.
        adView.callToActionView?.visibility =
            if (nativeAd.callToAction == null) View.GONE else View.VISIBLE

        adView.setNativeAd(nativeAd)
    }


    /**
     * Holds no view references because title rows bind no data.
     */
    inner class HeaderTitleViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    }

    /**
     * Uses date_str for its date, while regular rows use date_no.
     */
    inner class HeaderItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var mTvDateLaos: TextView = view.findViewById(R.id.mTvDateLaos)
        var mTvLaos_1: TextView = view.findViewById(R.id.mTvLaos_1)
        var mTvLaos_3: TextView = view.findViewById(R.id.mTvLaos_3)
        var mTvLaos_2: TextView = view.findViewById(R.id.mTvLaos_2)
        var mTvLaos_2_down: TextView= view.findViewById(R.id.mTvLaos_2_down)
        var mTvLaosZoo: TextView = view.findViewById(R.id.mTvLaosZoo)

    }

    /**
     * layout_last_zoo is the tap target that shows the record's animal_name_thai as a toast.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var mTvDate: TextView = view.findViewById(R.id.mTvDate)
        var mTvLaos_1: TextView = view.findViewById(R.id.mTvLaos_1)
        var mTvLaos_3: TextView = view.findViewById(R.id.mTvLaos_3)
        var mTvLaos_2: TextView = view.findViewById(R.id.mTvLaos_2)
        var mTvLaos_2_down: TextView = view.findViewById(R.id.mTvLaos_2_down)
        var mTvLaosZoo: TextView = view.findViewById(R.id.mTvLaosZoo)
        var layout_last_zoo: LinearLayout = view.findViewById(R.id.layout_last_zoo)

    }

    inner class NativeAdViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The root NativeAdView of the ads_native layout, passed to populateNativeAdView and shown
         * or hidden as a whole.
         */
        val adContainer: NativeAdView = view.findViewById(R.id.native_ad_view)
    }
}
