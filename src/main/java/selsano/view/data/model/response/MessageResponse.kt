/*
 * Gson model of a reply that carries only a nullable message text.
 */
package selsano.view.data.model.response

import com.google.gson.annotations.SerializedName

data class MessageResponse(
    @SerializedName("message") val message: String?
)
