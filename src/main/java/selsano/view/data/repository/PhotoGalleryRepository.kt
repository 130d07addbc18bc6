/*
 * Fetches a photo gallery by URL through the shared GraphQL service and converts it into the
 * internal PhotoGallery model. It calls onError(null) when the query yields no gallery and onError
 * with the throwable's message when the query fails.
 */
package selsano.view.data.repository

import selsano.view.data.model.internal.photogallery.PhotoGallery
import selsano.view.data.remote.graphql.GraphQLManager

class PhotoGalleryRepository private constructor() : BaseRepository() {

    fun getPhotoGallery(photoGalleryUrl: String, onError: (error: String?) -> Unit, onSuccess: (photoGallery: PhotoGallery) -> Unit) {
        GraphQLManager.graphQLService.getPhotoGallery(photoGalleryUrl,
            { data ->
                data?.photoGallery()?.let { onSuccess(PhotoGallery.create(it)) } ?: run { onError(null) }
            },
            { throwable ->
                onError(throwable.localizedMessage)
            }
        )
    }

    companion object {

        fun newInstance(): PhotoGalleryRepository {
            return PhotoGalleryRepository()
        }
    }
}
