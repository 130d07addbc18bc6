/*
 * Carries one email address, sent under the JSON key "Email".
 */
package selsano.view.data.model.request.user

import com.google.gson.annotations.SerializedName

data class ForgotPasswordRequest(
        @SerializedName("Email")
        val email: String
)
