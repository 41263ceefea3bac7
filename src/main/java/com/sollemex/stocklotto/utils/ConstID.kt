/*
 * Holds fixed publisher, app and slot identifier strings as compile-time constants for use across
 * the package.
 */
package com.sollemex.stocklotto.utils

object ConstID {

    const val SMAATO_PUB_ID = "YOUR_SMAATO_PUB_ID"

    const val APS_APP_ID = "YOUR_APS_APP_ID"
    const val APS_Interstitial = "YOUR_APS_INTERSTITIAL_SLOT_ID"
    const val APS_320_50 = "YOUR_APS_320_50_SLOT_ID"
}
