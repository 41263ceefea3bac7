/*
 * Tests the Hanoi and Laos tabs of MainActivity against the test server. Most tests launch
 * MainActivity, wait for its start-up preload, and then check a tab's rows, sticky title, paging
 * and pull-to-refresh. Others seed ACache and fail every connection to check the fallback to
 * cached pages, or fail only the preload so that each tab has to fetch its own pages. Tab bundles
 * one tab's bar id, its own request-log prefix, its sticky title view, the text its newest row
 * shows, and how to reach its fragment.
 */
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
import com.sollemex.stocklotto.utils.ACache
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import java.nio.file.Files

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

    /**
     * Waits in real time while still pumping frames, so network answers that arrive during the
     * wait are handled.
     */
    private fun waitReal(what: String, ms: Long) {
        val start = System.currentTimeMillis()
        until(what) { System.currentTimeMillis() - start > ms }
    }

    private fun preloaded() {
        main = launch(MainActivity::class.java)
        // The preload counts as done once its Laos page 1 is logged as answered; the extra second
        // lets those rows reach the tab.
        untilServerLogs("GET lotto-feed.example ${svc}get_lao.php?page=1 200")
        waitReal("the Laos rows to reach the tab", 1000)
    }

    private fun open(tab: Tab): RecyclerView {
        main.findViewById<View>(tab.id).performClick()
        // Two frames let the tab switch and first layout finish before the list is read.
        run(32)
        return tab.fragment(main).requireView().findViewById(R.id.recyclerView)
    }

    private fun swipe(tab: Tab) = tab.fragment(main).requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)

    private fun types(list: RecyclerView) = (0 until list.adapter!!.itemCount).map { list.adapter!!.getItemViewType(it) }

    /**
     * Appends the page number and " 200" to the tab's own prefix, so only answered requests for
     * that host and page are counted.
     */
    private fun requests(tab: Tab, page: Int) = serverLogCount("${tab.own}$page 200")

    /** Preloaded rows show at once; the sticky title follows the scroll; the end loads more; a pull reloads page 1. */
    private fun checkPreloadedTab(tab: Tab): RecyclerView {
        val list = open(tab)
        // Twelve rows from one page, by view type: the list opens with a 2 and then a 1, which
        // adRows treats as the ad row, has plain 0 rows after them, and a single 3 at position 9.
        assertEquals(listOf(2, 1, 0, 0, 0, 0, 0, 0, 0, 3, 0, 0), types(list))
        assertTrue(texts(list.getChildAt(0)).contains(tab.newest))
        val title = tab.fragment(main).requireView().findViewById<View>(tab.title)
        assertEquals(View.GONE, title.visibility)
        // Scrolling one pixel past the first row's height shows the sticky title, and scrolling
        // back to the top hides it again.
        list.scrollBy(0, list.getChildAt(0).height + 1)
        assertEquals(View.VISIBLE, title.visibility)
        list.scrollBy(0, -100_000)
        assertEquals(View.GONE, title.visibility)
        // No toast yet shows that the scrolls so far, which never reached the end, did not ask for
        // more.
        assertNull(ShadowToast.getTextOfLatestToast())

        list.scrollBy(0, 100_000)
        // Reaching the end shows the toast and asks the tab's own host for page 2 exactly once.
        // Page 1 never came from that host, because the rows were preloaded.
        assertEquals("loadMore..!!", ShadowToast.getTextOfLatestToast())
        until("more rows") { list.adapter!!.itemCount > 12 }
        assertEquals(1, requests(tab, 2))
        assertEquals(0, requests(tab, 1))

        val swipe = swipe(tab)
        pull(swipe)
        // A pull fetches page 1 from the tab's own host. The list drops back to twelve rows with
        // the same leading types, so a refresh replaces the rows rather than appending to them.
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
        // The fourth laid-out row is a plain row showing the Lao text, and tapping its
        // layout_last_zoo shows the Thai text as a toast.
        list.scrollToPosition(0)
        val row = rows(list)[3]
        assertTrue(texts(row).contains("ປາໃຫຍ່"))
        row.findViewById<View>(R.id.layout_last_zoo).performClick()
        assertEquals("ปลาใหญ่", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aFailedLaosPageIsAskedForAgainOnTheNextScroll() {
        preloaded()
        val list = open(laos)
        // With the network down, the end scroll asks for page 2, and that request fails.
        networkDown {
            list.scrollBy(0, 100_000)
            waitReal("the page to fail", 1000)
        }
        // A small scroll back and then down to the end makes a new end check. Page 2 then arrives
        // and is logged once, so the failure left loading off and the next page still at 2.
        list.scrollBy(0, -100)
        list.scrollBy(0, 100_000)
        until("page 2") { list.adapter!!.itemCount > 12 }
        assertEquals(1, requests(laos, 2))
    }

    /** Answers "True" with no rows come only from the cache here: the stand-in answers an empty page "False". */
    @Test
    fun emptyFirstPagesShowNoRowsAndTheLaosPreloadStillFollowsHanoi() {
        // The cache keys are the request URLs with an empty page number. The preload host gets an
        // empty Hanoi page and a single Laos draw, and each tab's own host gets an empty page.
        val cache = ACache.get(RuntimeEnvironment.getApplication())
        val empty = "{\"Status\":\"True\",\"Datarow\":[]}"
        // The first draw from the server's laos.json becomes the single cached Laos row.
        val draw = JSONObject(String(Files.readAllBytes(StandInServer.data("laos.json")))).getJSONArray("draws").get(0)
        cache.put("https://lotto-feed.example${svc}get_hanoi.php?page=", empty)
        cache.put("https://lotto-feed.example${svc}get_lao.php?page=", "{\"Status\":\"True\",\"Datarow\":[$draw]}")
        cache.put("https://lottery-api.example/stock/services/get_hanoi.php?page=", empty)
        cache.put("https://api.example${svc}get_lao.php?page=", empty)
        // Every connection fails from here on, so each page the app shows comes from the cache.
        networkDown {
            main = launch(MainActivity::class.java)
            waitReal("the preload", 1000)
            val hanoiList = open(hanoi)
            waitReal("Hanoi's own page 1", 1000)
            // An empty cached page leaves the Hanoi list with no rows at all, not even the leading
            // rows.
            assertEquals(0, hanoiList.adapter!!.itemCount)
            val laosList = open(laos)
            // The Laos tab still shows the two leading rows built from the one preloaded draw,
            // even though the Hanoi preload before it was empty.
            assertEquals(listOf(2, 1), types(laosList))
            waitReal("the next page its end asks for", 1000)
            pull(swipe(laos))
            until("Laos's own page 1") { !swipe(laos).isRefreshing }
            // A pull reloads page 1 from Laos's own host, whose cached answer is empty, so the
            // list ends with no rows.
            assertEquals(0, laosList.adapter!!.itemCount)
        }
    }

    @Test
    fun withoutThePreloadEachTabFetchesPageOneThenPageTwoItself() {
        // The preload fails and nothing is cached, so both tabs start with no preloaded rows.
        networkDown {
            main = launch(MainActivity::class.java)
            waitReal("the preload to fail", 2000)
        }
        for (tab in listOf(hanoi, laos)) {
            val list = open(tab)
            // With no preloaded rows, opening a tab fetches page 1 itself and shows twelve rows
            // with the same leading types.
            until("own page 1") { list.adapter!!.itemCount == 12 }
            assertEquals(listOf(2, 1), types(list).take(2))
            assertEquals(1, requests(tab, 1))
            list.scrollBy(0, 100_000)
            until("page 2") { list.adapter!!.itemCount > 12 }
            assertEquals(1, requests(tab, 2))
        }
        // Failed connections never reach the server, so the preload host is missing from this
        // test's log entirely.
        assertFalse(serverLog().contains("lotto-feed.example"))
    }
}
