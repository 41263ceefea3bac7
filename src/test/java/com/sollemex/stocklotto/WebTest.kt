/*
 * Tests WebActivity and WebSetActivity, each launched with string extras through open.
 * Robolectric's WebView shadow loads nothing, so the tests call the activity's WebViewClient by
 * hand. They cover page finish, URL overrides and an SSL error, and read the results from views,
 * started intents, toasts, dialogs and the server log.
 */
package com.sollemex.stocklotto

import android.app.AlertDialog
import android.content.Intent
import android.net.http.SslCertificate
import android.net.http.SslError
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.widget.TextView
import com.sollemex.stocklotto.AppHost.boot
import com.sollemex.stocklotto.AppHost.launch
import com.sollemex.stocklotto.AppHost.nextStarted
import com.sollemex.stocklotto.AppHost.shownDialog
import com.sollemex.stocklotto.AppHost.untilServerLogs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WebTest {
    @Before
    fun setUp() = boot()

    /**
     * Each pair becomes a string extra on an explicit intent for cls.
     */
    private fun <T : android.app.Activity> open(cls: Class<T>, vararg extras: Pair<String, String>) =
        launch(cls, Intent(RuntimeEnvironment.getApplication(), cls).apply { extras.forEach { putExtra(it.first, it.second) } })

    private fun web() = open(WebActivity::class.java, "id" to "5112", "name" to "ผลสลาก")

    @Test
    fun articleShowsTitleLoadsItsPageAndBackCloses() {
        val screen = web()
        assertEquals("ผลสลาก", screen.findViewById<TextView>(R.id.mTvName).text)
        val webView = screen.findViewById<WebView>(R.id.webView)
        // The loaded URL embeds the id extra.
        assertEquals("https://app-host.example/mobileweb/webview_stock/webview.php?OS=Android&p=artide_webview&id=5112",
            shadowOf(webView).lastLoadedUrl)
        val progress = screen.findViewById<View>(R.id.progressBar)
        assertEquals(View.VISIBLE, progress.visibility)
        // Finishing the page by hand hides the spinner that was shown while loading.
        shadowOf(webView).webViewClient.onPageFinished(webView, shadowOf(webView).lastLoadedUrl)
        assertEquals(View.GONE, progress.visibility)
        screen.findViewById<View>(R.id.btn_back).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun linksToStoresGoOutsideGameLinksAreRefusedOthersLoad() {
        val webView = web().findViewById<WebView>(R.id.webView)
        val client = shadowOf(webView).webViewClient
        for (url in listOf("https://play.google.com/store/apps/details?id=x", "https://www.youtube.com/watch?v=1")) {
            // Store and video links are handled (true) and handed out as ACTION_VIEW intents
            // carrying the same URL.
            assertTrue(client.shouldOverrideUrlLoading(webView, url))
            nextStarted()!!.let {
                assertEquals(Intent.ACTION_VIEW, it.action)
                assertEquals(url, it.dataString)
            }
        }
        // Game links are handled by refusing them: an "Error" toast and no intent.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://game-site.example/play/game1"))
        assertEquals("Error", ShadowToast.getTextOfLatestToast())
        assertNull(nextStarted())
        // Other links return false, so the WebView loads them itself and no intent starts.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://game-site.example/news/1"))
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://app-host.example/mobileweb/other.php"))
        assertNull(nextStarted())
    }

    @Test
    fun sslErrorShowsWhyInADialog() {
        val webView = web().findViewById<WebView>(R.id.webView)
        @Suppress("DEPRECATION")
        val error = SslError(SslError.SSL_EXPIRED, SslCertificate("app-host.example", "ca", "2020-01-01", "2021-01-01"),
            "https://app-host.example/")
        // An expired certificate produces a dialog whose message names the reason.
        shadowOf(webView).webViewClient.onReceivedSslError(webView, SslErrorHandler(), error)
        val dialog = shownDialog() as AlertDialog
        assertEquals("SSL Certificate Error", shadowOf(dialog).title)
        assertEquals("The certificate has expired.", shadowOf(dialog).message)
    }

    @Test
    fun howToShowsTitleIndentedBodyAndImageAndBackCloses() {
        val screen = open(WebSetActivity::class.java, "name" to "วิธีเลือกงวด", "body" to "แตะวันที่งวด",
            "image" to "https://news-service.example/images/howto-page.png")
        assertEquals("วิธีเลือกงวด", screen.findViewById<TextView>(R.id.mTvName).text)
        // The body is shown after a six-space indent.
        assertEquals("      แตะวันที่งวด", screen.findViewById<TextView>(R.id.mTvBody).text)
        // A URL no other test loads: Glide's memory cache outlives a test.
        untilServerLogs("GET news-service.example /images/howto-page.png 200")
        screen.findViewById<View>(R.id.btn_back).performClick()
        assertTrue(screen.isFinishing)
    }
}
