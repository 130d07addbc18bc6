/*
 * Profile edit body: each property is sent under the capitalised JSON key named in its
 * SerializedName annotation.
 */
package selsano.view.data.model.request.user

import com.google.gson.annotations.SerializedName

/**
 * Only email is required; the other fields may be null, and Gson's default settings leave null
 * fields out of the JSON.
 */
data class EditProfileRequest(
        @SerializedName("Name")
        val name: String?,
        @SerializedName("LastName")
        val lastName: String?,
        @SerializedName("Email")
        val email: String,
        @SerializedName("Password")
        val password: String?,
        @SerializedName("NewPassword")
        val newPassword: String?,
        @SerializedName("ConfirmPassword")
        val confirmPassword: String?
)
