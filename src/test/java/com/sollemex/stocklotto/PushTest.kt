/*
 * Exercises the push side: MyFirebaseMessagingService turning a message into a notification, a new
 * token starting RegistrationIntentService, and that service sending the device id and token to
 * the server only when a network is active. service() and register() build the real services with
 * Robolectric. register() also delivers one start command, so its intent is handled.
 */
package com.sollemex.stocklotto

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import com.sollemex.stocklotto.AppHost.boot
import com.sollemex.stocklotto.AppHost.run
import com.sollemex.stocklotto.AppHost.serverLog
import com.sollemex.stocklotto.AppHost.until
import com.sollemex.stocklotto.AppHost.untilServerLogs
import com.sollemex.stocklotto.pushnotification.MyFirebaseMessagingService
import com.sollemex.stocklotto.pushnotification.RegistrationIntentService
import com.sollemex.stocklotto.utils.Consts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = boot()

    private fun service() = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()

    private fun register(): RegistrationIntentService {
        val intent = Intent(app, RegistrationIntentService::class.java)
        return Robolectric.buildIntentService(RegistrationIntentService::class.java, intent).create().startCommand(0, 1).get()
    }

    @Test
    fun messageShowsItsNotificationBodyElseDataMsgAndOpensSplash() {
        val posted = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // The notification body wins over the data "msg" value.
        service().onMessageReceived(RemoteMessage(mapOf("msg" to "from data"), RemoteMessage.Notification("from body")))
        val shown = posted.allNotifications.single()
        assertEquals("from body", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(app.getString(R.string.app_name), shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        // The title is the app name, and tapping the notification opens SplashActivity.
        assertEquals(SplashActivity::class.java.name, shadowOf(shown.contentIntent).savedIntent.component!!.className)

        // Without a notification part, the data "msg" becomes the text.
        service().onMessageReceived(RemoteMessage(mapOf("msg" to "from data"), null))
        val texts = posted.allNotifications.map { it.extras.getCharSequence(Notification.EXTRA_TEXT).toString() }
        assertTrue(texts.toString(), "from data" in texts)
    }

    @Test
    fun newTokenStartsRegistration() {
        service().onNewToken("new-token")
        // onNewToken starts the registration service.
        assertEquals(RegistrationIntentService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun registrationSendsThisInstallsTokenAndDeviceId() {
        val token = FirebaseMessaging.getInstance().token.result
        register()
        // The token comes from FirebaseMessaging; the trailing space ends the match, so only this
        // exact token passes.
        untilServerLogs("register device=${Consts.getDeviceID(app)} regId=$token ")
    }

    @Test
    fun offlineRegistersNothing() {
        // No active network.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        val service = register()
        until("intent handled") { shadowOf(service).isStoppedBySelf }
        // The looper step and a short real-time wait give a late background request time to reach
        // the log before it is checked.
        run(16)
        Thread.sleep(300)
        assertFalse(serverLog().contains("pushUiService"))
    }
}
