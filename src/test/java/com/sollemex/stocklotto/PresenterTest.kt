/*
 * Tests Presenter's GET and POST calls through Answers, a listener that keeps the last success,
 * the last failure and successes by URL. A GET success is cached in ACache under the URL given as
 * the first argument, without the second argument. With the network down, a GET answers from that
 * cache. Failures report "Error - ..." or "Not Success - code: N", and a presenter with no
 * listener shows the failure as a toast. POST answers and push_stock answers are not cached.
 */
package com.sollemex.stocklotto

import com.sollemex.stocklotto.AppHost.boot
import com.sollemex.stocklotto.AppHost.launch
import com.sollemex.stocklotto.AppHost.networkDown
import com.sollemex.stocklotto.AppHost.serverLog
import com.sollemex.stocklotto.AppHost.until
import com.sollemex.stocklotto.api.Presenter
import com.sollemex.stocklotto.utils.ACache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PresenterTest {
    private val svc = "https://api.example/mobileweb/appsmartdirect/stock/serverweb/services/"
    private val getSet = svc + "datajson/get_set"
    /**
     * A getter, so every read asks ACache for the instance of the current application.
     */
    private val cache get() = ACache.get(RuntimeEnvironment.getApplication())

    @Before
    fun setUp() = boot()

    /** A presenter with a listener that keeps the last answer. */
    private class Answers : Presenter.OnLoadDataListener {
        // The listener is registered at construction, so every answer from this presenter lands in
        // this object.
        val presenter = Presenter().also { it.setOnCallBackListener(this) }
        var ok: String? = null
        var failed: String? = null
        val byUrl = mutableMapOf<String, String>()
        // byUrl keeps answers apart when calls overlap, where ok would hold only the later one.
        override fun onSucceed(url: String, strResponse: String) { ok = strResponse; byUrl[url] = strResponse }
        override fun onFailed(error: String) { failed = error }
    }

    @Test
    fun getAnswersAndCachesUnderTheUrlThenAnswersFromCacheWhenDown() {
        val page = launch(NoticActivity::class.java)
        val a = Answers()
        a.presenter.loadGetData(getSet, ".json", page)
        until("answer") { a.ok != null }
        assertTrue(a.ok!!.contains("1,412.35"))
        // The cache key is the URL alone, not the URL with the ".json" suffix.
        assertEquals(a.ok, cache.getAsString(getSet))
        assertNull(cache.getAsString("$getSet.json"))

        val cached = Answers()
        // A second presenter, offline, receives exactly the text the first one cached.
        networkDown {
            cached.presenter.loadGetData(getSet, ".json", page)
            until("cached answer") { cached.ok != null }
        }
        assertEquals(a.ok, cached.ok)
    }

    @Test
    fun failedGetWithNothingCachedReportsFailureOrToastsWithoutListener() {
        val page = launch(NoticActivity::class.java)
        val a = Answers()
        networkDown {
            a.presenter.loadGetData(getSet, ".json", page)
            until("failure") { a.failed != null }
            // This presenter has no listener, so its failure surfaces only as a toast.
            Presenter().loadGetData(getSet, ".json", page)
            until("toast") { ShadowToast.getTextOfLatestToast() != null }
        }
        // A network failure with nothing cached is reported with the "Error - " prefix and gives
        // no success.
        assertTrue(a.failed!!, a.failed!!.startsWith("Error - "))
        assertNull(a.ok)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error - "))
    }

    @Test
    fun overlappingGetsAnswerAndCacheEachUnderItsOwnUrl() {
        val page = launch(NoticActivity::class.java)
        val thai = svc + "datajson/get_stock_thai"
        val a = Answers()
        a.presenter.loadGetData(getSet, ".json", page)
        a.presenter.loadGetData(thai, ".json", page)
        // Both overlapping requests answer, each under its own URL, so one answer does not take
        // the other's key.
        until("both answers") { a.byUrl.size == 2 }
        assertTrue(a.byUrl[getSet]!!.contains("1,412.35"))
        assertTrue(a.byUrl[thai]!!.contains("stock_thai_id"))
        assertEquals(a.byUrl[getSet], cache.getAsString(getSet))
    }

    @Test
    fun errorStatusIsAFailureAndIsNotCached() {
        val page = launch(NoticActivity::class.java)
        val missing = svc + "no_such.php"
        val a = Answers()
        a.presenter.loadGetData(missing, "", page)
        until("failure") { a.failed != null }
        // An HTTP 404 reaches onFailed as "Not Success - code: 404", and nothing is stored for
        // that URL.
        assertEquals("Not Success - code: 404", a.failed)
        assertNull(a.ok)
        assertNull(cache.getAsString(missing))
    }

    @Test
    fun pushStockAnswersAreNeverCached() {
        val page = launch(NoticActivity::class.java)
        val push = svc + "push_stock.php?"
        val query = "id=dev1&stock=true&hanoi=true&lao=false&thai=true"
        val a = Answers()
        a.presenter.loadGetData(push, query, page)
        until("answer") { a.ok != null }
        assertTrue(a.ok!!.contains("True"))
        // Offline, the same push request fails instead of returning the earlier answer, because
        // that answer was not cached.
        networkDown {
            a.presenter.loadGetData(push, query, page)
            until("failure") { a.failed != null }
        }
        assertNull(cache.getAsString(push))
    }

    @Test
    fun postSendsTheBodyAndReportsByStatus() {
        val a = Answers()
        // A POST takes the full URL and a JSON body. The server log line shows method, host, path,
        // status and the body received.
        a.presenter.loadPostData("$getSet.json", "{\"device\":\"dev1\"}")
        until("answer") { a.ok != null }
        assertTrue(a.ok!!.contains("1,412.35"))
        assertTrue(serverLog().contains("POST api.example /mobileweb/appsmartdirect/stock/serverweb/services/datajson/get_set.json 200 get_set.json body={\"device\":\"dev1\"}"))
        assertNull("a POST is not cached", cache.getAsString("$getSet.json"))

        a.presenter.loadPostData(svc + "no_such.php", "{}")
        until("failure") { a.failed != null }
        assertEquals("Not Success - code: 404", a.failed)
    }
}
