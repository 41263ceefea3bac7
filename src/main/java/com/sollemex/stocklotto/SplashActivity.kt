/*
 * Runs the launch screen: it checks connectivity, starts loading an interstitial ad, requests
 * version data through CallVersion and starts the push registration service. When the version call
 * succeeds, a 4-second timer calls startApp. startApp either shows a policy dialog on first run
 * or, after a 2-second delay, opens MainActivity or AlertActivity. The interstitial field is
 * filled by an asynchronous load callback, so whatever it holds when the delayed navigation runs
 * is copied into AdHolder, or null if no ad has arrived. countDownTimer is kept so onDestroy can
 * cancel it.
 */
package com.sollemex.stocklotto

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.anymind.anysdk.AnyManagerAPSUtil
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.sollemex.stocklotto.api.CallVersion
import com.sollemex.stocklotto.base.BaseActivity
import com.sollemex.stocklotto.pushnotification.RegistrationIntentService
import com.sollemex.stocklotto.utils.Consts
import com.sollemex.stocklotto.utils.MyLog
import com.sollemex.stocklotto.utils.SPUtils
import kotlinx.coroutines.launch

class SplashActivity : BaseActivity() {
    /**
     * Created only when CallVersion reports success, and null before that, which is why onDestroy
     * cancels it with a safe call.
     */
    var countDownTimer: CountDownTimer? = null

    override fun getLayoutById(): Int {
        return R.layout.activity_splash

    }

    /**
     * A process-wide singleton that carries the interstitial to whichever activity startApp opens.
     * It outlives this activity.
     */
    object AdHolder {
        var interstitialAd: InterstitialAd? = null
    }

    /**
     * Set only in onAdLoaded, so it stays null if the load failed or is still pending when
     * navigation copies it.
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * The dialog cannot be cancelled, so its single button, which finishes the activity, is the
     * only way out.
     */
    private fun showNoInternetDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("No Internet Connection")
        builder.setMessage("กรุณาเชื่อมต่ออินเทอร์เน็ตเพื่อใช้งานแอปพลิเคชัน")
        builder.setCancelable(false)
        builder.setPositiveButton("ตกลง") { dialogInterface, _ ->
            finish()
        }
        builder.create().show()
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Showing the dialog does not return early, so the rest of initData still runs while
        // offline.
        if (!isOnline()) showNoInternetDialog()
        Consts.openOneApp = false

        // The load starts before the version request, so the ad has at least the 4 s timer plus
        // the 2 s handler delay, about 6 s after a successful response, to arrive.
        loadAdAndShowDialog()


