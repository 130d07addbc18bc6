/*
 * Adapts the Apollo callback for the video query to two caller lambdas, forwarding a failure's
 * exception or a response's data unchanged.
 */
package selsano.view.data.remote.graphql

import com.apollographql.apollo.ApolloCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException

import unnamed.GetVideoQuery

class VideoCallback(
    private val onFailure: (ApolloException) -> Unit,
    private val onResponse: (GetVideoQuery.Data?) -> Unit
) : ApolloCall.Callback<GetVideoQuery.Data>() {
    /** Invoked if an exception occurs during the execution of the network request. */
    override fun onFailure(e: ApolloException) {
        onFailure.invoke(e)
    }

    override fun onResponse(response: Response<GetVideoQuery.Data>) {
        // Only the data, possibly null, reaches the listener; the response's error list is not
        // passed on.
        onResponse.invoke(response.data)
    }
}
