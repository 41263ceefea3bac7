/*
 * Shows stock results on three swipeable pages (today, Thai and abroad) and fills them from a
 * chain of JSON requests sent through one Presenter. loadData asks for the SET figures first. A
 * good SET response triggers the Thai request, and a good Thai response triggers the abroad
 * request, so each later request depends on the earlier one succeeding. Parsed rows go straight
 * into the child fragments, and the first Thai and abroad rows are also gathered into
 * arrayListToDay for the today page. After the first SET success while Consts.openOneApp is false,
 * a dialog opens one second later, and its click shows a held interstitial, which is reloaded
 * after dismissal.
 */
package com.sollemex.stocklotto.fragment

import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.anymind.anysdk.AnyManagerAPSUtil
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.sollemex.stocklotto.R
import com.sollemex.stocklotto.SplashActivity
import com.sollemex.stocklotto.api.Presenter
import com.sollemex.stocklotto.base.BaseFragment
import com.sollemex.stocklotto.dialog.OpenAppDialog
import com.sollemex.stocklotto.model.AbroadBean
import com.sollemex.stocklotto.model.StockThBean
import com.sollemex.stocklotto.utils.Consts
import com.sollemex.stocklotto.utils.MyLog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

/**
 * Tab N, page N and getItem(N) are index-paired for N from 0 to 2, and onClick and setSelectTab
 * rely on that same pairing, so they must change together.
 */
class FragmentStock : BaseFragment(), View.OnClickListener {
    private lateinit var presenter: Presenter
    private lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var viewPager: ViewPager
    private lateinit var pagerAdapter: PagerAdapter
    /**
     * Last position reported by onPageSelected; it starts at 0 to match the tab marked at the end
     * of initData.
     */
    private var intPageSelected: Int = 0
    private lateinit var mTvTab_1: TextView
    private lateinit var mTvTab_2: TextView
    private lateinit var mTvTab_3: TextView

    /**
     * Each page fragment is created once in initData and kept here, so the response handlers and
     * the adapter work on the same instances.
     */
    private lateinit var fragmentStockToDay: FragmentStockToDay
    private lateinit var fragmentStockThai: FragmentStockThai
    private lateinit var fragmentStockAbroad: FragmentStockAbroad
    /**
     * Mixed list for the today page: the first Thai row, then the first abroad row, then each name
     * and number entry of that abroad row. loadDataSet replaces it with an empty list on each
     * load.
     */
    private lateinit var arrayListToDay: ArrayList<Any>

    /**
     * Formatted current date handed to the open-app dialog; it stays null until the SET response
     * that opens the dialog sets it.
     */
    private var strDateNameToday: String? = null


