/*
 * Tests SettingActivity: the version text, the about and policy dialogs, the share and rate
 * intents, and the alert toggles. The ALL toggle is saved on click. A per-kind toggle is saved
 * only when back sends all four kinds to push_stock and the answer arrives. A failed send shows a
 * "Failed" toast, still closes the screen and saves nothing.
 */
package com.sollemex.stocklotto

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import android.widget.ToggleButton
import com.sollemex.stocklotto.AppHost.boot
import com.sollemex.stocklotto.AppHost.launch
import com.sollemex.stocklotto.AppHost.networkDown
import com.sollemex.stocklotto.AppHost.nextStarted
import com.sollemex.stocklotto.AppHost.serverLog
import com.sollemex.stocklotto.AppHost.shownDialog
import com.sollemex.stocklotto.AppHost.until
import com.sollemex.stocklotto.utils.Consts
import com.sollemex.stocklotto.utils.SPUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val store = "https://play.google.com/store/apps/details?id=com.sollemex.stocklotto"

    @Before
    fun setUp() = boot()

    /**
     * Shorthand for clicking a view by id.
     */
    private fun SettingActivity.click(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun showsVersionAndAboutPostsNoNotification() {
        val screen = launch(SettingActivity::class.java)
        assertEquals("v 1.0", screen.findViewById<TextView>(R.id.mTvVersion).text.toString())
        screen.click(R.id.mTvAbout)
        val about = shownDialog()!!
        // Opening about posts no notification; the dialog closes from its close button.
        assertEquals(0, shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.size)
        about.findViewById<Button>(R.id.btnClose).performClick()
        assertFalse(about.isShowing)
    }

    @Test
    fun policyShowsThePageWithoutChoiceButtons() {
        launch(SettingActivity::class.java).click(R.id.mTvPolicy)
        val policy = shownDialog()!!
        // From settings the policy dialog hides its button row and loads the privacy page into its
        // WebView.
        assertEquals(View.GONE, policy.findViewById<View>(R.id.ll_btn).visibility)
        assertEquals("https://policy.example/term/privacy.html",
            shadowOf(policy.findViewById<WebView>(R.id.webViewPo)).lastLoadedUrl)
    }

    @Test
    fun shareSendsTheStoreLinkAndRateOpensTheStore() {
        val screen = launch(SettingActivity::class.java)
        screen.click(R.id.mTvShare)
        // Share starts a chooser wrapping ACTION_SEND, with the store link as its text.
        val chooser = nextStarted()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION") val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals(store, share.getStringExtra(Intent.EXTRA_TEXT))

        screen.click(R.id.mTvRatings)
        // With nothing able to handle the market URI, rate falls back to the web store link.
        assertEquals(Uri.parse(store), nextStarted()!!.data)

        // Once a package resolves the market intent, rate opens the market URI instead.
        val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.sollemex.stocklotto"))
        shadowOf(app.packageManager).addResolveInfoForIntent(market, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply {
                packageName = "com.android.vending"; name = "Store"
                applicationInfo = ApplicationInfo().apply { packageName = "com.android.vending" }
            }
        })
        screen.click(R.id.mTvRatings)
        val rate = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, rate.action)
        assertEquals(market.data, rate.data)
    }

    @Test
    fun backSendsTheTogglesOnlyAfterAKindWasEditedAndTrueSavesThem() {
        // The preset values show that the toggles start from the saved switches.
        Consts.setAlertCheck("hanoi", false)
        Consts.setAlertCheck("all", false)
        val first = launch(SettingActivity::class.java)
        val toggles = listOf(R.id.toggleALL, R.id.toggleStock, R.id.toggleHanoi, R.id.toggleLaos, R.id.toggleThai)
        assertEquals(listOf(false, true, false, true, true), toggles.map { first.findViewById<ToggleButton>(it).isChecked })
        // The ALL toggle is saved at once and is not a kind, so back sends nothing and closes
        // immediately.
        first.click(R.id.toggleALL)
        assertTrue(Consts.getAlertCheck("all"))
        first.click(R.id.btn_back)
        assertTrue("closes at once", first.isFinishing)

        val screen = launch(SettingActivity::class.java)
        screen.click(R.id.toggleLaos)
        screen.click(R.id.btn_back)
        // A kind toggle is not saved on click, so laos still reads true until the server answers.
        assertTrue("saved only on the answer", Consts.getAlertCheck("laos"))
        until("closed") { screen.isFinishing }
        val sent = serverLog().lines().filter { it.contains("push_stock") }
        assertEquals(1, sent.size)
        // The single sent line carries all four kinds, with lao now false and hanoi still false
        // from the preset.
        assertTrue(sent[0], sent[0].contains("device=${Consts.getDeviceID(app)} stock=true hanoi=false lao=false thai=true"))
        assertFalse(Consts.getAlertCheck("laos"))
        // After the answer, laos is saved as false and setting_alert becomes true.
        assertEquals(true, SPUtils.get("setting_alert", false))
    }

    @Test
    fun failedSendToastsClosesAndSavesNothing() {
        val screen = launch(SettingActivity::class.java)
        screen.click(R.id.toggleThai)
        networkDown {
            screen.click(R.id.btn_back)
            until("closed") { screen.isFinishing }
        }
        // The failure shows a "Failed" toast, yet the screen still closes, thai stays true and
        // setting_alert stays false.
        assertEquals("Failed", ShadowToast.getTextOfLatestToast())
        assertTrue(Consts.getAlertCheck("thai"))
        assertEquals(false, SPUtils.get("setting_alert", false))
    }
}
