package selsano.view.data.model.request.user

import com.google.gson.annotations.SerializedName

/**
 * Body of the follow, unfollow, save and unsave calls; the e-mail is sent as "UserName".
 */
data class UserWithContentIdRequest(
    @SerializedName("UserName") val email: String,
    @SerializedName("ContentId") val contentId: String
)