    /**
     * Wires the views and pages, registers the response listener and starts loading. onSuccessUrl
     * runs before loadData so the listener is already in place when the first response arrives.
     */
    override fun initData() {
        presenter = Presenter()

        // Views are looked up from mView, so it must already hold the layout named by
        // getLayoutById.
        swipeRefresh = mView.findViewById(R.id.swipeRefresh)
        viewPager = mView.findViewById(R.id.viewPager)
        mTvTab_1 = mView.findViewById(R.id.mTvTab_1)
        mTvTab_2 = mView.findViewById(R.id.mTvTab_2)
        mTvTab_3 = mView.findViewById(R.id.mTvTab_3)

        mTvTab_1?.let { it.setOnClickListener(this) }
        mTvTab_2?.let { it.setOnClickListener(this) }
        mTvTab_3?.let { it.setOnClickListener(this) }

        // FragmentStockToDay finds this fragment as its parent.
        fragmentStockToDay = FragmentStockToDay()
        fragmentStockThai = FragmentStockThai()
        fragmentStockAbroad = FragmentStockAbroad()
        // childFragmentManager keeps the three pages scoped to this fragment rather than to the
        // activity.
        pagerAdapter = PagerAdapter(childFragmentManager)

        onSuccessUrl()
        loadData()

        viewPager?.let { it ->
            it.adapter = pagerAdapter
            it.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                // Fires for swipes and also when onClick changes currentItem, so the tab state
                // follows either kind of page change.
                override fun onPageSelected(position: Int) {
                    intPageSelected = position
                    setSelectTab(position)
                }

                override fun onPageScrollStateChanged(state: Int) {

                }
            })
        }
        // The pager does not report its starting page through onPageSelected, so the first tab is
        // marked by hand.
        setSelectTab(0)
    }

    /**
     * Starts a fresh today list before requesting SET, so a reload does not append to the old
     * entries. The Thai and abroad handlers fill the list later.
     */
    fun loadDataSet() {
        arrayListToDay = ArrayList()
        presenter.loadGetData(
            "https://api.example/mobileweb/appsmartdirect/stock/serverweb/services/datajson/get_set", ".json", requireActivity()
        )
    }

    /**
     * Sends the SET request before the base class runs its own loadData work.
     */
    override fun loadData() {

        loadDataSet()

        super.loadData()
    }

    /**
     * Registers one callback for all three requests and routes each response by the exact URL it
     * came from. Any JSONException, such as a missing key or an empty Datarow, is printed and ends
     * handling of that response, so any request chained after it is not sent.
     */
    private fun onSuccessUrl() {
        presenter.setOnCallBackListener(object : Presenter.OnLoadDataListener {
            override fun onSucceed(url: String, strResponse: String) {
                try {
                    val jsonObject = JSONObject(strResponse)
                    // Control characters and spaces are trimmed from both ends before the exact
                    // comparison, so " True\n" passes but "true" does not.
                    val status = jsonObject.getString("Status").trim { it <= ' ' }

                    when (url) {
                        "https://api.example/mobileweb/appsmartdirect/stock/serverweb/services/datajson/get_set" -> {
                            if (status == "True") {
                                Consts.loge("Url.lottoStockSet https://api.example/mobileweb/appsmartdirect/stock/serverweb/services/datajson/get_set")

                                val mJsonRow = jsonObject.getJSONArray("Datarow")
                                // Only the first Datarow entry is read; an empty array throws here
                                // and lands in the catch below.
                                val childItem = mJsonRow.getJSONObject(0)
                                val date = childItem.getString("date")
                                Consts.loge("Date today $date")
                                val set_last = childItem.getString("set_last")
                                val set_change = childItem.getString("set_change")
                                val set_fivezero_last = childItem.getString("set_fivezero_last")
                                val set_fivezero_change = childItem.getString("set_fivezero_change")
                                val mdDate = childItem.getString("modificationdate")

                                // The six SET strings are passed unchanged; the today page decides
                                // how to show them.
                                fragmentStockToDay.setChangeSET(
                                    date,
                                    set_last,
                                    set_change,
                                    set_fivezero_last,
                                    set_fivezero_change,
                                    mdDate
                                )

                                // The adapter keeps the default item position, so existing pages
                                // are kept rather than rebuilt.
                                pagerAdapter.notifyDataSetChanged()
                                // Ends the today page's refresh state as soon as the SET data is
                                // in, before the Thai and abroad requests have answered.
                                fragmentStockToDay.setOnRefresh(false)
                                // The flag is set before anything else in this block, so later SET
                                // responses skip it and the dialog opens only once while the flag
                                // stays true.
                                if (Consts.openOneApp==false){
                                    Consts.openOneApp=true

                                    val locale: Locale = Locale.getDefault()
                                    // Takes the ad preloaded by SplashActivity and clears the
                                    // holder, so that same ad is not picked up from there again.
                                    interstitialAd = SplashActivity.AdHolder.interstitialAd
                                    SplashActivity.AdHolder.interstitialAd = null
                                    val dateTimenow = Calendar.getInstance()
                                    val today: Date = dateTimenow.time
                                    // A Thai device language uses the Thai-locale format on a
                                    // year-shifted calendar. Any other language uses English month
                                    // names on the unshifted date.
                                    if (locale.language.equals(Locale("th").language)) {
                                        // Thai Buddhist calendar year
                                        val format = SimpleDateFormat("dd MMMM yyyy", Locale("th", "TH"))
                                        // Adds 543 to the calendar year before formatting, so a
                                        // Gregorian year Y prints as Y+543. The value today was
                                        // taken before this shift and keeps the unshifted date for
                                        // the other branch.
                                        dateTimenow.add(Calendar.YEAR, 543)
                                        val date = dateTimenow.time
                                        strDateNameToday = format.format(date)

                                    } else {
                                        val format = SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH)
                                        strDateNameToday = format.format(today)
                                    }


                                    // lifecycleScope cancels this coroutine if the fragment is
                                    // destroyed during the delay, so the dialog is not opened for
                                    // a destroyed fragment.
                                    lifecycleScope.launch {
                                        delay(1000)  // Delay for 1 second
                                        showOpenAppDialog()
                                    }
                                }


                                // The Thai request is sent after every good SET response, whether
                                // or not the dialog branch ran.
                                presenter.loadGetData(
                                    "https://api.example/mobileweb/appsmartdirect/stock/serverweb/services/datajson/get_stock_thai", ".json", requireActivity()
                                )
                            } else {
                                // Calls this listener's own onFailed, which has no body, so
                                // neither the Thai nor the abroad request follows.
                                onFailed("false")
                            }
                        }
                        "https://api.example/mobileweb/appsmartdirect/stock/serverweb/services/datajson/get_stock_abroad" -> {
                            // A status other than True leaves the abroad page as it was, because
                            // this branch has no else.
                            if (status == "True") {
                                val list = ArrayList<AbroadBean>()
                                val mJsonRow = jsonObject.getJSONArray("Datarow")
                                // Counts the rows since the last ad marker; after every fifth row
                                // a bean whose dateName is "ads" is appended. For 12 rows the list
                                // is rows 1-5, ads, rows 6-10, ads, rows 11-12, which is 14 items.
                                var count=0
                                for (i in 0 until mJsonRow.length()) {
                                    count++
                                    val childItem = mJsonRow.getJSONObject(i)
                                    val obj = AbroadBean()
                                    obj.id = childItem.getString("id")
                                    obj.date = childItem.getString("date")
                                    // The date is stored raw, and a second copy goes through
                                    // Consts.setFormatDate into dateName.
                                    obj.dateName = Consts.setFormatDate(childItem.getString("date"))
                                    // Only row 0 feeds the today page. Its bean is appended after
                                    // the Thai row added earlier, and its name and number pairs
                                    // follow below.
                                    if (i == 0) arrayListToDay.add(obj)

                                    val mJsonArray = childItem.getJSONArray("more")
                                    for (j in 0 until mJsonArray.length()) {
                                        val item = mJsonArray.getJSONObject(j)
                                        obj.addMore(AbroadBean.MoreBean(item.getString("name"), item.getString("number")))
                                        // Builds a separate MoreBean for the today list instead of
                                        // reusing the one just added to obj.
                                        if (i == 0) arrayListToDay.add(
                                            AbroadBean.MoreBean(
                                                item.getString("name"),
                                                item.getString("number")
                                            )
                                        )
                                    }
                                    list.add(obj)
                                    // Hands the today list to its page once, right after row 0 and
                                    // its entries are added. By then the list already holds the
                                    // Thai row, because the abroad request is sent only from the
                                    // Thai handler.
                                    if (i == 0) fragmentStockToDay.addArrayList(arrayListToDay)

                                    if (count >=5){
                                        val objAds = AbroadBean()
                                        objAds.dateName="ads"
                                        list.add(objAds)
                                        count=0
                                    }
                                }
                                // The abroad page gets the full list with ad markers. An empty
                                // Datarow gives it an empty list and leaves the today page without
                                // abroad entries.
                                fragmentStockAbroad.addArrayList(list)
                            }
                        }
                        "https://api.example/mobileweb/appsmartdirect/stock/serverweb/services/datajson/get_stock_thai" -> {
                            if (status == "True") {
                                val list = ArrayList<StockThBean>()
                                val mJsonRow = jsonObject.getJSONArray("Datarow")
                                // Starting at 1 and incrementing before the check puts a marker
                                // after every fourth row. For 10 rows the list is rows 1-4, ads,
                                // rows 5-8, ads, rows 9-10, which is 12 items.
                                var count=1
                                for (i in 0 until mJsonRow.length()) {
                                    count++
                                    val objChild = mJsonRow.getJSONObject(i)
                                    val obj = StockThBean()
                                    obj.stock_thai_id = objChild.getString("stock_thai_id")
                                    obj.date = objChild.getString("date")
                                    obj.dateName = Consts.setFormatDate(objChild.getString("date"))
                                    // Any "-,-" inside the four session values is replaced by a
                                    // space-padded form before storing; all other text is kept as
                                    // it is.
                                    obj.open_am = objChild.getString("open_am").replace("-,-", " -  ,  -   ")
                                    obj.close_am = objChild.getString("close_am").replace("-,-", " -  ,  -   ")
                                    obj.open_pm = objChild.getString("open_pm").replace("-,-", " -  ,  -   ")
                                    obj.close_pm = objChild.getString("close_pm").replace("-,-", " -  ,  -   ")

                                    // Builds a fixed 26-entry breakdown. Each of the morning and
                                    // afternoon halves has a header with an empty value, the open
                                    // value, ten numbered dual values and the close value.
                                    val mArrayList = ArrayList<StockThBean.MoreBean>()
                                    val mJsonArray = objChild.getJSONArray("more")
                                    // Only the first object in "more" is read and any further ones
                                    // are ignored; an empty array throws into the catch.
                                    val objItem = mJsonArray.getJSONObject(0)

                                    // The header's label comes from string resources, like every
                                    // label below, so the labels follow the app language.
                                    mArrayList.add(
                                        StockThBean.MoreBean(
                                            getString(R.string.text_am), ""
                                        )
                                    )
                                    mArrayList.add(
                                        StockThBean.MoreBean(
                                            getString(R.string.open_am), objItem.getString("open_am")
                                        )
                                    )
                                    // Numbered labels are the resource text plus a space and the
                                    // index. The value comes from the matching numbered key, so
                                    // label 3 reads open_am3.
                                    mArrayList.add(
                                        StockThBean.MoreBean(
                                            getString(R.string.open_am_dual) + " 1", objItem.getString("open_am1")
                                        )
                                    )
                                    mArrayList.add(
                                        StockThBean.MoreBean(
                                            getString(R.string.open_am_dual) + " 2", objItem.getString("open_am2")
                                        )
                                    )
                                    mArrayList.add(
                                        StockThBean.MoreBean(
                                            getString(R.string.open_am_dual) + " 3", objItem.getString("open_am3")
                                        )
                                    )
                                    mArrayList.add(
                                        StockThBean.MoreBean(
                                            getString(R.string.open_am_dual) + " 4", objItem.getString("open_am4")
                                        )
                                    )
                                    mArrayList.add(
                                        StockThBean.MoreBean(
                                            getString(R.string.open_am_dual) + " 5", objItem.getString("open_am5")
                                        )
                                    )
                                    mArrayList.add(
                                        StockThBean.MoreBean(
                                            getString(R.string.open_am_dual) + " 6", objItem.getString("open_am6")
                                        )
                                    )
                                    mArrayList.add(
                                        StockThBean.MoreBean(
                                            getString(R.string.open_am_dual) + " 7", objItem.getString("open_am7")
                                        )
                                    )
                                    mArrayList.add(
                                        StockThBean.MoreBean(
                                            getString(R.string.open_am_dual) + " 8", objItem.getString("open_am8")
                                        )
                                    )
                                    mArrayList.add(
                                        StockThBean.MoreBean(
                                            getString(R.string.open_am_dual) + " 9", objItem.getString("open_am9")
                                        )
                                    )
                                    mArrayList.add(
                                        StockThBean.MoreBean(
                                            getString(R.string.open_am_dual) + " 10", objItem.getString("open_am10")
                                        )
                                    )

                                    mArrayList.add(
                                        StockThBean.MoreBean(
                                            getString(R.string.close_am), objItem.getString("close_am")
                                        )
                                    )

                                    // The afternoon half has the same layout as the morning half
                                    // and reads the pm keys.
                                    mArrayList.add(
                                        StockThBean.MoreBean(
                                            getString(R.string.text_pm), ""
                                        )
                                    )
                                    mArrayList.add(
                                        StockThBean.MoreBean(
                                            getString(R.string.open_pm),
                                            objItem.getString("open_pm")
                                        )
                                    )
                                    mArrayList.add(
                                        StockThBean.MoreBean(
                                            getString(R.string.open_pm_dual) + " 1",
                                            objItem.getString("open_pm1")
                                        )
                                    )
                                    mArrayList.add(
                                        StockThBean.MoreBean(
                                            getString(R.string.open_pm_dual) + " 2",
                                            objItem.getString("open_pm2")
                                        )
                                    )
                                    mArrayList.add(
                                        StockThBean.MoreBean(
                                            getString(R.string.open_pm_dual) + " 3",
                                            objItem.getString("open_pm3")
                                        )
                                    )
                                    mArrayList.add(
                                        StockThBean.MoreBean(
                                            getString(R.string.open_pm_dual) + " 4",
                                            objItem.getString("open_pm4")
                                        )
                                    )
                                    mArrayList.add(
                                        StockThBean.MoreBean(
                                            getString(R.string.open_pm_dual) + " 5",
                                            objItem.getString("open_pm5")
                                        )
                                    )
                                    mArrayList.add(
                                        StockThBean.MoreBean(
                                            getString(R.string.open_pm_dual) + " 6",
                                            objItem.getString("open_pm6")
                                        )
                                    )
                                    mArrayList.add(
                                        StockThBean.MoreBean(
                                            getString(R.string.open_pm_dual) + " 7",
                                            objItem.getString("open_pm7")
                                        )
                                    )
                                    mArrayList.add(
                                        StockThBean.MoreBean(
                                            getString(R.string.open_pm_dual) + " 8",
                                            objItem.getString("open_pm8")
                                        )
                                    )
                                    mArrayList.add(
                                        StockThBean.MoreBean(
                                            getString(R.string.open_pm_dual) + " 9",
                                            objItem.getString("open_pm9")
                                        )
                                    )
                                    mArrayList.add(
                                        StockThBean.MoreBean(
                                            getString(R.string.open_pm_dual) + " 10",
                                            objItem.getString("open_pm10")
                                        )
                                    )
                                    mArrayList.add(
                                        StockThBean.MoreBean(
                                            getString(R.string.close_pm),
                                            objItem.getString("close_pm")
                                        )
                                    )
                                    obj.more = mArrayList
                                    list.add(obj)

                                    // Row 0 goes into the today list first; the abroad handler
                                    // appends its entries after it.
                                    if (i == 0) arrayListToDay.add(obj)

                                    if (count >=5){
                                        val objAds = StockThBean()
                                        objAds.dateName="ads"
                                        list.add(objAds)
                                        count=1
                                    }
                                }
                                // Sent only after every Thai row has parsed, so a missing key in
                                // any Thai row also stops the abroad list.
                                presenter.loadGetData(
                                    "https://api.example/mobileweb/appsmartdirect/stock/serverweb/services/datajson/get_stock_abroad", ".json", requireActivity()
                                )
                                fragmentStockThai.addArrayList(list)
                                pagerAdapter.notifyDataSetChanged()
                            } else {
                                // Same as a failed SET status: the empty onFailed runs and no
                                // abroad request is made.
                                onFailed("false")
                            }
                        }
                        else -> {
                        }
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }

            // Called by the branches above on a non-True status; it has no body, so the pages keep
            // whatever they already show.
            override fun onFailed(error: String) {

            }
        })
    }

    /**
     * Marks exactly one tab as selected for pages 0 to 2 and clears all three for any other index,
     * so at most one tab is ever selected.
     */
    private fun setSelectTab(index: Int) {
        when (index) {
            0 -> {
                mTvTab_1.isSelected = true
                mTvTab_2.isSelected = false
                mTvTab_3.isSelected = false
            }
            1 -> {
                mTvTab_1.isSelected = false
                mTvTab_2.isSelected = true
                mTvTab_3.isSelected = false
            }
            2 -> {
                mTvTab_1.isSelected = false
                mTvTab_2.isSelected = false
                mTvTab_3.isSelected = true
            }
            else -> {
                mTvTab_1.isSelected = false
                mTvTab_2.isSelected = false
                mTvTab_3.isSelected = false
            }
        }
    }


    /**
     * Maps each tab's view id to its page; the tab highlight then updates through onPageSelected.
     * Any other id does nothing.
     */
    override fun onClick(view: View) {
        val id = view.id
        when (id) {
            R.id.mTvTab_1 -> {
                viewPager.currentItem = 0
            }
            R.id.mTvTab_2 -> {
                viewPager.currentItem = 1
            }
            R.id.mTvTab_3 -> {
                viewPager.currentItem = 2
            }
            else -> {
            }
        }
    }

    /**
     * Serves the three held page instances by position. The pager asks only for positions below
     * getCount, so the exception is reached only if the count grows without a matching case.
     */
    inner class PagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        override fun getCount(): Int {
            // Must match the number of tabs and the cases in getItem.
            return 3
        }

        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> fragmentStockToDay
                1 -> fragmentStockThai
                2 -> fragmentStockAbroad
                else -> throw IllegalArgumentException("Invalid position")
            }
        }
    }

    /**
     * Loads a plain interstitial with a default request; a loaded ad is stored in interstitialAd,
     * and a failed load clears it.
     */
    private fun loadInterstitialAd() {

        val adRequest: AdRequest = AdRequest.Builder().build()
        InterstitialAd.load(
            /* context = */ requireContext(),
            /* adUnitId = */ getString(R.string.admob_Interstiital),
            /* adRequest = */ adRequest,
            /* loadCallback = */ object : InterstitialAdLoadCallback() {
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
     * The single ad slot shared by the splash hand-off, both loaders and the dialog. Every show
     * callback below empties it, so a shown ad is not reused.
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * Set to true on a successful Ad Manager load and never reset in this class.
     */
    private var adsLoaded: Boolean = false
    private var adsLoading = true

    /**
     * Loads an Ad Manager interstitial whose request carries the network extras bundle that
     * AnyManagerAPSUtil builds for the given slot ID. The result replaces interstitialAd, and the
     * load runs again after each dismissal so the next click can show a new ad.
     */
    fun setInterstitial() {
        val apsInterstitialRequestBundle = AnyManagerAPSUtil.createAdMobInterstitialRequestBundle(
            "YOUR_APS_INTERSTITIAL_SLOT_ID"/*Slot ID*/
        )
        val adManagerRequest = AdRequest.Builder()
            .addNetworkExtrasBundle(
                AnyManagerAPSUtil.getAPSAdMobCustomEventClass(),
                apsInterstitialRequestBundle
            )
            .build()
        if (requireContext() != null) {
            AdManagerInterstitialAd.load(
                requireContext(),
                getString(R.string.admob_Interstiital),
                adManagerRequest,
                object : InterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        super.onAdFailedToLoad(loadAdError)
                        MyLog.d("InterstitialAd load failed" + loadAdError)
                        // A fragment left before the load ended has no context to toast in.
                        context?.let { Toast.makeText(it, "LOADFail", Toast.LENGTH_SHORT).show() }
                        // On failure the slot is emptied, so the next dialog click only logs and
                        // skips the ad.
                        interstitialAd = null
                    }

                    override fun onAdLoaded(ad: InterstitialAd) {
                        super.onAdLoaded(ad)
                        interstitialAd = ad
                        adsLoaded = true
                        MyLog.d("adsFullLoadSuccess $adsLoaded")
                        MyLog.d("InterstitialAd load success")
                    }
                })
        }
    }

    /**
     * Opens the dialog with today's formatted date, and outside touches do not close it. Its click
     * shows the held ad if there is one and otherwise only logs.
     */
    fun showOpenAppDialog() {
        val dialog = OpenAppDialog(requireActivity(), strDateNameToday)

        dialog.setCanceledOnTouchOutside(false)
        dialog.onClickListener {

            if (interstitialAd != null) {
                interstitialAd?.apply {
                    // The callback is attached before show so the shown, failed and dismissed
                    // events all reach it; each of the three empties the slot.
                    fullScreenContentCallback = object : FullScreenContentCallback() {

                        override fun onAdDismissedFullScreenContent() {
                            // Called when ad is dismissed.
                            MyLog.d("Ad dismissed. Proceeding to Intent.")
                            interstitialAd = null

                            // Only dismissal starts a reload; after a failed show the slot stays
                            // empty until another load fills it.
                            setInterstitial()
                        }

                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            // Called when ad fails to show.
                            MyLog.d("Ad failed to show: ${adError.message}")
                            interstitialAd = null
                        }

                        override fun onAdShowedFullScreenContent() {
                            // Called when ad is shown.
                            MyLog.d("Ad is shown.")
                            interstitialAd = null
                        }
                    }

                    interstitialAd?.show(requireActivity())
                }
            } else {
                MyLog.d("Ad not ready. Proceeding to Intent.")
            }

        }
        // The dialog appears at once, and the ad is shown only from the dialog's click listener,
        // not here.
        dialog.show()

    }

    /**
     * Layout resource that holds the swipeRefresh, viewPager and three tab views looked up in
     * initData.
     */
    override fun getLayoutById(): Int {
        return R.layout.fragment_stock
    }
}
