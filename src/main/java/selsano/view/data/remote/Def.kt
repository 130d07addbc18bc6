/*
 * Gathers the service base addresses and builds full links from media paths, image file ids and
 * site-relative paths. Every helper is a companion function that uses only the constants here and
 * keeps no state.
 */
package selsano.view.data.remote

import selsano.view.data.model.response.common.FileResponse

class Def {
    companion object {
        const val SELSANO_REST_BASE_URL = "https://www.tvchannel.example/"
        const val GRAPHQL_BASE_URL = "http://mobileapi.newsportal.example/api/channel/query"
        const val DUHNET_REST_BASE_URL = "http://s.videoportal.example"
        const val SUB_SERVICE_BASE_URL = "https://geoloc.subscription.example/"

        const val WEB_SITE_BASE_URL = "https://www.tvchannel.example"
        private const val CDN_DUHNET_BASE_URL = "http://cdn.videoportal.example"
        private const val CDN_BASE_URL = "http://i.tvchannel.example/i/channel"

        // Relative paths are resolved against the media CDN
        fun getMediaUrl(path: String?): String? {
            // A path containing "http" anywhere is returned as it is. For example, "/v/1.mp4"
            // becomes the video CDN base followed by "/v/1.mp4". Null is returned unchanged.
            if (path != null && !path.contains("http")) {
                return CDN_DUHNET_BASE_URL + path
            }
            return path
        }

        fun getImageUrl(id: String?, quality: Int = 75, width: Int = 0, height: Int = 0): String? {
            return if (id != null) {
                "$CDN_BASE_URL/$quality/" + width + "x" + height + "/" + id
            } else {
                null
            }
        }

        fun getImageUrl(file: FileResponse?): String? {
            // Only files whose content type contains "image/" get a link, built with the default
            // quality and size. A null content type counts as not an image.
            return if (file != null && file.contentType?.contains("image/") == true) {
                getImageUrl(file.id)
            } else {
                null
            }
        }

        fun getImagesFromFiles(files: List<FileResponse>?): List<String>? {
            // Non-image files map to null and are dropped, so the result can be shorter than the
            // input. A null list yields null.
            return files?.map { fileResponse ->
                getImageUrl(fileResponse)
            }?.filterNotNull()
        }

        fun getSharableUrl(url: String?): String {
            // Appends url straight to the site base and adds no separator.
            return WEB_SITE_BASE_URL + url
        }
    }
}
