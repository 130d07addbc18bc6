/*
 * Registration body of email, password and confirmation, all non-null and sent under capitalised
 * JSON keys.
 */
package selsano.view.data.model.request.user

import com.google.gson.annotations.SerializedName

data class RegisterRequest(
        @SerializedName("Email")
        val email: String,
        @SerializedName("Password")
        val password: String,
        @SerializedName("ConfirmPassword")
        val confirmPassword: String
)
