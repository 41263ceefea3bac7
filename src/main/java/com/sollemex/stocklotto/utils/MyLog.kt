/*
 * Offers level-named log calls taking a message, a tag and, for w, e and wtf, a throwable.
 */
package com.sollemex.stocklotto.utils

// Logging facade; all messages are currently discarded.
object MyLog {
    private const val TAG = "MyAppLog"

    /**
     * Its default tag is empty, unlike the other methods, which default to TAG.
     */
    fun d(message: String, tag: String = "") {
    }

    fun w(message: String, throwable: Throwable? = null, tag: String = TAG) {
    }

    fun i(message: String, tag: String = TAG) {
    }

    fun e(message: String, throwable: Throwable? = null, tag: String = TAG) {
    }

    fun v(message: String, tag: String = TAG) {
    }

    fun wtf(message: String, throwable: Throwable? = null, tag: String = TAG) {
    }
}
