/*
 * Fetches the device's Firebase messaging token and registers it with a push server through an
 * HTTP GET. onHandleIntent asks FirebaseMessaging for the token asynchronously, and on success the
 * listener calls sendRegistrationToServer. That method checks connectivity, derives a stable
 * device id with getUUID and starts a CallSendingToken task on the thread pool. The task builds
 * the request URL with genRegisUrl and reads the whole response body into its StringBuilder, then
 * onPostExecute parses the body as JSON and reads its "Status" field. A failure at any step is
 * caught and ends the attempt without a retry.
 */
package com.sollemex.stocklotto.pushnotification

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.AsyncTask
import android.provider.Settings

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.sollemex.stocklotto.utils.MyLog

import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset
import java.util.UUID

import org.json.JSONObject

class RegistrationIntentService : IntentService(TAG) {

    companion object {
        private const val TAG = "RegIntentService"
        private val TOPICS = arrayOf("global")
    }

    /**
     * Holds the most recently started task; each registration replaces it.
     */
    var callSendingToken: CallSendingToken? = null


    override fun onHandleIntent(intent: Intent?) {
        try {
            // The token arrives through a callback after onHandleIntent has returned, so this try
            // only guards starting the lookup and not the work done in onComplete.
            FirebaseMessaging.getInstance().token.addOnCompleteListener(
                object : OnCompleteListener<String?> {
                    override fun onComplete(task: Task<String?>) {
                        // A failed lookup ends the attempt silently; the next onNewToken starts a
                        // new one.
                        if (!task.isSuccessful()) {
                            return
                        }

                        // Get new FCM registration token
                        val token = task.getResult()

                        // Log
                        MyLog.d("My token GG +", token!!)

                        sendRegistrationToServer(token)

                    }
                })
        } catch (e: Exception) {

        }

    }// End onHandleIntent


    private fun sendRegistrationToServer(token: String) {
        if(isOnline()){
            // The value passed along as the IMEI is the UUID string from getUUID.
            val imei = getUUID(this@RegistrationIntentService)
            callSendingToken = CallSendingToken(imei, token)
            // THREAD_POOL_EXECUTOR lets the task run in parallel with other AsyncTasks instead of
            // queueing on the default serial executor.
            callSendingToken!!.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }


    fun getUUID(context: Context): String {
        var uuid = ""
        try {
            val android_id = Settings.Secure.getString(context.contentResolver,
                Settings.Secure.ANDROID_ID)

            val rawUUID = android_id.toByteArray(Charset.forName("utf8"))
            // nameUUIDFromBytes gives a name-based UUID, so the same ANDROID_ID always maps to the
            // same string; if ANDROID_ID is null, the exception is caught and the empty string is
            // returned.
            val uuidFromAndroid_id = UUID.nameUUIDFromBytes(rawUUID)

            uuid = uuidFromAndroid_id.toString()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }


        return uuid
    }// End Func getUUID


    /**
     * Returns the manifest versionName, or the empty string when the package lookup throws.
     */
    fun getAppVersion(context: Context): String? {
        var appVersion: String? = ""
        try {
            val packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0)
            appVersion = packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return appVersion
    }


    inner class CallSendingToken : AsyncTask<String, Void, String?> {

        private val TAG = javaClass.simpleName

        // Var
        var bRunning: Boolean = true

        var strIMEI: String = ""
        var strToken: String = ""
        /**
         * Carries the response body from doInBackground to onPostExecute, with a newline appended
         * after each line.
         */
        var strBuilder: StringBuilder? = StringBuilder()
        var inputStream: InputStream? = null

        constructor(imei: String, token: String) {
            this.strIMEI = imei
            this.strToken = token
        }

        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg p0: String?): String? {

            try {
                // The do-while(false) runs exactly once; it exists so that break can skip the
                // request when the task is stopped or cancelled.
                do {
                    if (!bRunning) break
                    if(isCancelled()) break

                    try {
                        val registerUrl = genRegisUrl(strIMEI, strToken)
                        val url: URL = URL(registerUrl)
                        val urlConnection = url.openConnection() as HttpURLConnection


                        urlConnection.apply {
                            requestMethod = "GET"
                            connectTimeout = 15000
                            setRequestProperty("Content-Type", "application/json")
                            doOutput = false
                        }

                        urlConnection.connect()
                        // getInputStream throws on HTTP error statuses and inputStream stays null,
                        // so the read block below then fails and the body stays empty.
                        inputStream = urlConnection.getInputStream()

                    } catch (e: Exception) {
                        bRunning = false
                    }

                    try {
                        val bufferedReader : BufferedReader = BufferedReader(InputStreamReader(inputStream, "UTF-8"))

                        // The first line is read before the loop, and the loop then copies the
                        // rest; for example, a one-line body {"Status":"True"} becomes that text
                        // plus one newline.
                        strBuilder!!.append(bufferedReader.readLine() + "\n")

                        var readStr : String? = null
                        while (true) {
                            readStr = bufferedReader.readLine()
                            if(readStr == null) { break }
                            else { strBuilder!!.append(readStr + "\n") }
                        }

                        inputStream!!.close()
                        bRunning = false

                    } catch (e: Exception) {
                        bRunning = false
                    }


                }while (false)

            } catch (e: Exception) {
                e.printStackTrace()
                bRunning = false
            }

            return null
        }

        override fun onCancelled() {
            bRunning = false
        }

        override fun onPostExecute(result: String?) {
            try {
                do {
                    // strBuilder is created non-null and never reassigned, so parsing always runs;
                    // an empty or non-JSON body makes JSONObject throw, and the catch below logs
                    // it.
                    if (strBuilder == null) break

                    val jsonObj = JSONObject(strBuilder.toString())
                    val status = jsonObj.getString("Status")

                    // Only the exact string "True" counts as success; any other status falls
                    // through, and both paths end without further action.
                    if(status == "True"){

                        break // success

                    }

                } while (false)

            } catch (e: Exception) {
                e.printStackTrace()
            }


        } //



    }//End innerClass CallSendingToken

    fun isOnline(): Boolean {
        val cm = (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        val networkInfo = cm.activeNetworkInfo
        // if no network is available networkInfo will be null, otherwise check if we are connected
        if (networkInfo != null && networkInfo.isConnectedOrConnecting) {
            return true
        }
        return false
    }


    /**
     * Puts the device id and token into the machineIMEI and regId query parameters exactly as
     * given, followed by a fixed checked parameter.
     */
    fun genRegisUrl(strIMEI: String, strToken : String): String {

        val sb: StringBuilder = StringBuilder()
        sb.append("https://api.example/mobileweb/appsmartdirect/stock/serverweb/services/pushUiService.php?ui=register&machineIMEI=")
        sb.append( strIMEI )
        sb.append("&regId=")
        sb.append(strToken)
        sb.append("&checked=TEtWL01iU3ovQmtWdEZYd3R4OW1TZz09")

        return sb.toString()
    }

}// End Class RegistrationIntentService
