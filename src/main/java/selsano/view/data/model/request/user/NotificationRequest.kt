/*
 * Gson request body that sends the user name under the key UserName.
 */
package selsano.view.data.model.request.user

import com.google.gson.annotations.SerializedName

data class NotificationRequest(
    @SerializedName("UserName") val userName: String
)
