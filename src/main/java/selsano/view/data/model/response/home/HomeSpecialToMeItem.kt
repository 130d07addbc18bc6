/*
 * Holds one home-screen entry decoded by Gson, plus the title, id, path and url of the container
 * it sits in; only files and mediaFiles are declared nullable.
 */
package selsano.view.data.model.response.home

import com.google.gson.annotations.SerializedName
import selsano.view.data.model.response.common.FileResponse
import selsano.view.data.model.response.common.MediaFileResponse

/**
 * The JSON key serieTitle fills containerContentTitle and containerSelfPath fills
 * containerContentPath, so the annotations, not the property names, must match the server's keys.
 */
data class HomeSpecialToMeItem(
    @SerializedName("id")
    val id: String,
    @SerializedName("url")
    val url: String,
    @SerializedName("title")
    val title: String,
    @SerializedName("contentType")
    val contentType: String,
    @SerializedName("description")
    val description: String,
    @SerializedName("files")
    val files: List<FileResponse>?,
    @SerializedName("viewCount")
    val viewCount: Int,
    @SerializedName("duration")
    val duration: Int,
    @SerializedName("coverImageUrl")
    val coverImageUrl: String,
    @SerializedName("serieTitle")
    val containerContentTitle: String,
    @SerializedName("containerId")
    val containerContentId: String,
    @SerializedName("containerSelfPath")
    val containerContentPath: String,
    @SerializedName("containerUrl")
    val containerContentUrl: String,
    @SerializedName("mediaFiles")
    val mediaFiles: List<MediaFileResponse>?
)
