/*
 * Tests MainActivity's stock tab, whose FragmentStock holds the today, Thai and abroad pages as
 * child fragments. Each test finds a page by class and waits for its RecyclerView to fill from the
 * served JSON. It then checks figures, highlight spans, row texts, detail intents, the open-app
 * dialog's timing and the order of server requests. setUp clears Consts.openOneApp before
 * launching, so the open-app dialog is due anew in every test.
 */
package com.sollemex.stocklotto

import android.content.Intent
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.ads.nativead.NativeAdView
import com.sollemex.stocklotto.AppHost.boot
import com.sollemex.stocklotto.AppHost.launch
import com.sollemex.stocklotto.AppHost.nextStarted
import com.sollemex.stocklotto.AppHost.pull
import com.sollemex.stocklotto.AppHost.rows
import com.sollemex.stocklotto.AppHost.run
import com.sollemex.stocklotto.AppHost.served
import com.sollemex.stocklotto.AppHost.serverLog
import com.sollemex.stocklotto.AppHost.serverLogCount
import com.sollemex.stocklotto.AppHost.shownDialog
import com.sollemex.stocklotto.AppHost.shownTab
import com.sollemex.stocklotto.AppHost.texts
import com.sollemex.stocklotto.AppHost.until
import com.sollemex.stocklotto.dialog.OpenAppDialog
import com.sollemex.stocklotto.fragment.FragmentStock
import com.sollemex.stocklotto.fragment.FragmentStockAbroad
import com.sollemex.stocklotto.fragment.FragmentStockThai
import com.sollemex.stocklotto.fragment.FragmentStockToDay
import com.sollemex.stocklotto.utils.Consts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class StockTest {
    private lateinit var main: MainActivity
    /**
     * The date the served newest rows carry. Rows, details and the update line are checked against
     * it.
     */
    private val day = "15 ธันวาคม 2569"

    @Before
    fun setUp() {
        boot()
        // Cleared so this launch shows the open-app dialog. The first test shows it arriving
        // between 900 and 1100 ms.
        Consts.openOneApp = false
        main = launch(MainActivity::class.java)
    }

    /**
     * single throws unless exactly one child of the class exists, and requireView throws before
     * the page has a view.
     */
    private fun page(cls: Class<out Fragment>): View = (shownTab(main) as FragmentStock)
        .childFragmentManager.fragments.single { cls.isInstance(it) }.requireView()
    private fun list(cls: Class<out Fragment>) = page(cls).findViewById<RecyclerView>(R.id.recyclerView)
    /**
     * A full today list has 17 items from the served data.
     */
    private fun todayLoaded() = until("today list") { list(FragmentStockToDay::class.java).adapter?.itemCount == 17 }
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    private fun adGone(row: View) = assertEquals(View.GONE, row.findViewById<NativeAdView>(R.id.native_ad_view).visibility)

    private fun clickTab(id: Int, index: Int) {
        main.findViewById<View>(id).performClick()
        assertEquals(index, main.findViewById<ViewPager>(R.id.viewPager).currentItem)
        // Only the clicked tab is selected. For example, index 1 expects [false, true, false].
        assertEquals(List(3) { it == index }, listOf(R.id.mTvTab_1, R.id.mTvTab_2, R.id.mTvTab_3).map { main.findViewById<View>(it).isSelected })
    }

    /** The first card's four Thai figures end inside their rows and show whole, as laid out on the screen. */
    private fun assertFiguresFit(list: RecyclerView) {
        // Forces a real layout pass so that widths and the text layout hold measured values. The
        // @Config screen size on the calling test fixes those sizes.
        main.window.decorView.requestLayout()
        run(16)
        for (id in listOf(R.id.mTvOpen_am, R.id.mTvClose_am, R.id.mTvOpen_pm, R.id.mTvClose_pm)) {
            val figure = list.getChildAt(0).findViewById<TextView>(id)
            val row = figure.parent as View
            // The first check keeps the figure's right edge inside its row's padding. The second
            // keeps its first line no wider than the text area, so no digit is cut.
            assertTrue("${figure.text} ends past its row", figure.right <= row.width - row.paddingRight)
            assertTrue("${figure.text} is cut", figure.layout.getLineWidth(0) <= figure.width - figure.totalPaddingLeft - figure.totalPaddingRight)
        }
    }

    private fun assertDetail(intent: Intent?, date: String) {
        assertEquals(StockThaiMoreActivity::class.java.name, intent!!.component!!.className)
        assertEquals(date, intent.getStringExtra("date"))
        // Every detail intent carries 26 stock entries.
        assertEquals(26, (intent.getSerializableExtra("stock_list") as ArrayList<*>).size)
    }

    @Test
    fun chainShowsFiguresTodayListAndOpenAppDialogOncePerLaunch() {
        val today = page(FragmentStockToDay::class.java)
        // Waits until the update line ends with the served time, which shows the SET fetch has
        // been applied.
        until("SET figures") { text(today, R.id.mTvDateLast).endsWith(" 16:45:12") }
        val set = today.findViewById<TextView>(R.id.mTvNumberSet).text as Spanned
        val span = set.getSpans(0, set.length, BackgroundColorSpan::class.java).single()
        // Exactly one background span, and it covers only the trailing "35" of "1,412.35".
        assertEquals("1,412.35 35", "$set ${set.substring(set.getSpanStart(span), set.getSpanEnd(span))}")
        assertEquals(ContextCompat.getColor(main, R.color.red_), span.backgroundColor)
        assertEquals("912.48 +3.11", text(today, R.id.mTvNumberSet50) + " " + text(today, R.id.mTvNumberSet50Sub))
        val updated = text(today, R.id.mTvDateLast)
        assertTrue(updated, updated.startsWith(main.getString(R.string.update_last)) && updated.contains(day))

        run(900)
        assertNull(shownDialog())
        run(200)
        val dialog = shownDialog() as OpenAppDialog
        // The date is formatted from the current clock in English, not taken from the served day.
        assertEquals(SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH).format(Date()), text(dialog.window!!.decorView, R.id.mTvDate))

        todayLoaded()
        // Each request's first 200 position in the log. A missing later request gives -1, which
        // breaks the sort, so all three must appear, in the order SET, Thai, abroad.
        val order = listOf("get_set", "get_stock_thai", "get_stock_abroad").map { serverLog().indexOf("datajson/$it.json 200") }
        assertTrue(order.toString(), order[0] >= 0 && order == order.sorted())
        val rows = rows(list(FragmentStockToDay::class.java)).map { texts(it) }
        assertTrue(rows[0], rows[0].contains("$day | 158,81"))
        assertTrue(rows[1].endsWith(day))
        assertEquals("นิเคอิรอบเช้า | 472 , 85", rows[2])

        dialog.findViewById<Button>(R.id.btn_ok).performClick()
        assertFalse(dialog.isShowing)
        // The reload installs a new adapter, and that identity change is the signal waited on
        // below.
        val before = list(FragmentStockToDay::class.java).adapter
        pull(today.findViewById(R.id.swipeRefresh))
        until("reloaded today list") { list(FragmentStockToDay::class.java).adapter !== before }
        // SET and abroad are each fetched twice: once at launch and once on the pull.
        assertEquals(listOf(2, 2), listOf("get_set", "get_stock_abroad").map { serverLogCount("$it.json 200") })
        assertEquals(17, list(FragmentStockToDay::class.java).adapter!!.itemCount)
        // The pull does not bring the open-app dialog back. It shows once per launch.
        run(1500)
        assertNull(shownDialog())
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    fun subTabsShowThaiRowsAndAbroadDatesWithTheirLists() {
        todayLoaded()
        assertFiguresFit(list(FragmentStockToDay::class.java))
        clickTab(R.id.mTvTab_2, 1)
        assertFiguresFit(list(FragmentStockThai::class.java))
        val thai = rows(list(FragmentStockThai::class.java))
        assertEquals(7, thai.size)
        assertTrue(texts(thai[0]).startsWith("$day | 158,81"))
        // Row 4 of the Thai list is an ad slot and stays hidden.
        adGone(thai[4])

        clickTab(R.id.mTvTab_3, 2)
        val abroad = rows(list(FragmentStockAbroad::class.java))
        assertEquals(7, abroad.size)
        adGone(abroad[5])
        // Removing the ad row leaves six dated cards.
        val dates = abroad - abroad[5]
        // Newest first, with two-digit days: 4 becomes "04".
        assertEquals(listOf(15, 14, 11, 9, 8, 4).map { "%02d ธันวาคม 2569".format(it) }, dates.map { text(it, R.id.mTvDate) })
        val nested = dates.map { rows(it.findViewById(R.id.recyclerView)) }
        // Each card's nested list holds 15 rows.
        assertEquals(List(6) { 15 }, nested.map { it.size })
        assertEquals("นิเคอิรอบเช้า | 472 , 85", texts(nested[0][0]))

        clickTab(R.id.mTvTab_1, 0)
    }

    @Test
    fun todayThaiRowOpensDetailOnEachOfFourClicksAndDetailShowsItsRows() {
        todayLoaded()
        val row = rows(list(FragmentStockToDay::class.java))[0]
        // Every one of four taps on the same row must start a detail intent for the day. The last
        // one is kept for launching.
        val intent = (1..4).map { row.performClick(); nextStarted().also { assertDetail(it, day) } }.last()!!

        val detail = launch(StockThaiMoreActivity::class.java, intent)
        assertEquals(day, text(detail.window.decorView, R.id.mTvDate))
        val rows = rows(detail.findViewById(R.id.recyclerView))
        // 27 rows: an AM heading, then figure rows, with an ad slot last at index 26.
        assertEquals(27, rows.size)
        assertEquals(listOf(main.getString(R.string.text_am), "${main.getString(R.string.open_am)} | 158,81"), rows.take(2).map { texts(it) })
        adGone(rows[26])
        detail.findViewById<Button>(R.id.btn_back).performClick()
        assertTrue(detail.isFinishing)
    }

    @Test
    fun thaiRowNextOpensDetailOnEachOfFourClicks() {
        todayLoaded()
        clickTab(R.id.mTvTab_2, 1)
        val next = rows(list(FragmentStockThai::class.java))[1].findViewById<View>(R.id.mTvNext)
        repeat(4) {
            next.performClick()
            // The second Thai row's next control opens the previous date's detail, on every tap.
            assertDetail(nextStarted(), "14 ธันวาคม 2569")
        }
        // A tap that lands while the list is being reset finds no row and opens nothing.
        list(FragmentStockThai::class.java).adapter!!.notifyDataSetChanged()
        next.performClick()
        assertNull(nextStarted())
    }

    @Test
    fun oneCharacterSetChangeShowsWhole() {
        val today = page(FragmentStockToDay::class.java)
        until("SET figures") { text(today, R.id.mTvDateLast).isNotEmpty() }
        // Replacing "+5.27" with "0" makes the change a single character, to test the shortest
        // span.
        served("get_set.json", { it.replace("\"+5.27\"", "\"0\"") }) {
            pull(today.findViewById(R.id.swipeRefresh))
            until("unchanged SET") { text(today, R.id.mTvNumberSetSub) == "0" }
        }
        val change = today.findViewById<TextView>(R.id.mTvNumberSetSub).text as Spanned
        val span = change.getSpans(0, change.length, BackgroundColorSpan::class.java).single()
        // The span runs from 0 to 1, covering the lone character whole.
        assertEquals(0 to 1, change.getSpanStart(span) to change.getSpanEnd(span))
    }
}
