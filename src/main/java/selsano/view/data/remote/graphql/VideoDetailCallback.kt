/*
 * Sends the video detail query's outcome to two lambdas, so a caller can react to a request
 * failure or to the returned data without subclassing the callback.
 */
package selsano.view.data.remote.graphql

import com.apollographql.apollo.ApolloCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException

import unnamed.GetVideoDetailQuery

class VideoDetailCallback(
    private val onFailure: (ApolloException) -> Unit,
    private val onResponse: (GetVideoDetailQuery.Data?) -> Unit
) : ApolloCall.Callback<GetVideoDetailQuery.Data>() {
    /** Invoked if an exception occurs during the execution of the network request. */
    override fun onFailure(e: ApolloException) {
        onFailure.invoke(e)
    }

    override fun onResponse(response: Response<GetVideoDetailQuery.Data>) {
        // A null value reaches the listener when the response holds no data, and the response's
        // errors are dropped here.
        onResponse.invoke(response.data)
    }
}
