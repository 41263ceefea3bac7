/*
 * Runs the app's main screen: a title bar, a settings button and five tabs that switch between the
 * stock, Hanoi, Laos, Thai and news fragments through FragNavController. initData finds the views,
 * starts the ad SDKs and the bottom banner, logs the messaging token, builds the fragments and the
 * controller, registers the presenter callback and then requests the first Hanoi page. When the
 * Hanoi response arrives, its rows are parsed off the main thread, padded with header and ad rows,
 * handed to the Hanoi fragment, and only then is the Laos page requested and fed to the Laos
 * fragment the same way. The back key returns to the first tab or asks before closing.
 */
package com.sollemex.stocklotto

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.anymind.anysdk.AnyManagerAPSUtil
import com.applovin.sdk.AppLovinMediationProvider
import com.applovin.sdk.AppLovinSdk
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.firebase.messaging.FirebaseMessaging
import com.smaato.sdk.core.Config
import com.smaato.sdk.core.SmaatoSdk
import com.smaato.sdk.core.log.LogLevel
import com.sollemex.stocklotto.api.Presenter
import com.sollemex.stocklotto.base.BaseActivity
import com.sollemex.stocklotto.dialog.ExitAppDialog
import com.sollemex.stocklotto.fragment.FragmentHanoi
import com.sollemex.stocklotto.fragment.FragmentLaos
import com.sollemex.stocklotto.fragment.FragmentNews
import com.sollemex.stocklotto.fragment.FragmentStock
import com.sollemex.stocklotto.fragment.FragmentThai
import com.sollemex.stocklotto.model.HanoiBean
import com.sollemex.stocklotto.model.LaosBean
import com.sollemex.stocklotto.utils.AdBanner
import com.sollemex.stocklotto.utils.Consts
import com.sollemex.stocklotto.utils.FragNavController
import com.sollemex.stocklotto.utils.MyLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as the single click listener for the five tabs and the settings button, so onClick
 * dispatches on view id.
 */
class MainActivity : BaseActivity(), View.OnClickListener {

    private var mTvMain: TextView? = null
    private var btn_setting: Button? = null

    private var fragNavController: FragNavController? = null
    private var tab_1: LinearLayout? = null
    private var tab_2: LinearLayout? = null
    private var tab_3: LinearLayout? = null
    private var tab_4: LinearLayout? = null
    private var tab_5: LinearLayout? = null

    private var fragmentStock: FragmentStock? = null
    /**
     * Null until initData creates it; the feed callback reaches it through a safe call on the main
     * thread.
     */
    var fragmentHanoi: FragmentHanoi? = null
    var fragmentLaos: FragmentLaos? = null
    private var fragmentThai: FragmentThai? = null
    private var fragmentNews: FragmentNews? = null

    /**
     * The list order fixes the tab indexes: 0 stock, 1 Hanoi, 2 Laos, 3 Thai, 4 news.
     * FragNavController, setSelectedPosition and setSelectedTab all assume this order.
     */
    private val fragmentList = ArrayList<Fragment>()
    /**
     * Index of the selected tab, 0 to 4. It is written only by setSelectedPosition and read by
     * onKeyDown.
     */
    private var postionTab = 0

    var activity: Activity? = null
    var presenter: Presenter? = null

    private var pause: Long = 0
    private var resume: Long = 0

    private var bannerView: FrameLayout? = null
    private var mAdView: AdView? = null
    private var adUnitId: String? = null
    private var isFromAdMob = false
    private var adView: AdManagerAdView? = null
    private var btnOfficial: ImageView? = null

    private val TAG = "AnySDK"
    /**
     * Stays empty until the background thread in getAdvertisingIdClient writes it. It remains
     * empty when ad tracking is limited or the lookup fails.
     */
    private var advertisingId: String = ""

    override fun getLayoutById(): Int {
        return R.layout.activity_main
    }

