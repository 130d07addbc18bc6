package selsano.view.data.model.response.user

import com.google.gson.annotations.SerializedName

/**
 * userName is the user's e-mail address.
 */
data class LoginResponseUserData(
    @SerializedName("userId") val userId: String?,
    @SerializedName("fullName") val fullName: String?,
    @SerializedName("userName") val userName: String?
)
