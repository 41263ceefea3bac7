/*
 * Drives MainActivity through its bottom tabs, the back key, recreation, the settings button and
 * its startup loads. A tab is checked by the fragment shownTab reports, the header title and the
 * tab's selected state. Back first returns to the stock tab and only then offers an ExitAppDialog.
 * Startup network work is checked by waiting for and counting lines in the server log, not by
 * fixed delays.
 */
package com.sollemex.stocklotto

import android.view.KeyEvent
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.gms.ads.AdView
import com.sollemex.stocklotto.AppHost.boot
import com.sollemex.stocklotto.AppHost.launch
import com.sollemex.stocklotto.AppHost.nextStarted
import com.sollemex.stocklotto.AppHost.recreate
import com.sollemex.stocklotto.AppHost.run
import com.sollemex.stocklotto.AppHost.serverLog
import com.sollemex.stocklotto.AppHost.serverLogCount
import com.sollemex.stocklotto.AppHost.shownDialog
import com.sollemex.stocklotto.AppHost.shownTab
import com.sollemex.stocklotto.AppHost.until
import com.sollemex.stocklotto.AppHost.untilServerLogs
import com.sollemex.stocklotto.dialog.ExitAppDialog
import com.sollemex.stocklotto.fragment.FragmentHanoi
import com.sollemex.stocklotto.fragment.FragmentLaos
import com.sollemex.stocklotto.fragment.FragmentNews
import com.sollemex.stocklotto.fragment.FragmentStock
import com.sollemex.stocklotto.fragment.FragmentThai
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before
    fun setUp() = boot()

    /**
     * Header title text, compared against string resources.
     */
    private fun MainActivity.title() = findViewById<TextView>(R.id.mTvMain).text.toString()

    /**
     * Sends a back key-down straight to onKeyDown and returns whether the activity consumed it.
     */
    private fun MainActivity.back() = onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))

    @Test
    fun eachTabShowsItsScreenAndTitle() {
        val main = launch(MainActivity::class.java)
        assertTrue(shownTab(main) is FragmentStock)
        assertEquals(main.getString(R.string.stock_title), main.title())
        // The list ends on tab_1, so the stock tab is also reached from another tab and not only
        // at launch.
        val tabs = listOf(
            Triple(R.id.tab_2, FragmentHanoi::class.java, R.string.hanoi_title),
            Triple(R.id.tab_3, FragmentLaos::class.java, R.string.laos_title),
            Triple(R.id.tab_4, FragmentThai::class.java, R.string.thai_title),
            Triple(R.id.tab_5, FragmentNews::class.java, R.string.news),
            Triple(R.id.tab_1, FragmentStock::class.java, R.string.stock_title))
        for ((tab, screen, title) in tabs) {
            main.findViewById<android.view.View>(tab).performClick()
            assertEquals(screen, shownTab(main).javaClass)
            assertEquals(main.getString(title), main.title())
            assertTrue(main.findViewById<android.view.View>(tab).isSelected)
        }
    }

    @Test
    fun backOnAnotherTabReturnsToTheFirstAndOnTheFirstAsksBeforeLeaving() {
        val main = launch(MainActivity::class.java)
        main.findViewById<android.view.View>(R.id.tab_4).performClick()
        // On a tab other than the first, back is consumed and switches to the stock tab instead of
        // leaving.
        assertTrue(main.back())
        assertTrue(shownTab(main) is FragmentStock)
        assertEquals(main.getString(R.string.stock_title), main.title())

        // On the stock tab, back opens the exit dialog. Cancel dismisses it and the activity keeps
        // running.
        main.back()
        val ask = shownDialog() as ExitAppDialog
        ask.findViewById<Button>(R.id.btn_cancel).performClick()
        assertFalse(ask.isShowing)
        assertFalse(main.isFinishing)

        // OK in a fresh exit dialog finishes the activity.
        main.back()
        (shownDialog() as ExitAppDialog).findViewById<Button>(R.id.btn_ok).performClick()
        assertTrue(main.isFinishing)
    }

    @Test
    fun recreatedOnTheNewsTabStartsOverOnTheStockTab() {
        val main = launch(MainActivity::class.java)
        // Waits for the first stock load, so the load after recreation can be counted as the
        // second.
        untilServerLogs("get_stock_abroad.json 200")
        main.findViewById<android.view.View>(R.id.tab_5).performClick()
        // Half a second lets the news tab start before the activity is recreated.
        run(500)
        val again = recreate(main)
        // A second stock request shows that the recreated activity loads the stock tab afresh.
        until("the stock chain again") { serverLogCount("get_stock_abroad.json 200") == 2 }
        // Only one fragment is in the container afterwards, so no restored news fragment remains
        // beside the new stock one.
        assertEquals(listOf(FragmentStock::class.java),
            again.supportFragmentManager.fragments.filter { it.id == R.id.fragment_container }.map { it.javaClass })
        assertTrue(shownTab(again) is FragmentStock)
        assertEquals(again.getString(R.string.stock_title), again.title())
    }

    @Test
    fun settingsButtonOpensSettings() {
        val main = launch(MainActivity::class.java)
        main.findViewById<Button>(R.id.btn_setting).performClick()
        // nextStarted returns the last intent the activity started.
        assertEquals(SettingActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun preloadsHanoiThenLaosFromTheFeedAndHasOneBannerSlot() {
        val main = launch(MainActivity::class.java)
        // The Laos page-1 answer is the later of the two preloads, so both are done once it is
        // logged.
        untilServerLogs("lotto-feed.example /mobileweb/appsmartdirect/stock/serverweb/services/get_lao.php?page=1 200")
        val log = serverLog()
        // The Hanoi index must be at least 0 and below the Laos index, so the Hanoi request was
        // logged, and logged first.
        assertTrue(log.indexOf("lotto-feed.example /mobileweb/appsmartdirect/stock/serverweb/services/get_hanoi.php?page=1")
                in 0 until log.indexOf("get_lao.php?page=1"))
        val banner = main.findViewById<FrameLayout>(R.id.ad_view_container_main)
        // Exactly one AdView sits in the main banner container.
        assertEquals(1, banner.childCount)
        assertTrue(banner.getChildAt(0) is AdView)
    }
}