    /**
     * The views must be looked up first, because the listener setup and setSelectedPosition
     * dereference the tab fields with !!. The presenter is also created before onSuccessUrl and
     * loadData use it.
     */
    override fun initData(savedInstanceState: Bundle?) {
        getAllViewFromId()

        presenter = Presenter()
        bannerView = findViewById(R.id.ad_view_container_main)

        // APS is initialized here, before its banner bundle is built further down and attached to
        // the AdMob request.
        AnyManagerAPSUtil.initialize(this, "YOUR_APS_APP_ID")
        // This returns at once, since the lookup runs on its own thread. advertisingId may
        // therefore still be empty for the rest of initData.
        getAdvertisingIdClient()
        val logLevelInfo = Config.builder().setLogLevel(LogLevel.INFO).build()
        SmaatoSdk.init(application, logLevelInfo, "YOUR_SMAATO_PUBLISHER_ID")

        val context = this
        // The callback only logs each mediation adapter's description and latency. The banner
        // request below is issued without waiting for it.
        MobileAds.initialize(context) { initializationStatus: InitializationStatus ->
            val adapterStatusMap = initializationStatus.adapterStatusMap
            for (adapterClass in adapterStatusMap.keys) {
                val status = adapterStatusMap[adapterClass]
                MyLog.d(TAG, String.format("Adapter name: %s, Description: %s, Latency: %d", adapterClass, status?.description, status?.latency))
            }
        }

        // Describes a 320 by 50 slot. loadBannerAnyMine attaches this bundle to the AdMob request
        // as network extras.
        val bundle = AnyManagerAPSUtil.createAdMobBannerRequestBundle(
            "YOUR_APS_BANNER_SLOT_ID",
            320,
            50
        )

        AppLovinSdk.getInstance(context).mediationProvider = AppLovinMediationProvider.MAX
        AppLovinSdk.initializeSdk(context) {MyLog.d("AnySDKSwitch", "AppLovinSDK is Initialized")}

        // The ad unit comes from a string resource. An empty value makes loadBannerAnyMine log and
        // add no banner.
        loadBannerAnyMine(this.getString(R.string.admob_banner), bundle)

        // The token is only logged. On failure the exception is logged and the listener returns
        // early.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                MyLog.d("Fetching FCM registration token failed " + task.exception)
                return@addOnCompleteListener
            }
            val token = task.result
            MyLog.d("MyToken " + token)
        }

        activity = MainActivity()

        // Each !! throws if the layout lacks one of the ids looked up in getAllViewFromId.
        tab_1!!.setOnClickListener(this)
        tab_2!!.setOnClickListener(this)
        tab_3!!.setOnClickListener(this)
        tab_4!!.setOnClickListener(this)
        tab_5!!.setOnClickListener(this)
        btn_setting!!.setOnClickListener(this)

        fragmentStock = FragmentStock()
        fragmentHanoi = FragmentHanoi()
        fragmentLaos = FragmentLaos()
        fragmentThai = FragmentThai()
        fragmentNews = FragmentNews()

        fragmentList.add(fragmentStock!!)
        fragmentList.add(fragmentHanoi!!)
        fragmentList.add(fragmentLaos!!)
        fragmentList.add(fragmentThai!!)
        fragmentList.add(fragmentNews!!)

        // The controller receives savedInstanceState and starts at index 0, which matches
        // setSelectedPosition(0) and the stock title set below.
        fragNavController = FragNavController(
            savedInstanceState,
            supportFragmentManager,
            R.id.fragment_container,
            fragmentList,
            0
        )
        setSelectedPosition(0)

        mTvMain!!.text = getString(R.string.stock_title)
        // The response listener is registered here so that it is already in place when loadData
        // issues the first request.
        onSuccessUrl()
        loadData()
    }

    private fun getAllViewFromId() {
        mTvMain = findViewById(R.id.mTvMain)
        btn_setting = findViewById(R.id.btn_setting)

        tab_1 = findViewById(R.id.tab_1)
        tab_2 = findViewById(R.id.tab_2)
        tab_3 = findViewById(R.id.tab_3)
        tab_4 = findViewById(R.id.tab_4)
        tab_5 = findViewById(R.id.tab_5)
    }

    /**
     * Updates only the selected state of the tab views and postionTab; it does not switch
     * fragments. initData can use it alone because the controller already starts on tab 0. A
     * position outside 0 to 4 deselects every tab.
     */
    private fun setSelectedPosition(position: Int) {
        postionTab = position
        tab_1!!.isSelected = position == 0
        tab_2!!.isSelected = position == 1
        tab_3!!.isSelected = position == 2
        tab_4!!.isSelected = position == 3
        tab_5!!.isSelected = position == 4
    }

    /**
     * Each branch switches the fragment and then sets the title. Choosing the Thai tab also calls
     * setRefreshAll, and it does so every time that tab is chosen. A position outside 0 to 4 still
     * updates postionTab and the tab highlights, but leaves the fragment and the title unchanged.
     */
    private fun setSelectedTab(position: Int) {
        setSelectedPosition(position)
        when (position) {
            0 -> {
                fragNavController!!.switchTab(0)
                mTvMain!!.text = getString(R.string.stock_title)
            }

            1 -> {
                fragNavController!!.switchTab(1)
                mTvMain!!.text = getString(R.string.hanoi_title)
            }

            2 -> {
                fragNavController!!.switchTab(2)
                mTvMain!!.text = getString(R.string.laos_title)
            }

            3 -> {
                fragNavController!!.switchTab(3)
                fragmentThai!!.setRefreshAll()
                mTvMain!!.text = getString(R.string.thai_title)
            }

            4 -> {
                fragNavController!!.switchTab(4)
                mTvMain!!.text = getString(R.string.news)
            }
        }
    }

    /**
     * Ids that are not listed here are ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_setting -> startActivity(Intent(mContext, SettingActivity::class.java))
            R.id.tab_1 -> setSelectedTab(0)
            R.id.tab_2 -> setSelectedTab(1)
            R.id.tab_3 -> setSelectedTab(2)
            R.id.tab_4 -> setSelectedTab(3)
            R.id.tab_5 -> setSelectedTab(4)
        }
    }

    /**
     * The request runs in a new IO coroutine, and super.loadData() is called without waiting for
     * it. The result arrives through the listener set in onSuccessUrl. Only page "1" is requested.
     */
    override fun loadData() {
        CoroutineScope(Dispatchers.IO).launch {
            presenter?.loadGetData(
                "https://lotto-feed.example/mobileweb/appsmartdirect/stock/serverweb/services/get_hanoi.php?page=",
                "1",
                this@MainActivity
            )
        }
        super.loadData()
    }

    private fun onSuccessUrl() {
        presenter?.setOnCallBackListener(object : Presenter.OnLoadDataListener {
            override fun onSucceed(url: String, strResponse: String) {
                // Parsing happens on the IO dispatcher. Each fragment update is moved to the main
                // thread afterwards.
                CoroutineScope(Dispatchers.IO).launch {
                    try {
                        val jsonObj = JSONObject(strResponse)
                        // The trim removes leading and trailing characters at or below a space.
                        // The later comparison with "True" is case-sensitive, so any other status
                        // drops the response without any update.
                        val status = jsonObj.getString("Status").trim { it <= ' ' }

                        // The url is compared exactly with the two addresses passed to
                        // loadGetData. A response for any other url is ignored.
                        when (url) {
                            "https://lotto-feed.example/mobileweb/appsmartdirect/stock/serverweb/services/get_hanoi.php?page=" -> {
                                // The Laos request is only made from inside this branch. If the
                                // Hanoi response fails or its status is not "True", the Laos
                                // fragment gets nothing from this activity.
                                if (status == "True") {
                                    val list = ArrayList<HanoiBean>()
                                    val jsonArray = jsonObj.getJSONArray("Datarow")
                                    // count starts at 0, so an ad row follows the 8th data row.
                                    // Resetting count to 1 puts the next ad row after 7 more rows.
                                    // With 20 rows the list is r0 to r7, ad, r8 to r14, ad, r15 to
                                    // r19.
                                    var count = 0

                                    for (i in 0 until jsonArray.length()) {
                                        val dataObj = jsonArray.getJSONObject(i)
                                        val hanoiBean = HanoiBean()

                                        // getString throws JSONException when a key is missing.
                                        // The catch below then drops the whole page, so nothing
                                        // reaches the fragment.
                                        hanoiBean.date = dataObj.getString("date")
                                        // date_no is derived from the same row's date through
                                        // Consts.setFormatDateSub.
                                        hanoiBean.date_no =
                                            Consts.setFormatDateSub(hanoiBean.date)
                                        hanoiBean.date_str = dataObj.getString("date_str")
                                        hanoiBean.num_three = dataObj.getString("num_three")
                                        hanoiBean.num_two = dataObj.getString("num_two")
                                        hanoiBean.num_four = dataObj.getString("num_four")
                                        // The feed's num_two_top value is stored in num_two_up.
                                        hanoiBean.num_two_up =
                                            dataObj.getString("num_two_top")
                                        // Only the first row of the feed is marked "2"; every
                                        // other data row is "0".
                                        hanoiBean.type = if (i == 0) "2" else "0"
                                        list.add(hanoiBean)
                                        count++

                                        // Type "3" rows are ad placeholders inserted between data rows
                                        if (count >= 8) {
                                            // Every text field is set to "ads", whereas the Laos
                                            // placeholder sets only its type.
                                            val adsBean = HanoiBean().apply {
                                                date = "ads"
                                                date_no = "ads"
                                                date_str = "ads"
                                                num_three = "ads"
                                                num_two = "ads"
                                                num_four = "ads"
                                                num_two_up = "ads"
                                                type = "3"
                                            }
                                            list.add(adsBean)
                                            count = 1
                                        }
                                    }

                                    val headBean = HanoiBean().apply {
                                        type = "1"
                                    }
                                    // The header goes at index 1, between the first row and the
                                    // others. For example, rows r0 r1 r2 become r0, header, r1,
                                    // r2. An empty Datarow gets no header.
                                    if (list.isNotEmpty()) list.add(1, headBean)

                                    // The fragment update has to run on the main thread. The Laos
                                    // request starts only after the Hanoi list has been handed
                                    // over.
                                    withContext(Dispatchers.Main) {
                                        fragmentHanoi?.addArrayList(list)
                                        presenter?.loadGetData(
                                            "https://lotto-feed.example/mobileweb/appsmartdirect/stock/serverweb/services/get_lao.php?page=",
                                            "1",
                                            this@MainActivity
                                        )
                                    }
                                }
                            }

                            "https://lotto-feed.example/mobileweb/appsmartdirect/stock/serverweb/services/get_lao.php?page=" -> {
                                if (status == "True") {
                                    val list = ArrayList<LaosBean>()
                                    val jsonArray = jsonObj.getJSONArray("Datarow")
                                    // This uses the same counting as the Hanoi branch, so ad rows
                                    // fall after the 8th row and then after every 7 rows.
                                    var count = 0

                                    for (i in 0 until jsonArray.length()) {
                                        val dataObj = jsonArray.getJSONObject(i)
                                        val laosBean = LaosBean()

                                        laosBean.date = dataObj.getString("date")
                                        laosBean.date_no =
                                            Consts.setFormatDateSub(laosBean.date)
                                        laosBean.date_str = dataObj.getString("date_str")
                                        laosBean.num_four = dataObj.getString("num_four")
                                        laosBean.num_three = dataObj.getString("num_three")
                                        laosBean.num_two = dataObj.getString("num_two")
                                        laosBean.num_two_top = dataObj.getString("num_two_top")
                                        laosBean.num_two_down = dataObj.getString("num_two_down")
                                        laosBean.animal_name_thai =
                                            dataObj.getString("animal_name_thai")
                                        laosBean.animal_name_laos =
                                            dataObj.getString("animal_name_laos")
                                        // This follows the same type scheme as the Hanoi rows: "2"
                                        // for the first row, "0" for the rest and "1" for the
                                        // header.
                                        laosBean.type = if (i == 0) "2" else "0"
                                        list.add(laosBean)
                                        count++

                                        if (count >= 8) {
                                            // Only type is set, so every other field keeps the
                                            // default value of LaosBean.
                                            val adsBean = LaosBean().apply {
                                                type = "3"
                                            }
                                            list.add(adsBean)
                                            count = 1
                                        }
                                    }

                                    val headBean = LaosBean().apply {
                                        type = "1"
                                    }
                                    // The header goes at index 1 here as well, and an empty
                                    // Datarow gets no header.
                                    if (list.isNotEmpty()) list.add(1, headBean)

                                    withContext(Dispatchers.Main) {
                                        fragmentLaos?.addArrayList(list)
                                    }
                                }
                            }
                        }

                    } catch (e: JSONException) {
                        // A JSON error is only printed. Combined with the empty onFailed, a failed
                        // load leaves the tab lists unfilled.
                        e.printStackTrace()
                    }
                }
            }

            // Failures that the presenter reports are ignored.
            override fun onFailed(error: String) {
            }
        })
    }

    /**
     * On any tab but the first, back returns to tab 0. On the first tab it opens the exit dialog,
     * where OK finishes the activity and Cancel dismisses the dialog.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (postionTab != 0) {
                setSelectedTab(0)
            } else {
                val exitAppDialog = ExitAppDialog(mContext)
                exitAppDialog.onClickListener(object : ExitAppDialog.onClickListener {
                    override fun onClickOK() {
                        finish()
                    }

                    override fun onClickCancel() {
                        exitAppDialog.dismiss()
                    }
                })
                exitAppDialog.show()
            }
            // Returning true consumes the back key, so the default handling does not also close
            // the activity.
            return true
        }
        // All other keys keep their default behavior.
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * getAdvertisingIdInfo blocks and must not run on the main thread, so it runs on a plain
     * Thread.
     */
    private fun getAdvertisingIdClient() {
        Thread {
            try {
                val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(this)
                if (adInfo != null) {
                    if (adInfo.isLimitAdTrackingEnabled) {
                        advertisingId = ""
                        MyLog.d(TAG, "AdvertisingId is disabled ")
                    } else {
                        // If the id is null, !! throws. The Throwable handler below catches it,
                        // and advertisingId stays empty.
                        advertisingId = adInfo.id!!
                        MyLog.d(TAG, "AdvertisingId is : " + this.advertisingId)
                    }
                } else {
                    MyLog.d(TAG, "Could not get AdvertisingId")
                }
            } catch (e: Throwable) {
                // Any failure, including a missing Play services client, is only logged.
                MyLog.d(TAG, e.message.toString())
            }
        }.start()
    }

    /**
     * isFromAdMob selects between two banners. When it is false, an AdView is used with the size
     * from AdBanner and the APS bundle as extras. Otherwise an AdManagerAdView is used with the
     * fixed BANNER size and no extras. Each call adds a new view to bannerView.
     */
    private fun loadBannerAnyMine(adUnitId: String?, adMobRequestBundle: Bundle?) {
        MyLog.d("loadBannerAnyMine loading")
        // A null or empty unit id skips both paths and only logs a message.
        if (!adUnitId.isNullOrEmpty()) {
            if (!isFromAdMob) {
                MyLog.d("isFromAdMob == true")
                // Setup Ad
                val view = AdView(this)
                val adSize = AdBanner.getAdSize(this)
                view.setAdSize(adSize)
                view.adUnitId = adUnitId
                mAdView = view
                // Create Ad Request
                val builder = AdRequest.Builder()
                // When no bundle is given, an empty Bundle is sent in its place.
                builder.addNetworkExtrasBundle(
                    AnyManagerAPSUtil.getAPSAdMobCustomEventClass(),
                    adMobRequestBundle ?: Bundle()
                )
                val adRequest = builder.build()
                // Add Ad Request
                mAdView?.loadAd(adRequest)
                // Add View To Banner Container
                bannerView?.addView(mAdView)
                // Setup Listener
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
                // Setup Ad
                val view = AdManagerAdView(this)
                view.setAdSize(AdSize.BANNER)
                view.adUnitId = adUnitId
                adView = view
                // Create Ad Request
                val builder = AdManagerAdRequest.Builder()
                val adRequest = builder.build()
                // Add Ad Request
                adView?.loadAd(adRequest)
                // Add View To Banner Container
                bannerView?.addView(adView)
                // Setup Listener
                adView?.adListener = object : AdListener() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        super.onAdFailedToLoad(adError)
                        MyLog.d("AdManager Ad failed to load: $adError")
                    }

                    override fun onAdLoaded() {
                        super.onAdLoaded()
                        MyLog.d("AdManager Banner Ad Loaded")
                    }
                }
            }
        } else {
            MyLog.d("adUnitId is null or empty")
        }
    }

}