        lifecycleScope.launch {
            val callVersion = CallVersion(this@SplashActivity)
            callVersion.setCallListener(object : CallVersion.CallVersionListener {
                override fun onSuccess() {
                    MyLog.d("CallVersion Success")
                    MyLog.d("Url Callversion /mobileweb/appsmartdirect/stock/serverweb/services/datajson/status_and_version_Android.json")


                    // Runs for 4000 ms with 1000 ms ticks. onTick is empty, so the only effect is
                    // startApp running 4 s after success.
                    countDownTimer = object : CountDownTimer(4000, 1000) {
                        override fun onTick(millisUntilFinished: Long) {
                        }

                        override fun onFinish() {
                            MyLog.d("CallVersion onFinish")

                                startApp()

                        }
                    }.start()
                }

                override fun onFailed() {
                }

            })
            callVersion.execute()
        }
        //Get RegistrationFirebase
        val intent = Intent(this, RegistrationIntentService::class.java)
        // Started on every launch, whatever the connectivity or version result.
        startService(intent)
    }

    // A splash left before the timer ends starts nothing.
    override fun onDestroy() {
        countDownTimer?.cancel()
        super.onDestroy()
    }

    fun startApp(){
        // Picks the destination: true opens MainActivity and false opens AlertActivity.
        val isAlertSet = SPUtils.get("setting_alert", false) as Boolean

        //Check if check policy has been checked
        val checkPolicy = SPUtils.get("check_policy", false) as Boolean

        // While check_policy is unset or false, a full-screen consent dialog is shown. Otherwise
        // navigation happens directly after 2 s.
        if (!checkPolicy) {

            Consts.loge("Splash if ")
            val dialog = Dialog(mContext)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.popup_policy)
            dialog.window!!.setGravity(Gravity.CENTER)
            dialog.window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            dialog.window!!.setBackgroundDrawableResource(R.color.transparent)
            // The dialog cannot be cancelled and its close button is hidden, so the user must
            // choose yes or no.
            dialog.setCancelable(false)
            val btnClose = dialog.findViewById<View>(R.id.btnClosePolicy) as Button
            val btn_yes = dialog.findViewById<View>(R.id.tv_yes) as TextView
            val btn_no = dialog.findViewById<View>(R.id.tv_no) as TextView
            val web_policy = dialog.findViewById<View>(R.id.webViewPo) as WebView

            btnClose.visibility = View.GONE

            btn_yes.setOnClickListener {


                // Saved before navigating, so later launches take the else branch.
                SPUtils.put("check_policy", true)

                // A no-argument Handler binds to the current thread's looper, here the main
                // thread. Navigation runs 2 s later, while the dialog is dismissed at once.
                Handler().postDelayed({
                    var intent: Intent? = null
                    if (isAlertSet) {
                        // Both branches copy the interstitial the same way; only the target
                        // activity differs.
                        AdHolder.interstitialAd = interstitialAd
                        intent = Intent(mContext, MainActivity::class.java)
                    } else {
                        AdHolder.interstitialAd = interstitialAd
                        intent = Intent(mContext, AlertActivity::class.java)
                    }

                    startActivity(intent)
                    finish()
                }, 2000)
                dialog.dismiss()

            }

            // Declining finishes without saving, so the dialog appears again on the next launch.
            btn_no.setOnClickListener { finish() }
            web_policy.loadUrl("https://www.lotto-app.example/term/privacy.html")
            dialog.show()

        } else {
            Consts.loge("Splash else ")
            Handler().postDelayed({

                var intent: Intent? = null
                if (isAlertSet) {
                    AdHolder.interstitialAd = interstitialAd
                    intent = Intent(mContext, MainActivity::class.java)
                } else {
                    AdHolder.interstitialAd = interstitialAd
                    intent = Intent(mContext, AlertActivity::class.java)
                }


                startActivity(intent)
                finish()
            }, 2000)
        }
    }



    /**
     * A network that is still connecting counts as online, and no active network counts as
     * offline.
     */
    fun isOnline(): Boolean {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val netInfo: NetworkInfo? = cm.activeNetworkInfo
        return netInfo != null && netInfo.isConnectedOrConnecting
    }

    private fun loadAdAndShowDialog() {

        // The APS bundle rides on the AdMob request as network extras for the APS custom event
        // class.
        val admobCustomEventExtras = AnyManagerAPSUtil.createAdMobInterstitialRequestBundle("YOUR_APS_SLOT_UUID")
        val adRequest =
            AdRequest.Builder()
                .addNetworkExtrasBundle(
                    AnyManagerAPSUtil.getAPSAdMobCustomEventClass(),
                    admobCustomEventExtras
                )
                .build()

        // The load is asynchronous, and its only output is the interstitialAd field set by the
        // callback.
        AdManagerInterstitialAd.load(this@SplashActivity, getString(R.string.admob_Interstiital), adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)
                    // Failure only logs, so interstitialAd keeps its previous value, null on a
                    // fresh launch.
                    MyLog.d("InterstitialAd load failed " + loadAdError)
                }

                override fun onAdLoaded(ad: InterstitialAd) {
                    super.onAdLoaded(ad)
                    interstitialAd = ad
                    MyLog.d("InterstitialAd load success")
                }
            })
    }
}
