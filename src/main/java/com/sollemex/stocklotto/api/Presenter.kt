/*
 * Sends GET and POST requests with OkHttp off the main thread and reports each result to a single
 * listener on the main thread. GET replies are cached in ACache under their url, except push_stock
 * urls. When a GET fails or returns nothing, the last cached reply for that url is reported as a
 * success instead. POST replies are not cached and have no fallback. The listener is read only
 * when a reply arrives, so setOnCallBackListener should be called before loading, and the listener
 * set at that moment gets the result.
 */
package com.sollemex.stocklotto.api

import android.app.Activity
import android.widget.Toast

import com.sollemex.stocklotto.app.App
import com.sollemex.stocklotto.utils.ACache
import com.sollemex.stocklotto.utils.Consts

import java.io.IOException
import java.util.concurrent.Executors

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Holds the last url and body. Each request keeps its own url for its cache key and callback, so a
 * later call does not change work still running.
 */
class Presenter {
    private var onLoadDataListener: OnLoadDataListener? = null
    var url = ""
    private var postBody = ""
    interface OnLoadDataListener {
        fun onSucceed(url: String, strResponse: String)
        fun onFailed(error: String)
    }

    fun setOnCallBackListener(onLoadDataListener: OnLoadDataListener) {
        this.onLoadDataListener = onLoadDataListener
    }

    private fun loge(string: String) {
        Consts.loge(string)
    }

    /**
     * For GET the postBody is appended straight to the url, so it has to carry the query string
     * itself.
     */
    fun loadGetData(url: String, postBody: String, activity: Activity) {
        this.url = url
        this.postBody = postBody
        loge("url: $url$postBody")
        executeGetTask(activity)
    }

    fun loadPostData(url: String, postBody: String) {
        this.url = url
        this.postBody = postBody
        loge("url: $url$postBody")
        executePostTask()

    }

    private fun executeGetTask(activity: Activity) {
        val url = url
        val postBody = postBody
        // Each call gets a new single-thread executor; shutdown right after submitting lets the
        // queued task finish and then frees the thread.
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            val client = OkHttpClient()
            val request = Request.Builder().url(url + postBody).build()

            var getValue: String? = null
            var strError = ""
            try {
                val response = client.newCall(request).execute()
                // The body is read before the status is checked, and a non-2xx reply then drops it
                // so the cache fallback is used.
                getValue = response.body?.string()

                if (response.isSuccessful) {
                    strError = "Success - code: ${response.code}"
                } else {
                    strError = "Not Success - code: ${response.code}"
                    getValue = null
                }
            } catch (e: IOException) {
                e.printStackTrace()
                strError =  "Error - ${e.message}"
            }

            // The activity is only used to get back to the UI thread for the cache write and the
            // callback.
            activity.runOnUiThread {
                loge("get value = $getValue")

                // Gets here on an IOException, a non-2xx reply or an empty reply.
                if (getValue.isNullOrEmpty()) {

                    fallBackToCache(url, strError)

                } else {

                    // The cache key is the url without the appended body, so "a/b" with "?x=1" and
                    // with "?x=2" share a single entry.
                    if (!url.contains("services/push_stock")) { // ไม่บันทึก cache ของ push_stock
                        val aCache =
                            ACache.get(App.instance) // cache data
                        aCache.put(
                            url,
                            getValue
                        ) // ใช้ url เป็น Key ใน cache
                    }


                    onLoadDataListener?.onSucceed(url, getValue)
                }
            }
        }
        executor.shutdown()
    }

    // Falls back to the cached response for this url when the request gave nothing
    private fun fallBackToCache(url: String, strError: String) {
        val aCache = ACache.get(App.instance)
        // The cache is looked up under the same url key that the success path above writes.
        val strLast = aCache.getAsString(url)
        loge("ACache: $strLast")
        // With nothing cached, the error goes to the listener, or to a short toast when no
        // listener is set.
        if (strLast.isNullOrEmpty()) {
            if (onLoadDataListener != null) {
                onLoadDataListener!!.onFailed(strError)
            } else {
                Toast.makeText(App.instance, strError, Toast.LENGTH_SHORT).show()
            }
        } else {
            // A cached reply is reported through onSucceed, so the listener cannot tell it apart
            // from a fresh one.
            onLoadDataListener?.onSucceed(url, strLast)
        }
    }

    private fun executePostTask() {
        val url = url
        val postBody = postBody
        // The request runs on the IO dispatcher and switches to Main only to call the listener.
        CoroutineScope(Dispatchers.IO).launch {
            var strError = ""
            val client = OkHttpClient()
            val mediaType = "application/json; charset=utf-8".toMediaTypeOrNull()

            val request = Request.Builder()
                .url(url)
                .post(postBody.toRequestBody(mediaType))
                .build()

            try {
                val response = client.newCall(request).execute()
                val value = response.body?.string()

                withContext(Dispatchers.Main) {
                    // A successful status with a null body still counts as a failure.
                    if (response.isSuccessful && value != null) {
                        loge(value)
                        onLoadDataListener?.onSucceed(url, value)
                    } else {
                        strError = "Not Success - code: ${response.code}"
                        onLoadDataListener?.onFailed(strError)
                    }
                }
            } catch (e: IOException) {
                // A network error reports its message, or "Unknown error" when the exception has
                // none.
                strError = e.message ?: "Unknown error"
                e.printStackTrace()
                withContext(Dispatchers.Main) {
                    onLoadDataListener?.onFailed(strError)
                }
            }


        }
    }

}
