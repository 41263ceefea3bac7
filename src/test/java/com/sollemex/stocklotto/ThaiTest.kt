/*
 * Tests the Thai tab (tab_4), where FragmentThai holds FragmentThaiLotto and FragmentThaiOffice as
 * child pages. Each page's mTvDate opens a DateDialog listing the served dates. page returns null
 * until a child exists with a view, so until blocks can poll for it. The tests cover newest-first
 * dates and switching among them, fresh pages when the tab is picked again, empty date lists, and
 * taps made before any dates have arrived.
 */
package com.sollemex.stocklotto

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.sollemex.stocklotto.AppHost.adRows
import com.sollemex.stocklotto.AppHost.boot
import com.sollemex.stocklotto.AppHost.launch
import com.sollemex.stocklotto.AppHost.networkDown
import com.sollemex.stocklotto.AppHost.pull
import com.sollemex.stocklotto.AppHost.rows
import com.sollemex.stocklotto.AppHost.served
import com.sollemex.stocklotto.AppHost.serverLogCount
import com.sollemex.stocklotto.AppHost.shownDialog
import com.sollemex.stocklotto.AppHost.texts
import com.sollemex.stocklotto.AppHost.until
import com.sollemex.stocklotto.dialog.DateDialog
import com.sollemex.stocklotto.fragment.FragmentThai
import com.sollemex.stocklotto.fragment.FragmentThaiLotto
import com.sollemex.stocklotto.fragment.FragmentThaiOffice
import com.sollemex.stocklotto.utils.Consts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ThaiTest {
    @Before
    fun setUp() = boot()

    /**
     * single throws unless exactly one FragmentThai is attached.
     */
    private fun MainActivity.thai() = supportFragmentManager.fragments.filterIsInstance<FragmentThai>().single()

    /**
     * Returns null instead of throwing while the page is missing or its view not yet created.
     */
    private inline fun <reified T : Fragment> MainActivity.page(): T? =
        thai().childFragmentManager.fragments.filterIsInstance<T>().singleOrNull()?.takeIf { it.view != null }

    private fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    private fun Fragment.click(id: Int) = requireView().findViewById<View>(id).performClick()

    /** Opens the page's date dialog and returns its rows' "date:selected". */
    private fun Fragment.dates(): List<String> {
        click(R.id.mTvDate)
        // The cast fails when the tap showed no DateDialog, so call this only after the dates have
        // loaded.
        return rows((shownDialog() as DateDialog).findViewById(R.id.recycler_date)).map {
            it.findViewById<TextView>(R.id.mTvDate).run { "$text:$isSelected" }
        }
    }

    private fun pickDate(index: Int) {
        val dialog = shownDialog() as DateDialog
        rows(dialog.findViewById(R.id.recycler_date))[index].performClick()
        // Tapping a date row also closes the dialog.
        assertFalse(dialog.isShowing)
    }

    private fun openThai() = launch(MainActivity::class.java).also { main ->
        main.findViewById<View>(R.id.tab_4).performClick()
        // Waits until mTvOne shows the newest served draw's value.
        until("newest draw") { main.page<FragmentThaiLotto>()?.text(R.id.mTvOne) == "401376" }
    }

    @Test
    fun lotteryShowsNewestDrawDateDialogSwitchesItAndReselectingStartsOver() {
        val main = openThai()
        val lotto = main.page<FragmentThaiLotto>()!!
        assertEquals("งวดวันที่ 01 ธันวาคม 2569", lotto.text(R.id.mTvDate))
        assertEquals("15 | 610  591 | 483  354 | 401375  401377", listOf(R.id.mTvTwoEnd, R.id.mTvThreeStr,
            R.id.mTvThreeEnd, R.id.mTvOneBy).joinToString(" | ") { lotto.text(it) })
        // Newest first, with only the shown draw selected.
        assertEquals(listOf("01 ธันวาคม 2569:true", "16 พฤศจิกายน 2569:false", "01 พฤศจิกายน 2569:false",
            "16 ตุลาคม 2569:false"), lotto.dates())

        pickDate(1)
        assertEquals("งวดวันที่ 16 พฤศจิกายน 2569", lotto.text(R.id.mTvDate))
        until("picked draw") { lotto.text(R.id.mTvOne) == "954618" }
        // Reopened, the dialog marks the picked index 1 as selected.
        assertEquals(listOf(false, true, false, false), lotto.dates().map { it.endsWith("true") })
        (shownDialog() as DateDialog).dismiss()

        // Selected again, the tab starts over with new pages.
        val office = main.page<FragmentThaiOffice>()
        main.findViewById<View>(R.id.tab_1).performClick()
        main.findViewById<View>(R.id.tab_4).performClick()
        until("fresh lottery page") { main.page<FragmentThaiLotto>()?.text(R.id.mTvOne) == "401376" }
        // New page instances, not the old ones reshown.
        assertNotSame(lotto, main.page<FragmentThaiLotto>())
        assertNotSame(office, main.page<FragmentThaiOffice>())
        // The fresh page is back on the newest date; the earlier pick is gone.
        assertEquals("งวดวันที่ 01 ธันวาคม 2569", main.page<FragmentThaiLotto>()!!.text(R.id.mTvDate))
    }

    @Test
    fun suggestionsListNewestDateAndAnotherDateReplacesThemAndPullReloadsIt() {
        val main = openThai()
        main.thai().requireView().findViewById<View>(R.id.mTvTab_2).performClick()
        val office = main.page<FragmentThaiOffice>()!!
        val list = office.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The newest date's list has 12 items.
        until("suggestions") { list.adapter!!.itemCount == 12 }
        assertEquals("งวดวันที่ 16 ธันวาคม 2569", office.text(R.id.mTvDate))
        val shown = rows(list)
        assertEquals("สำนักไทยรัฐ | 123  521 | 97  57  97 | 37  91", texts(shown[0]))
        // Ad slots sit at positions 4 and 9 and carry no text.
        assertEquals(listOf(4, 9), adRows(list))
        assertEquals("", texts(shown[4]))

        assertEquals(3, office.dates().size)
        pickDate(1)
        assertEquals("งวดวันที่ 01 ธันวาคม 2569", office.text(R.id.mTvDate))
        // The second date gives 7 items with a single ad slot at 4.
        until("other date's rows") { list.adapter!!.itemCount == 7 }
        assertEquals(listOf(4), adRows(list))

        val swipe = office.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        pull(swipe)
        until("reload") { !swipe.isRefreshing }
        assertEquals(7, list.adapter!!.itemCount)
        // The pull refetches the picked date's file, not the newest, which makes two requests for
        // it: the pick and the pull.
        assertEquals(2, serverLogCount("suggest_2026-12-01.json"))
    }

    private fun Fragment.progress() = requireView().findViewById<ProgressBar>(R.id.progressBar).visibility

    @Test
    fun emptyDateListsSelectNoPeriodAndStopTheSpinners() = served("thai_lotto.json", { "{\"draws\": []}" }) {
        served("suggest.json", { "{\"rows\": []}" }) {
            val main = launch(MainActivity::class.java)
            main.findViewById<View>(R.id.tab_4).performClick()
            until("both pages answered") {
                listOf(main.page<FragmentThaiLotto>(), main.page<FragmentThaiOffice>()).all { it?.progress() == View.GONE }
            }
            // Each date list is requested once and answered with zero dates.
            assertEquals(1, serverLogCount("result_date.json 200 dates=0"))
            assertEquals(1, serverLogCount("SuggestDate.json 200 dates=0"))
            main.page<FragmentThaiLotto>()!!.click(R.id.mTvDate)
            // With no dates loaded, the date tap opens no dialog.
            assertNull(shownDialog())
        }
    }

    @Test
    fun dateTapsBeforeTheDatesArriveOpenNothing() {
        Consts.openOneApp = true // the open-app dialog was shown earlier in this launch
        val main = launch(MainActivity::class.java)
        networkDown {
            main.findViewById<View>(R.id.tab_4).performClick()
            until("both pages") { main.page<FragmentThaiLotto>() != null && main.page<FragmentThaiOffice>() != null }
            val start = System.currentTimeMillis()
            for (wait in listOf(0, 500)) { // right away, and once the date requests have failed
                // Polls the wall clock until wait milliseconds have passed since start.
                until("$wait ms") { System.currentTimeMillis() - start >= wait }
                main.page<FragmentThaiLotto>()!!.click(R.id.mTvDate)
                main.page<FragmentThaiOffice>()!!.click(R.id.mTvDate)
                assertNull(shownDialog())
            }
            // The failed requests stop both pages' spinners.
            until("spinners stopped") { main.page<FragmentThaiLotto>()!!.progress() == View.GONE }
            assertEquals(View.GONE, main.page<FragmentThaiOffice>()!!.progress())
        }
    }
}
