/*
 * Gson reads an ad's unit and size strings here, and either may be null.
 */
package selsano.view.data.model.response.common.ads

import com.google.gson.annotations.SerializedName

data class AdDataDto(
    @SerializedName("adUnit")
    val adUnit: String?,
    @SerializedName("adSize")
    val adSize: String?
)
