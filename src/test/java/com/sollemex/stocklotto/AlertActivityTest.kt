/*
 * Robolectric tests of AlertActivity against the test server. They check that the toggles start
 * from the choices saved through Consts. A successful OK sends all four choices, saves them and
 * setting_alert, and moves on to MainActivity. A failed request shows a dialog whose OK still
 * saves the toggles and moves on, but leaves setting_alert false.
 */
package com.sollemex.stocklotto

import android.widget.Button
import android.widget.TextView
import android.widget.ToggleButton
import com.sollemex.stocklotto.AppHost.boot
import com.sollemex.stocklotto.AppHost.launch
import com.sollemex.stocklotto.AppHost.networkDown
import com.sollemex.stocklotto.AppHost.nextStarted
import com.sollemex.stocklotto.AppHost.serverLog
import com.sollemex.stocklotto.AppHost.shownDialog
import com.sollemex.stocklotto.AppHost.until
import com.sollemex.stocklotto.utils.Consts
import com.sollemex.stocklotto.utils.SPUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AlertActivityTest {
    @Before
    fun setUp() = boot()

    private fun AlertActivity.toggle(id: Int) = findViewById<ToggleButton>(id)

    @Test
    fun togglesStartFromSavedChoices() {
        // Only hanoi is turned off, so a pass shows that each toggle follows its own key while the
        // other three stay checked.
        Consts.setAlertCheck("hanoi", false)
        val screen = launch(AlertActivity::class.java)
        assertTrue(screen.toggle(R.id.toggleStock).isChecked)
        assertFalse(screen.toggle(R.id.toggleHanoi).isChecked)
        assertTrue(screen.toggle(R.id.toggleLaos).isChecked)
        assertTrue(screen.toggle(R.id.toggleThai).isChecked)
    }

    @Test
    fun okSendsTheChoicesAndTrueSavesThemAndOpensMain() {
        val screen = launch(AlertActivity::class.java)
        // One click flips Laos from checked to unchecked, which is why the logged request expects
        // lao=false.
        screen.toggle(R.id.toggleLaos).performClick()
        screen.findViewById<Button>(R.id.btn_ok).performClick()
        // The request runs off the main thread, so until keeps pumping frames until the app asks
        // to start MainActivity.
        until("main screen") { nextStarted()?.component?.className == MainActivity::class.java.name }
        // serverLog holds only this test's requests, so the match is the request this OK sent.
        assertTrue(serverLog().contains("stock=true hanoi=true lao=false thai=true"))
        assertTrue(screen.isFinishing)
        assertEquals(true, SPUtils.get("setting_alert", false))
        assertFalse(Consts.getAlertCheck("laos"))
    }

    @Test
    fun failedRequestShowsNetworkDialogWhoseOkSavesAndOpensMain() {
        val screen = launch(AlertActivity::class.java)
        screen.toggle(R.id.toggleThai).performClick()
        // The wait stays inside networkDown, so the connection is still failing when the request
        // is made and the dialog appears.
        networkDown {
            screen.findViewById<Button>(R.id.btn_ok).performClick()
            until("network dialog") { shownDialog()?.findViewById<TextView>(R.id.mTvText) != null }
        }
        val dialog = shownDialog()!!
        assertEquals(screen.getString(R.string.text_alert_sub), dialog.findViewById<TextView>(R.id.mTvText).text)
        // Unlike the success path, a failure keeps AlertActivity open until the dialog's OK is
        // tapped.
        assertFalse(screen.isFinishing)
        dialog.findViewById<Button>(R.id.btn_ok).performClick()
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)
        // The dialog's OK saves the toggles, including thai off, but not setting_alert, which
        // stays at its default of false.
        assertFalse(Consts.getAlertCheck("thai"))
        assertEquals(false, SPUtils.get("setting_alert", false))
    }
}
