/*
 * Turns each incoming Firebase Cloud Messaging push into a local system notification, and restarts
 * token registration when the token changes. onMessageReceived takes the text from the
 * notification payload body when there is one, and otherwise from the "msg" data field. It then
 * hands that text to sendNotification, which builds and posts the notification. onNewToken only
 * starts RegistrationIntentService, which looks the token up again instead of receiving it here.
 */
package com.sollemex.stocklotto.pushnotification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.sollemex.stocklotto.R
import com.sollemex.stocklotto.SplashActivity
import com.sollemex.stocklotto.utils.MyLog

class MyFirebaseMessagingService : FirebaseMessagingService() {

    companion object {
        private const val TAG = "MyFirebaseMsgService"
    }

    var mContext: Context = this

    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        mContext = this@MyFirebaseMessagingService

        // Use the notification payload if present, otherwise the "msg" data field
        var message:String?  = null
        // A null notification means a data-only message; if that message has no "msg" key, message
        // stays null and a notification is still posted with no text.
        if (remoteMessage.getNotification() != null) {
            message = remoteMessage?.notification?.body
            MyLog.d("getData getNotification", "FIREBASE")
        }else {
            MyLog.d("getData data", "FIREBASE")
            message = remoteMessage?.data?.get("msg")
        }

        sendNotification(message)
    }


    override fun onNewToken(token: String) {
        val intent = Intent(this, RegistrationIntentService::class.java)
        startService(intent)
    }


    //Show notification to user
    private fun sendNotification(messageBody: String?) {

        // The current time is used both as the PendingIntent request code and as the notification
        // id, so messages arriving in different milliseconds normally get separate ids and do not
        // replace each other.
        val time = System.currentTimeMillis()
        val appName = getString(R.string.app_name)
        val largeIcon = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val CHANNEL_ID = "channel-stockLotto"
        // Channels exist only from API 26; creating a channel with an id that already exists does
        // not add a second one, so running this on every message is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = "StockLotto"
            val importance = NotificationManager.IMPORTANCE_HIGH
            val mChannel = NotificationChannel(CHANNEL_ID, name, importance)
            notificationManager.createNotificationChannel(mChannel)
        }

        val intent = Intent(this@MyFirebaseMessagingService, SplashActivity::class.java)
        // CLEAR_TOP together with SINGLE_TOP reuses a SplashActivity already at the top of the
        // task instead of stacking a new copy.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP


        // FLAG_IMMUTABLE is required for PendingIntents from API 31, and the per-message request
        // code keeps each notification's intent separate.
        val pendingIntent = PendingIntent.getActivity(
            this@MyFirebaseMessagingService, time.toInt(), intent,
            PendingIntent.FLAG_IMMUTABLE)

        val notification = NotificationCompat.Builder(this@MyFirebaseMessagingService, CHANNEL_ID)
            .setContentTitle(appName)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentText(messageBody)
            .setContentIntent(pendingIntent)
            .setLargeIcon(largeIcon)
            .setGroup("com.sollemex.stocklotto")
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setColor(0xFF02A7C7.toInt())
            .build()

        // Hide the notification after its selected
        notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL
        // Sound and vibration are added to the defaults after build(); on API 26 and later the
        // channel's settings decide these instead.
        notification.defaults = notification.defaults or Notification.DEFAULT_SOUND
        notification.defaults = notification.defaults or Notification.DEFAULT_VIBRATE


        notificationManager.notify(time.toInt(), notification)

    }

    private fun sendRegistrationToServer(token: String) {
        //TODO: Send Token to Server
    }




}// End Class MyFirebaseMessagingService
