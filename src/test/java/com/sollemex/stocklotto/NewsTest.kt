/*
 * Covers the three inner pages of the news tab: the paged article list, the how-to list and the
 * lucky-draw roll. openNews launches MainActivity and taps tab 5. list searches the news
 * fragment's child fragments for the RecyclerView whose adapter is of the given class, so every
 * page is reached through FragmentNews. Paging is followed through item counts and server log
 * lines. A page of six rows plus one ad row gives seven items.
 */
package com.sollemex.stocklotto

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.sollemex.stocklotto.AppHost.adRows
import com.sollemex.stocklotto.AppHost.boot
import com.sollemex.stocklotto.AppHost.launch
import com.sollemex.stocklotto.AppHost.networkDown
import com.sollemex.stocklotto.AppHost.nextStarted
import com.sollemex.stocklotto.AppHost.pull
import com.sollemex.stocklotto.AppHost.rows
import com.sollemex.stocklotto.AppHost.run
import com.sollemex.stocklotto.AppHost.serverLogCount
import com.sollemex.stocklotto.AppHost.shownDialog
import com.sollemex.stocklotto.AppHost.texts
import com.sollemex.stocklotto.AppHost.until
import com.sollemex.stocklotto.adapter.FormulaAdpter
import com.sollemex.stocklotto.adapter.NewsAdapter
import com.sollemex.stocklotto.dialog.RollDialog
import com.sollemex.stocklotto.fragment.FragmentNews
import com.sollemex.stocklotto.fragment.FragmentNewsPray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class NewsTest {
    @Before
    fun setUp() = boot()

    /**
     * single() fails if the news fragment is missing or present twice.
     */
    private fun MainActivity.news() = supportFragmentManager.fragments.filterIsInstance<FragmentNews>().single()

    /**
     * Returns null until the child page with that adapter has a view, so until can poll it.
     */
    private fun MainActivity.list(adapter: Class<*>): RecyclerView? = news().childFragmentManager.fragments
        .mapNotNull { it.view?.findViewById<RecyclerView>(R.id.recyclerView) }.firstOrNull { adapter.isInstance(it.adapter) }

    private fun openNews() = launch(MainActivity::class.java).also { it.findViewById<View>(R.id.tab_5).performClick() }

    private fun RecyclerView.count() = adapter!!.itemCount

    @Test
    fun newsListShowsFirstPagePinnedFirstPagesOnRefreshesAndOpensArticles() {
        val main = openNews()
        // Six articles and one ad row make seven items.
        until("first page") { main.list(NewsAdapter::class.java)?.count() == 7 }
        val list = main.list(NewsAdapter::class.java)!!
        // adRows gives the positions of ad rows; on the first page the only one is at 5.
        assertEquals(listOf(5), adRows(list))
        // The first page is requested once with pullup=false, and no pullup=true request has been
        // made yet.
        assertEquals(1, serverLogCount("pullup=false page=1 rows=6"))
        assertEquals(0, serverLogCount("pullup=true"))
        // Laid out whole, the list shows its end, which asks for the next page.
        val shown = rows(list)
        // The first two articles are pinned, shown by the mark image and the yellow background;
        // the third has neither.
        for ((position, pinned) in listOf(0 to true, 1 to true, 2 to false)) {
            assertEquals(pinned, shown[position].findViewById<View>(R.id.img_mark).visibility == View.VISIBLE)
            assertEquals(pinned, shadowOf(shown[position].background).createdFromResId == R.drawable.bg_yellow)
        }
        // Tapping a row opens WebActivity with the article's id and its shown name as extras.
        shown[0].performClick()
        val article = nextStarted()!!
        assertEquals(WebActivity::class.java.name, article.component!!.className)
        assertEquals("5112", article.getStringExtra("id"))
        assertEquals(shown[0].findViewById<TextView>(R.id.mTvName).text, article.getStringExtra("name"))
        // The second page adds seven more items, making 14, with its ad row at 12, seven after the
        // first.
        until("second page") { list.count() == 14 }
        assertEquals(1, serverLogCount("pullup=true page=2 rows=6"))
        assertEquals(listOf(5, 12), adRows(list))

        val swipe = list.parent as SwipeRefreshLayout
        // Pull-to-refresh reloads page 1 and replaces the list, so the count falls back to 7 and
        // the page-1 request count reaches 2.
        pull(swipe)
        until("first page again") { !swipe.isRefreshing && list.count() == 7 }
        assertEquals(2, serverLogCount("pullup=false page=1 rows=6"))
    }

    @Test
    fun aFailedPageHidesTheProgressAndTheNextScrollAsksAgain() {
        val main = openNews()
        until("first page") { main.list(NewsAdapter::class.java)?.count() == 7 }
        val list = main.list(NewsAdapter::class.java)!!
        // The progress bar is found from the list's grandparent, next to the swipe layout.
        val progress = (list.parent.parent as View).findViewById<ProgressBar>(R.id.progressBar)
        // With ACache gone there is no stored page to fall back on, so the page-2 load fails while
        // the network is down.
        File(main.cacheDir, "ACache").deleteRecursively() // as when the system clears the app's cache
        networkDown {
            rows(list)
            // A failed page load hides the progress bar.
            until("failed page") { progress.visibility == View.GONE }
        }
        // At 100 px high the list's end is out of view. The next layout still loads page 2, so the
        // failure did not stop later requests.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 100) // scrolled back up: the end out of view
        rows(list)
        until("second page") { list.count() == 14 }
        // Only one page-2 request is logged: the one made with the network up.
        assertEquals(1, serverLogCount("pullup=true page=2 rows=6"))
    }

    @Test
    fun howToListsFourRowsThatOpenTheirPage() {
        val main = openNews()
        main.news().requireView().findViewById<View>(R.id.mTvTab_2).performClick()
        // The how-to page shows four rows.
        until("how-to list") { main.list(FormulaAdpter::class.java)?.count() == 4 }
        val row = rows(main.list(FormulaAdpter::class.java)!!)[0]
        // texts gives a view's visible text. The first row's title is passed as the name to
        // WebSetActivity, together with the body and image extras.
        assertEquals("วิธีดูผลหวยหุ้นไทย", texts(row))
        row.performClick()
        val page = nextStarted()!!
        assertEquals(WebSetActivity::class.java.name, page.component!!.className)
        assertEquals("วิธีดูผลหวยหุ้นไทย", page.getStringExtra("name"))
        assertTrue(page.getStringExtra("body")!!.startsWith("เปิดแท็บหุ้น"))
        assertEquals("https://news-service.example/images/howto1.png", page.getStringExtra("image"))
    }

    @Test
    fun luckyDrawRollsANumberOfTheChosenType() {
        val main = openNews()
        main.news().requireView().findViewById<View>(R.id.mTvTab_3).performClick()
        lateinit var page: View
        // Polls until the lucky-draw child fragment has a view, and keeps that view in page.
        until("lucky draw page") {
            main.news().childFragmentManager.fragments.filterIsInstance<FragmentNewsPray>().firstOrNull()?.view
                ?.also { page = it } != null
        }
        val rollFrame = page.findViewById<View>(R.id.layout_open_roll)

        // Each roll checks that the roll frame hides while the dialog is up and that the dialog
        // starts blank. After 2.5 s it shows number, description and close text separated by " |
        // ". Closing the dialog brings the frame back.
        fun roll(number: String, description: Int) {
            page.findViewById<View>(R.id.buttonRoll).performClick()
            assertEquals(View.INVISIBLE, rollFrame.visibility)
            val dialog = shownDialog() as RollDialog
            val content = dialog.window!!.decorView
            assertEquals("", texts(content))
            run(2_500)
            // Regex.escape quotes the fixed text, so only the number part acts as a pattern.
            val shown = number + Regex.escape(" | ${main.getString(description)} | " +
                main.getString(R.string.text_close))
            assertTrue(texts(content), texts(content).matches(Regex(shown)))
            dialog.findViewById<View>(R.id.btnClose).performClick()
            assertFalse(dialog.isShowing)
            assertEquals(View.VISIBLE, rollFrame.visibility)
        }
        // The default stock type draws three digits and two digits separated by " , ". After
        // switching to the page's second tab, the Hanoi type draws four digits.
        roll("\\d{3} , \\d{2}", R.string.text_roll_des_dialog_stock)
        page.findViewById<View>(R.id.mTvTab_2).performClick()
        roll("\\d{4}", R.string.text_roll_des_dialog_hanoi)
    }
}
