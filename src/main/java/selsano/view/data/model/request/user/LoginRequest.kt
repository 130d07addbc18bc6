/*
 * Login body in which the email property is sent under the key "UserName".
 */
package selsano.view.data.model.request.user

import com.google.gson.annotations.SerializedName

data class LoginRequest(
        @SerializedName("UserName")
        val email: String,
        @SerializedName("Password")
        val password: String
)
