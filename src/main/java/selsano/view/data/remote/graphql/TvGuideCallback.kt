/*
 * Connects the live broadcast query's Apollo callback to two lambdas: a request exception goes to
 * one, and the data from a received response goes to the other.
 */
package selsano.view.data.remote.graphql

import com.apollographql.apollo.ApolloCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException

import unnamed.GetLiveBroadcastQuery

class TvGuideCallback(
    private val onFailure: (ApolloException) -> Unit,
    private val onResponse: (GetLiveBroadcastQuery.Data?) -> Unit
) : ApolloCall.Callback<GetLiveBroadcastQuery.Data>() {
    /** Invoked if an exception occurs during the execution of the network request. */
    override fun onFailure(e: ApolloException) {
        onFailure.invoke(e)
    }

    override fun onResponse(response: Response<GetLiveBroadcastQuery.Data>) {
        // The data may be null and is passed as it is; any errors in the response stay here.
        onResponse.invoke(response.data)
    }
}
