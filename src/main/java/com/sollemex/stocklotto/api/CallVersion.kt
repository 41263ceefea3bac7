/*
 * Checks whether the installed app is older than the version published in a remote JSON file and
 * tells a listener whether the app may carry on. execute fetches the file through a shared
 * Retrofit service in checkVersion, then hands a valid response to handleVersionCheck, which
 * compares the first data row's version with the installed versionName. Call setCallListener
 * before execute, or every result is dropped. An outdated version marked as mandatory sends
 * onFailed and then shows a dialog that cannot be cancelled; its only button opens the store page
 * and finishes the activity.
 */
package com.sollemex.stocklotto.api

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.ContextThemeWrapper
import com.google.gson.Gson
import com.sollemex.stocklotto.R
import com.sollemex.stocklotto.utils.MyLog
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET

/**
 * The constructor's activity fills both activity and mContext in init: mContext is used for
 * package lookups and starting intents, and activity is used to theme the dialog and to finish.
 */
class CallVersion(activity: Activity) {

    /**
     * Stays null until setCallListener runs; every callback goes through ?. so with no listener
     * the results are silently dropped.
     */
    private var mCallVersionListener: CallVersionListener? = null
    var activity: Activity
    var mContext: Context

    fun setCallListener(callListener: CallVersionListener?) {
        mCallVersionListener = callListener
    }

    // ✅ ใช้ Retrofit ดึง API แบบ Async
    interface ApiService {
        /**
         * The leading slash makes Retrofit resolve this path from the root of the host in
         * BASE_URL.
         */
        @GET("/mobileweb/appsmartdirect/stock/serverweb/services/datajson/status_and_version_Android.json")
        suspend fun checkVersion(): Response<ApiResponse> // ✅ ใช้ suspend
    }

    object RetrofitInstance {
        private const val BASE_URL = "https://appvendor.example"

        /**
         * Built once on first access and shared by every CallVersion instance, because it lives in
         * an object.
         */
        val retrofit: Retrofit by lazy {
            Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        }

        val apiService: ApiService by lazy {
            retrofit.create(ApiService::class.java)
        }
    }

    // ✅ ฟังก์ชันดึง API แบบ Async
    // A failed fetch returns null and calls no listener: execute reports it once.
    suspend fun checkVersion(): ApiResponse? {
        return try {
            val response = RetrofitInstance.apiService.checkVersion()

            // ✅ Log ดูค่าทั้งหมดที่ API ส่งกลับมา
            MyLog.d("API Response Code: ${response.code()}")
            MyLog.d("API Raw Response: ${response.raw()}")

            // A success code with an empty body still makes body() return null, which execute
            // treats like a failed fetch.
            if (response.isSuccessful) {
                val body = response.body()
                MyLog.d("API Response Body: ${Gson().toJson(body)}")
                body
            } else {
                // string() reads the error body stream, so that body can be read only once.
                MyLog.d("API Response Error: ${response.errorBody()?.string()}")
                null
            }
        } catch (e: Exception) {
            MyLog.e("API Call Failed: ${e.localizedMessage}")
            e.printStackTrace()
            null
        }
    }

    // ✅ ฟังก์ชันหลักของการเช็คเวอร์ชัน
    suspend fun execute() {
        try {
            val response = checkVersion()

            // Status must equal "True" exactly. A missing response, "true" or any other value ends
            // the check with onSuccess, not onFailed.
            if (response == null || response.Status != "True") {
                mCallVersionListener?.onSuccess()
                return
            }

            handleVersionCheck(response)

        } catch (e: Exception) {
            e.printStackTrace()
            mCallVersionListener?.onFailed()
        }
    }

    // ✅ ตรวจสอบเวอร์ชัน
    private suspend fun handleVersionCheck(response: ApiResponse) {
        try {
            val packageInfo = mContext.packageManager.getPackageInfo(mContext.packageName, 0)
            val currentVersionName = packageInfo.versionName // ดึงเวอร์ชันปัจจุบัน

            MyLog.d("Current App Version Name: $currentVersionName")

            // Only the first row is used; an empty list ends with onSuccess in the else branch.
            val datarow = response.Datarow.firstOrNull()

            if (datarow != null) {
                MyLog.d("Received Version Data: ${Gson().toJson(datarow)}")

                val apiVersion = datarow.current_version.trim()
                // toBoolean returns true only for "true" in any letter case; any other value makes
                // an outdated version optional.
                val priority = datarow.priority.toBoolean()
                val link = datarow.link.trim()
                val updateMessage = datarow.message_alert_update_version.trim()

                MyLog.d("API Version: $apiVersion, Priority: $priority, Link: $link")

                // A null versionName throws here, and the catch at the end reports onSuccess. For
                // example, installed "1.2" against "1.10" compares negative, so the app counts as
                // outdated.
                val isUpToDate = compareVersionNames(currentVersionName!!, apiVersion) >= 0

                if (isUpToDate) {
                    MyLog.d("Version is up-to-date")
                    mCallVersionListener?.onSuccess()
                } else {
                    if (priority) {
                        MyLog.d("Version is outdated, showing alert")
                        // onFailed fires before the dialog is built, so the listener learns of the
                        // block while the dialog is still pending.
                        mCallVersionListener?.onFailed()
                        alertDialogActive(updateMessage, link)
                    } else {
                        MyLog.d("Version is outdated, but not mandatory")
                        mCallVersionListener?.onSuccess()
                    }
                }
            } else {
                MyLog.d("No version data found in response")
                mCallVersionListener?.onSuccess()
            }
        } catch (e: Exception) {
            MyLog.e("Version Check Failed: ${e.localizedMessage}")
            e.printStackTrace()
            mCallVersionListener?.onSuccess()
        }
    }

