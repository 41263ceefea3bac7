/*
 * Checks the app's small shared helpers under Robolectric: the alert switches and device id in
 * Consts, Thai date formatting, the countdown that finishes the current activity, the network,
 * open-app and policy dialogs, the notice screen's back image and the banner loader. Every test
 * starts from boot(). Most tests launch a NoticActivity to host views and dialogs. run moves time
 * forward by the given milliseconds, and the countdown and banner tests depend on that so their
 * delayed work fires.
 */
package com.sollemex.stocklotto

import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.gms.ads.AdView
import com.sollemex.stocklotto.AppHost.boot
import com.sollemex.stocklotto.AppHost.launch
import com.sollemex.stocklotto.AppHost.run
import com.sollemex.stocklotto.dialog.NetworkDialog
import com.sollemex.stocklotto.dialog.OpenAppDialog
import com.sollemex.stocklotto.dialog.PolicyDialog
import com.sollemex.stocklotto.utils.AdBanner
import com.sollemex.stocklotto.utils.Consts
import com.sollemex.stocklotto.utils.SPUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class HelpersTest {
    /**
     * The Robolectric application, whose content resolver the device-id test writes ANDROID_ID
     * into.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = boot()

    @Test
    fun alertsDefaultOnAndKeepTheirSwitch() {
        // An alert kind that was never set reads as on, and setting it off is kept for the next
        // read.
        assertTrue(Consts.getAlertCheck("stock"))
        Consts.setAlertCheck("stock", false)
        assertFalse(Consts.getAlertCheck("stock"))
    }

    @Test
    fun deviceIdIsTheNameUuidOfAndroidIdOrEmpty() {
        val id = Consts.getDeviceID(app)
        // The expected id is the name-based UUID of the bytes of the ANDROID_ID the environment
        // starts with, and a second call gives the same string.
        assertEquals(UUID.nameUUIDFromBytes("5f1c2a9e7b3d4c60".toByteArray()).toString(), id)
        assertEquals(id, Consts.getDeviceID(app))
        // Changing ANDROID_ID changes the result, so the id comes from the current setting on
        // every call and is not kept from the first one.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0000000000000001")
        assertNotEquals(id, Consts.getDeviceID(app))
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, null)
        // With no ANDROID_ID the helper returns an empty string rather than a UUID.
        assertEquals("", Consts.getDeviceID(app))
    }

    @Test
    fun datesShowThaiMonthsAndBuddhistYears() {
        // 2024 plus 543 gives the Buddhist year 2567. The full form spells out the Thai month,
        // while the short form abbreviates it and keeps the last two year digits, 67; the time
        // part is kept as given.
        assertEquals("16 พฤษภาคม 2567", Consts.setFormatDate("2024-05-16"))
        assertEquals("16 พ.ค. 67", Consts.setFormatDateSub("2024-05-16"))
        assertEquals("16 พฤษภาคม 2567 16:45:12", Consts.setFormatDateFullTime("2024-05-16 16:45:12"))
    }

    @Test
    fun countdownClosesTheTaskAfterFiveMinutes() {
        val screen = launch(NoticActivity::class.java)
        Consts.mActivity = screen
        Consts.setCountdown()
        // The limit is five minutes, 300,000 ms. At 299 s the activity is still open, and 2 s more
        // passes the deadline.
        run(299_000)
        assertFalse(screen.isFinishing)
        run(2_000)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun dialogsShowTheirTextAndNotifyBeforeClosing() {
        val screen = launch(NoticActivity::class.java)
        val net = NetworkDialog(screen, "")
        var notified = ""
        // The listener reads isShowing at the moment it fires, so the text records whether it runs
        // before or after the dialog closes.
        net.onClickListener { notified += "net showing=${net.isShowing};" }
        net.show()
        assertEquals(screen.getString(R.string.text_network_error), net.findViewById<TextView>(R.id.mTvText).text)
        net.findViewById<Button>(R.id.btn_ok).performClick()
        val open = OpenAppDialog(screen, "16 พฤษภาคม 2567")
        open.onClickListener { notified += "open showing=${open.isShowing};" }
        open.show()
        assertEquals("16 พฤษภาคม 2567", open.findViewById<TextView>(R.id.mTvDate).text)
        open.findViewById<Button>(R.id.btn_ok).performClick()
        // Both entries read showing=true, so each OK button notifies first and dismisses
        // afterwards; the next assertion shows both then closed.
        assertEquals("net showing=true;open showing=true;", notified)
        assertFalse(net.isShowing || open.isShowing)

        val policy = PolicyDialog(screen)
        policy.onClickListener(object : PolicyDialog.onClickListener {
            override fun onClickCancel() { notified = "no" }
            override fun onClickOK() { notified = "yes" }
        })
        policy.show()
        // Declining notifies but keeps the dialog open and leaves check_policy false.
        policy.findViewById<View>(R.id.tv_no).performClick()
        assertEquals("no", notified)
        assertTrue(policy.isShowing)
        assertEquals(false, SPUtils.get("check_policy", false))
        // Accepting notifies, closes the dialog and stores check_policy as true.
        policy.findViewById<View>(R.id.tv_yes).performClick()
        assertEquals("yes", notified)
        assertFalse(policy.isShowing)
        assertEquals(true, SPUtils.get("check_policy", false))
    }

    @Test
    fun noticeBackImageCloses() {
        val screen = launch(NoticActivity::class.java)
        screen.findViewById<View>(R.id.imgBack).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun bannerIsAddedHiddenAndReportsItsFailure() {
        val screen = launch(NoticActivity::class.java)
        val slot = FrameLayout(screen)
        var failedFor = ""
        // Here the ad request fails, and the callback reports the failure with the page name that
        // was passed in.
        AdBanner.loadBanner(screen, slot, "notice", object : AdBanner.AdLoadCallback {
            override fun onAdLoaded(pageName: String) { failedFor = "loaded?" }
            override fun onAdFailedToLoad(pageName: String, error: String) { failedFor = pageName }
        })
        // The AdView goes into the slot at once, but the slot stays GONE and is still hidden after
        // the failure.
        assertEquals(1, slot.childCount)
        assertTrue(slot.getChildAt(0) is AdView)
        assertEquals(View.GONE, slot.visibility)
        // One 16 ms step lets the failure callback arrive.
        run(16)
        assertEquals("notice", failedFor)
        assertEquals(View.GONE, slot.visibility)
        // destroyBanner takes no argument, so AdBanner holds the banner it made; this clears it
        // before the next test.
        AdBanner.destroyBanner()
    }
}
