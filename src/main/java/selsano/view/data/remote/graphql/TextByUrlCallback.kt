/*
 * Forwards the result of the text-by-URL query to two lambdas, so the caller handles a failed
 * request and a received response separately without subclassing the Apollo callback.
 */
package selsano.view.data.remote.graphql

import com.apollographql.apollo.ApolloCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException

import unnamed.GetTextByUrlQuery

class TextByUrlCallback(
    private val onFailure: (ApolloException) -> Unit,
    private val onResponse: (GetTextByUrlQuery.Data?) -> Unit
) : ApolloCall.Callback<GetTextByUrlQuery.Data>() {
    /** Invoked if an exception occurs during the execution of the network request. */
    override fun onFailure(e: ApolloException) {
        onFailure.invoke(e)
    }

    override fun onResponse(response: Response<GetTextByUrlQuery.Data>) {
        // The listener gets the nullable data alone, so it cannot tell a response with errors
        // apart from one without data.
        onResponse.invoke(response.data)
    }
}
