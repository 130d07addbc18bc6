/*
 * Maps a nullable ads response into a screen's ad placements: an interstitial unit id and three
 * slots built by AdData.create.
 */
package selsano.view.data.model.internal.common

import selsano.view.data.model.response.common.ads.ScreenAdsDto

data class ScreenAds(
    val interstitialAdUnit: String?,
    val masthead: AdData?,
    val mre: AdData?,
    val footer: AdData?
) {
    companion object {
        fun create(dto: ScreenAdsDto?): ScreenAds? {
            // A null response gives null, not an empty ScreenAds; a missing interstitial only
            // nulls interstitialAdUnit.
            return if (dto == null) {
                null
            } else {

                ScreenAds(
                    interstitialAdUnit = dto.interstitial?.adUnit,
                    masthead = AdData.create(dto.masthead),
                    mre = AdData.create(dto.mre),
                    footer = AdData.create(dto.footer),
                )
            }
        }
    }
}
