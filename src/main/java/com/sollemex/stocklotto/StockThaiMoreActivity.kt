/*
 * Shows the stock list passed in the "stock_list" extra, with the date from the "date" extra, in a
 * RecyclerView, along with a banner ad. initData loads the banner first, then reads the extras and
 * attaches the adapter, which also loads a native ad. loadBannerAnyMine builds either an AdMob
 * AdView with APS extras or an AdManagerAdView, chosen by isFromAdMob. isFromAdMob is never
 * changed here, so the AdMob branch runs. onDestroy destroys whichever banner view was created.
 */
package com.sollemex.stocklotto

import android.os.Bundle
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.anymind.anysdk.AnyManagerAPSUtil
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.sollemex.stocklotto.adapter.StockThaiMoreAdapter
import com.sollemex.stocklotto.base.BaseActivity
import com.sollemex.stocklotto.model.StockThBean
import com.sollemex.stocklotto.utils.AdBanner
import com.sollemex.stocklotto.utils.MyLog
import java.util.ArrayList

class StockThaiMoreActivity : BaseActivity() {

    /**
     * Shown in mTvDate, and becomes null if the "date" extra is missing.
     */
    private var strDate: String? = ""
    /**
     * The same instance is handed to the adapter, so later changes to this list change the
     * adapter's data.
     */
    private var arrayList: ArrayList<StockThBean.MoreBean>? = null
    private var btn_back: Button? = null
    /**
     * Created only in the AdManager branch of loadBannerAnyMine.
     */
    private var adView: com.google.android.gms.ads.admanager.AdManagerAdView? = null
    private var bannerView: FrameLayout? = null

    private var recyclerView: RecyclerView? = null
    private var stockThaiMoreAdapter: StockThaiMoreAdapter? = null
    private var mTvName: TextView? = null
    private var mTvDate: TextView? = null
    /**
     * Created only in the AdMob branch of loadBannerAnyMine.
     */
    private var mAdView: com.google.android.gms.ads.AdView? = null
    /**
     * Never set to true in this class, so the AdMob branch is always taken.
     */
    private var isFromAdMob: Boolean = false

    private var pause: Long = 0
    private var resume: Long = 0
    override fun getLayoutById(): Int {
        return R.layout.fragment_stock_thai_more
    }

    override fun initData(savedInstanceState: Bundle?) {

        bannerView = findViewById(R.id.ad_view_container_thai_more)
        // The APS bundle is built for a 320x50 slot and passed on as network extras.
        val bundle = AnyManagerAPSUtil.createAdMobBannerRequestBundle(getString(R.string.admob_banner), 320, 50)
        loadBannerAnyMine(getString(R.string.admob_banner), bundle)

        // The "stock_list" extra is required: if it is absent, arrayList is null and the !! when
        // the adapter is built throws.
        arrayList = this.intent.getSerializableExtra("stock_list") as ArrayList<StockThBean.MoreBean>?
        strDate = this.intent.getStringExtra("date")

        btn_back = findViewById(R.id.btn_back)
        mTvName = findViewById(R.id.mTvName)
        mTvDate = findViewById(R.id.mTvDate)
        recyclerView = findViewById(R.id.recyclerView)
        recyclerView?.setHasFixedSize(true)
        stockThaiMoreAdapter = StockThaiMoreAdapter(mContext, arrayList!!)
        val layoutManager = LinearLayoutManager(mContext)
        recyclerView?.layoutManager = layoutManager
        recyclerView?.adapter = stockThaiMoreAdapter
        stockThaiMoreAdapter?.loadNativeAd()
        mTvDate?.text = strDate


        // Appended to the same list instance the adapter received, so this "ads" entry becomes the
        // adapter's last item.
        arrayList?.add(StockThBean.MoreBean("ads",""))
        btn_back?.setOnClickListener {
            finish()
        }
    }

    private fun loadBannerAnyMine(adUnitId: String?, bundle: Bundle?) {
        MyLog.d("loadBannerAnyMine loading")
        // A null or empty unit id returns before any view is created, leaving the container empty.
        if (adUnitId.isNullOrEmpty()) {
            MyLog.d("adUnitId is null or empty")
            return
        }

        if (!isFromAdMob) {
            MyLog.d("isFromAdMob == true")
            mAdView = AdView(this@StockThaiMoreActivity)
            mAdView!!.adSize = AdBanner.getAdSize(this)
            mAdView!!.adUnitId = adUnitId

            // A null bundle is replaced with an empty Bundle, so the request always carries an
            // extras bundle for the APS class.
            val admobExtras = bundle ?: Bundle() // ถ้า bundle เป็น null → ใช้ค่าว่าง
            val adRequest = AdRequest.Builder()
                .addNetworkExtrasBundle(
                    AnyManagerAPSUtil.getAPSAdMobCustomEventClass(),
                    admobExtras
                )
                .build()
            mAdView?.loadAd(adRequest)
            // The view is added to the container right after loadAd, so it sits in the layout
            // while the ad loads.
            bannerView?.addView(mAdView)

            mAdView?.adListener = object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    super.onAdFailedToLoad(adError)
                    MyLog.d("AdMob Banner failed to load: $adError")
                }

                override fun onAdLoaded() {
                    super.onAdLoaded()
                    MyLog.d("AdMob Banner Ad Loaded")
                }
            }
        } else {
            MyLog.d("isFromAdMob == false")
            adView = com.google.android.gms.ads.admanager.AdManagerAdView(this@StockThaiMoreActivity)
            // Uses the fixed BANNER size and sends no APS extras, unlike the AdMob branch.
            adView!!.adSize = com.google.android.gms.ads.AdSize.BANNER
            adView!!.adUnitId = adUnitId

            val adRequest = com.google.android.gms.ads.admanager.AdManagerAdRequest.Builder()
                .build()
            adView?.loadAd(adRequest)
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
    }

    /**
     * Destroys both banner fields; the one that was never created is null and skipped.
     */
    override fun onDestroy() {
        mAdView?.destroy()
        adView?.destroy()
        super.onDestroy()
    }
}