    // ✅ ฟังก์ชันเปรียบเทียบเวอร์ชัน
    fun compareVersionNames(version1: String, version2: String): Int {
        // A segment that is not a plain integer, such as "2b", counts as 0.
        val v1 = version1.split(".").map { it.toIntOrNull() ?: 0 } // ป้องกันค่าผิดพลาด
        val v2 = version2.split(".").map { it.toIntOrNull() ?: 0 }

        // A missing trailing segment counts as 0, so "1.2" equals "1.2.0". "1.2" against "1.10"
        // stops at index 1 with 2 < 10 and returns a negative value.
        val length = maxOf(v1.size, v2.size)
        for (i in 0 until length) {
            val num1 = v1.getOrElse(i) { 0 }
            val num2 = v2.getOrElse(i) { 0 }
            if (num1 != num2) {
                return num1.compareTo(num2)
            }
        }
        return 0
    }

    // ✅ ฟังก์ชัน Alert อัปเดต
    private fun alertDialogActive(msg: String, link: String) {
        try {
            val builder = AlertDialog.Builder(ContextThemeWrapper(activity, R.style.AppTheme))
            builder.setMessage(msg)

            builder.setPositiveButton("ok") { _, _ ->
                try {
                    // When the Play Store package is present, the intent names its URL handler
                    // activity directly. Otherwise the web store page opens in whatever app
                    // handles https.
                    if (appInstalledOrNot(mContext, "com.android.vending")) {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data =
                            Uri.parse("market://details?id=com.sollemex.stocklotto")
                        intent.setClassName(
                            "com.android.vending",
                            "com.google.android.finsky.activities.LaunchUrlHandlerActivity"
                        )
                        mContext.startActivity(intent)
                    } else {
                        mContext.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.sollemex.stocklotto")
                            )
                        )
                    }
                } catch (exception: ActivityNotFoundException) {
                    // If no activity handles the store intent, the link supplied by the server is
                    // tried instead, and any failure there is discarded.
                    runCatching { mContext.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link))) }
                    exception.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Runs after every branch, so pressing ok always closes the activity.
                activity.finish()
            }

            // With cancelling turned off, back presses and outside taps do not dismiss the dialog,
            // so ok is the only way out.
            builder.setCancelable(false)
            builder.create()
            builder.show().show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun appInstalledOrNot(mContext: Context, s: String): Boolean {
        return try {
            // Only NameNotFoundException maps to false; any other exception reaches the general
            // catch in the click handler.
            mContext.packageManager.getPackageInfo(s, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    // ✅ Callback listener
    interface CallVersionListener {
        /**
         * onSuccess means the app may continue, and it is also sent after failed fetches and
         * errors. onFailed is sent for a mandatory update and from the catch in execute.
         */
        fun onSuccess()
        fun onFailed()
    }

    // ✅ Data class สำหรับ API Response
    data class ApiResponse(
        val Status: String,
        val StatusServer: List<StatusServer>,
        val Datarow: List<Datarow>
    )

    data class StatusServer(
        val status_id: Int,
        val message: String,
        val active: Boolean,
        val creationdate: String,
        val modificationdate: String
    )

    /**
     * Gson fills these fields by matching their names to the JSON keys. priority arrives as a
     * string and is parsed in handleVersionCheck.
     */
    data class Datarow(
        val id: Int,
        val message_alert_update_version: String,
        val current_version: String,
        val priority: String,
        val link: String,
        val creationdate: String,
        val modificationdate: String,
        val platform: String,
        val banner_status: String,
        val popup_status: String,
        val push_active: Boolean,
        val popup_size: String,
        val modify_by: String,
        val isontracking: Boolean,
        val version_install_app: String
    )

    // ✅ Constructor
    init {
        this.mContext = activity
        this.activity = activity
    }
}
