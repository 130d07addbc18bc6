/*
 * Names a user, content id, part number and duration, all required and sent under capitalised JSON
 * keys from SerializedName.
 */
package selsano.view.data.model.request.user

import com.google.gson.annotations.SerializedName

data class UserRemainingRemoveRequest(
        @SerializedName("UserName")
        val userName: String,
        @SerializedName("ContentId")
        val contentId: String,
        @SerializedName("PartNumber")
        val partNumber: Int,
        @SerializedName("Duration")
        val duration: Int
)
