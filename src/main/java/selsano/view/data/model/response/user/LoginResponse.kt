/*
 * Gson model of a reply whose user fields sit under userData.
 */
package selsano.view.data.model.response.user

import com.google.gson.annotations.SerializedName

data class LoginResponse(
    @SerializedName("userData") val userData: LoginResponseUserData?
)
