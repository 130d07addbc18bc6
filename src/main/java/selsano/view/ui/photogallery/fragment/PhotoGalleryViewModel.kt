/*
 * Fetches a photo gallery by URL through the GraphQL service and exposes it as LiveData, or sends
 * a one-shot error event. Values are sent with postValue, so the callbacks may run on any thread.
 */
package selsano.view.ui.photogallery.fragment

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import selsano.view.data.model.internal.photogallery.PhotoGallery
import selsano.view.data.remote.graphql.GraphQLManager
import selsano.view.data.repository.PhotoGalleryRepository
import selsano.view.util.SingleLiveEvent

class PhotoGalleryViewModel : ViewModel() {
    private val photoGalleryRepository = PhotoGalleryRepository.newInstance()

    private val mutablePhotoGallery = MutableLiveData<PhotoGallery>()
    val photoGallery: LiveData<PhotoGallery> = mutablePhotoGallery

    val errorMessage = SingleLiveEvent<String>()

    fun getPhotoGallery(photoGalleryUrl: String) {
        GraphQLManager.graphQLService.getPhotoGallery(
            photoGalleryUrl,
            onSuccess = { it?.photoGallery()?.let { gallery ->
                mutablePhotoGallery.postValue(PhotoGallery.create(gallery))
            } ?: run {
                // A successful response without a gallery sends a null message, so observers must
                // treat null as a generic error.
                errorMessage.postValue(null)
            } },
            onFailure = { errorMessage.postValue(it.localizedMessage) }
        )
    }
}
