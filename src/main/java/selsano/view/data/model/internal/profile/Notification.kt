/*
 * Mutable holder for one profile notification: its text, read flag, image and media files, and the
 * container it belongs to.
 */
package selsano.view.data.model.internal.profile

import selsano.view.data.model.response.common.MediaFileResponse

/**
 * readStatus is the only non-nullable property.
 */
data class Notification(
    var contentId: String?,
    var url: String?,
    var title: String?,
    var spot: String?,
    var message: String?,
    var readStatus: Boolean,
    var imageUrl: String?,
    var mediaFiles: List<MediaFileResponse>?,
    var contentType: String?,
    var containerId: String?,
    var containerSelfPath: String?,
    var containerUrl: String?,
)
