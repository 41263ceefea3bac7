/*
 * Drives SplashActivity with Robolectric from a launcher start through the version fetch, the
 * policy dialog, the offline and update dialogs and its timer, and checks CallVersion's listener
 * and version comparison on their own. setUp calls AppHost.boot before each test. Each test then
 * reads outcomes through AppHost helpers: the latest shown dialog, the next started intent and the
 * server's log lines. App time moves on only inside run and until, so a check such as "nothing
 * started yet" holds only until the next of those calls.
 */
package com.sollemex.stocklotto

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.widget.TextView
import com.sollemex.stocklotto.AppHost.boot
import com.sollemex.stocklotto.AppHost.close
import com.sollemex.stocklotto.AppHost.launchFromLauncher
import com.sollemex.stocklotto.AppHost.nextStarted
import com.sollemex.stocklotto.AppHost.networkDown
import com.sollemex.stocklotto.AppHost.run
import com.sollemex.stocklotto.AppHost.served
import com.sollemex.stocklotto.AppHost.serverLog
import com.sollemex.stocklotto.AppHost.shownDialog
import com.sollemex.stocklotto.AppHost.until
import com.sollemex.stocklotto.AppHost.untilServerLogs
import com.sollemex.stocklotto.api.CallVersion
import com.sollemex.stocklotto.utils.Consts
import com.sollemex.stocklotto.utils.SPUtils
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    /**
     * The application, used only to reach the connectivity service whose shadow switches the
     * network off.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = boot()

    /**
     * A shown dialog counts as the policy dialog only if it holds a tv_yes view. The update and
     * no-internet dialogs give null, so assertNull(policyDialog()) can pass while one of those is
     * showing.
     */
    private fun policyDialog() = shownDialog()?.takeIf { it.findViewById<TextView>(R.id.tv_yes) != null }

    @Test
    fun firstLaunchChecksVersionAsksPolicyAndYesOpensAlertSetUp() {
        // Cleared first so that the foreground assert below proves the launch set the flag, not an
        // earlier test.
        Consts.isForeGround = false
        val splash = launchFromLauncher()
        until("policy dialog") { policyDialog() != null }
        assertTrue("app in foreground", Consts.isForeGround)
        // The version JSON must have been answered with 200 by the time the policy dialog shows.
        assertTrue(serverLog().contains("status_and_version_Android.json 200"))

        policyDialog()!!.findViewById<TextView>(R.id.tv_yes).performClick()
        assertEquals(true, SPUtils.get("check_policy", false))
        // Yes starts nothing at once. The AlertActivity intent appears only after two seconds of
        // app time.
        assertNull(nextStarted())
        run(2_000)
        // AlertActivity rather than MainActivity, because setting_alert is still unset on a first
        // launch.
        assertEquals(AlertActivity::class.java.name, nextStarted()!!.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun policyNoClosesTheApp() {
        val splash = launchFromLauncher()
        until("policy dialog") { policyDialog() != null }
        policyDialog()!!.findViewById<TextView>(R.id.tv_no).performClick()
        assertTrue(splash.isFinishing)
        assertEquals(false, SPUtils.get("check_policy", false))
    }

    @Test
    fun laterLaunchGoesStraightToMainOnceAlertsAreSetUp() {
        // With both flags stored, the launch skips the policy dialog and alert setup and goes to
        // MainActivity.
        SPUtils.put("check_policy", true)
        SPUtils.put("setting_alert", true)
        launchFromLauncher()
        until("next screen") { nextStarted()?.component?.className == MainActivity::class.java.name }
        assertNull(policyDialog())
    }

    @Test
    fun offlineShowsNoInternetDialogWhoseButtonCloses() {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network. The dialog is already up when launchFromLauncher returns, so the cast
        // below needs no until.
        shadowOf(cm).setActiveNetworkInfo(null)
        val splash = launchFromLauncher()
        val dialog = shownDialog() as AlertDialog
        assertEquals("No Internet Connection", shadowOf(dialog).title)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // One 16 ms frame lets the button's close take effect before isFinishing is read.
        run(16)
        assertTrue(splash.isFinishing)
    }

    // The update branches, with the stand-in serving another version row.
    private fun withServedVersion(version: String, priority: String, block: () -> Unit) = served("version.json", {
        // String.replace swaps only these exact literal fields. For example, ("1.2", "true")
        // serves current_version 1.2 with priority true. If the served text is spaced differently,
        // nothing is replaced and the default row is served.
        it.replace("\"current_version\": \"1.0\"", "\"current_version\": \"$version\"")
            .replace("\"priority\": \"false\"", "\"priority\": \"$priority\"")
    }, block)

    @Test
    fun outdatedWithPriorityBlocksWithUpdateDialog() = withServedVersion("1.2", "true") {
        val splash = launchFromLauncher()
        until("update dialog") { shownDialog() is AlertDialog }
        val dialog = shownDialog() as AlertDialog
        // The update dialog cannot be cancelled. After eight more seconds there is still no policy
        // dialog and no next screen, so only its button ends the splash.
        assertFalse(shadowOf(dialog).isCancelable)
        run(8_000)
        assertNull("no policy, no next screen", policyDialog())
        assertNull(nextStarted())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        run(16)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun outdatedWithoutPriorityGoesOn() = withServedVersion("1.2", "false") {
        // The same newer version without priority lets the flow go on to the policy dialog.
        launchFromLauncher()
        until("policy dialog") { policyDialog() != null }
    }

    @Test
    fun splashLeftBeforeItsTimerOpensNothing() {
        val splash = launchFromLauncher()
        // Waits for the version fetch and the timer, so that the finish below lands while the
        // timer exists. The seven seconds after it show that the timer opens neither the dialog
        // nor a screen.
        untilServerLogs("status_and_version_Android.json 200")
        until("timer") { splash.countDownTimer != null }
        splash.finish()
        close(splash)
        run(7_000)
        assertNull(policyDialog())
        assertNull(nextStarted())
    }

    @Test
    fun failedVersionFetchReportsOnlySuccess() {
        // Built on a bare Activity, so only CallVersion's own request and listener are exercised,
        // not the splash.
        val callVersion = CallVersion(Robolectric.buildActivity(android.app.Activity::class.java).get())
        val calls = mutableListOf<String>()
        callVersion.setCallListener(object : CallVersion.CallVersionListener {
            override fun onSuccess() { calls += "success" }
            override fun onFailed() { calls += "failed" }
        })
        // The check's client keeps its connection from earlier checks; gone with the network.
        (CallVersion.RetrofitInstance.retrofit.callFactory() as OkHttpClient).connectionPool.evictAll()
        // The list keeps the calls in order. A fetch made with the network down still yields
        // exactly one onSuccess and no onFailed.
        networkDown { runBlocking { callVersion.execute() } }
        assertEquals(listOf("success"), calls)
    }

    @Test
    fun versionNamesCompareByNumber() {
        val callVersion = CallVersion(Robolectric.buildActivity(android.app.Activity::class.java).get())
        // Parts compare as numbers: "1.10" ranks above "1.9" because 10 > 9. Missing parts count
        // as equal, so "1.2" equals "1.2.0". A suffixed part does not count as its number:
        // "1.2-beta" ranks below "1.1".
        assertTrue(callVersion.compareVersionNames("1.10", "1.9") > 0)
        assertEquals(0, callVersion.compareVersionNames("1.2", "1.2.0"))
        assertTrue(callVersion.compareVersionNames("1.2-beta", "1.1") < 0)
        assertTrue(callVersion.compareVersionNames("1.0", "1.2") < 0)
    }
}
