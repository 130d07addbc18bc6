/*
 * Turns an ad DTO into an ad unit id plus a list of AdSize values, and returns null if the unit,
 * the size string or every parsed size is missing.
 */
package selsano.view.data.model.internal.common

import com.google.android.gms.ads.AdSize
import selsano.view.data.model.response.common.ads.AdDataDto
import selsano.view.util.logError

data class AdData(
    val adUnit: String,
    val adSizes: List<AdSize>
) {
    companion object {
        fun create(adDataDto: AdDataDto?): AdData? {
            if (adDataDto == null)
                return null

            val adUnit = adDataDto.adUnit

            if (adUnit.isNullOrEmpty())
                return null

            val adSizeStr = adDataDto.adSize

            if (adSizeStr.isNullOrEmpty())
                return null


            val adSizeList = ArrayList<AdSize>()

            // Sizes come as "WIDTHxHEIGHT" entries separated by "|"
            adSizeStr.split("|").forEach {
                // Each entry is parsed on its own: for "320x50|bad", the first gives AdSize(320,
                // 50), and "bad" fails toInt, is logged and skipped.
                try {
                    val width = it.substringBefore("x").toInt()
                    val height = it.substringAfter("x").toInt()
                    adSizeList.add(AdSize(width, height))
                } catch (e: Exception) {
                    e.message.logError()
                }
            }

            // An AdData is never returned with an empty size list.
            if (adSizeList.isEmpty())
                return null

            return AdData(
                adUnit,
                adSizeList
            )
        }
    }
}
