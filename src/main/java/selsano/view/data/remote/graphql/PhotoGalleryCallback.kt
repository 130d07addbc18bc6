/*
 * Hands the photo gallery query's result to two lambdas: exceptions from the request go to the
 * failure listener, and the response's data goes to the response listener.
 */
package selsano.view.data.remote.graphql

import com.apollographql.apollo.ApolloCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException

import unnamed.GetPhotoGalleryQuery

class PhotoGalleryCallback(
    private val onFailure: (ApolloException) -> Unit,
    private val onResponse: (GetPhotoGalleryQuery.Data?) -> Unit
) : ApolloCall.Callback<GetPhotoGalleryQuery.Data>() {
    /** Invoked if an exception occurs during the execution of the network request. */
    override fun onFailure(e: ApolloException) {
        onFailure.invoke(e)
    }

    override fun onResponse(response: Response<GetPhotoGalleryQuery.Data>) {
        // Only the data is passed, and it may be null; GraphQL errors in the response are not
        // forwarded.
        onResponse.invoke(response.data)
    }
}
