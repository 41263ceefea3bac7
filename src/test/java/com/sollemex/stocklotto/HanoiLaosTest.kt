package com.sollemex.stocklotto

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.sollemex.stocklotto.AppHost.boot
import com.sollemex.stocklotto.AppHost.launch
import com.sollemex.stocklotto.AppHost.networkDown
import com.sollemex.stocklotto.AppHost.pull
import com.sollemex.stocklotto.AppHost.rows
import com.sollemex.stocklotto.AppHost.run
import com.sollemex.stocklotto.AppHost.serverLog
import com.sollemex.stocklotto.AppHost.serverLogCount
import com.sollemex.stocklotto.AppHost.texts
import com.sollemex.stocklotto.AppHost.until
import com.sollemex.stocklotto.AppHost.untilServerLogs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HanoiLaosTest {
    private lateinit var main: MainActivity

    private class Tab(val id: Int, val own: String, val title: Int, val newest: String, val fragment: (MainActivity) -> Fragment)

    private val svc = "/mobileweb/appsmartdirect/stock/serverweb/services/"
    private val hanoi = Tab(R.id.tab_2, "GET lottery-api.example /stock/services/get_hanoi.php?page=", R.id.hanoi_title,
        "15 ธันวาคม 2569") { it.fragmentHanoi!! }
    private val laos = Tab(R.id.tab_3, "GET api.example ${svc}get_lao.php?page=", R.id.laos_title,
        "14 ธันวาคม 2569") { it.fragmentLaos!! }

    @Before
    fun setUp() = boot()

    private fun waitReal(what: String, ms: Long) {
        val start = System.currentTimeMillis()
        until(what) { System.currentTimeMillis() - start > ms }
    }

    private fun preloaded() {
        main = launch(MainActivity::class.java)
        untilServerLogs("GET lotto-feed.example ${svc}get_lao.php?page=1 200")
        waitReal("the Laos rows to reach the tab", 1000)
    }

    private fun open(tab: Tab): RecyclerView {
        main.findViewById<View>(tab.id).performClick()
        run(32)
        return tab.fragment(main).requireView().findViewById(R.id.recyclerView)
    }

    private fun types(list: RecyclerView) = (0 until list.adapter!!.itemCount).map { list.adapter!!.getItemViewType(it) }

    private fun requests(tab: Tab, page: Int) = serverLogCount("${tab.own}$page 200")

    /** Preloaded rows show at once; the sticky title follows the scroll; the end loads more; a pull reloads page 1. */
    private fun checkPreloadedTab(tab: Tab): RecyclerView {
        val list = open(tab)
        assertEquals(listOf(2, 1, 0, 0, 0, 0, 0, 0, 0, 3, 0, 0), types(list))
        assertTrue(texts(list.getChildAt(0)).contains(tab.newest))
        val title = tab.fragment(main).requireView().findViewById<View>(tab.title)
        assertEquals(View.GONE, title.visibility)
        list.scrollBy(0, list.getChildAt(0).height + 1)
        assertEquals(View.VISIBLE, title.visibility)
        list.scrollBy(0, -100_000)
        assertEquals(View.GONE, title.visibility)
        assertNull(ShadowToast.getTextOfLatestToast())

        list.scrollBy(0, 100_000)
        assertEquals("loadMore..!!", ShadowToast.getTextOfLatestToast())
        until("more rows") { list.adapter!!.itemCount > 12 }
        assertEquals(1, requests(tab, 2))
        assertEquals(0, requests(tab, 1))

        val swipe = tab.fragment(main).requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        pull(swipe)
        until("page 1 again") { requests(tab, 1) == 1 && !swipe.isRefreshing }
        assertEquals(12, list.adapter!!.itemCount)
        assertEquals(listOf(2, 1), types(list).take(2))
        return list
    }

    @Test
    fun hanoiShowsPreloadedRowsThenLoadsMoreAndReloadsFromItsOwnHost() {
        preloaded()
        checkPreloadedTab(hanoi)
    }

    @Test
    fun laosShowsPreloadedRowsThenLoadsMoreAndReloadsAndAnimalTapToastsThaiName() {
        preloaded()
        val list = checkPreloadedTab(laos)
        list.scrollToPosition(0)
        val row = rows(list)[3]
        assertTrue(texts(row).contains("ປາໃຫຍ່"))
        row.findViewById<View>(R.id.layout_last_zoo).performClick()
        assertEquals("ปลาใหญ่", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun withoutThePreloadEachTabFetchesPageOneThenPageTwoItself() {
        networkDown {
            main = launch(MainActivity::class.java)
            waitReal("the preload to fail", 2000)
        }
        for (tab in listOf(hanoi, laos)) {
            val list = open(tab)
            until("own page 1") { list.adapter!!.itemCount == 12 }
            assertEquals(listOf(2, 1), types(list).take(2))
            assertEquals(1, requests(tab, 1))
            list.scrollBy(0, 100_000)
            until("page 2") { list.adapter!!.itemCount > 12 }
            assertEquals(1, requests(tab, 2))
        }
        assertFalse(serverLog().contains("lotto-feed.example"))
    }
}
