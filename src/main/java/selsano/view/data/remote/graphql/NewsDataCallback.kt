/*
 * Passes the outcome of the news data query to two lambdas: a network exception goes to one, and
 * the response's data, which may be null, goes to the other.
 */
package selsano.view.data.remote.graphql

import com.apollographql.apollo.ApolloCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException

import unnamed.GetNewsDataQuery

class NewsDataCallback(
    private val onFailure: (ApolloException) -> Unit,
    private val onResponse: (GetNewsDataQuery.Data?) -> Unit
) : ApolloCall.Callback<GetNewsDataQuery.Data>() {
    /** Invoked if an exception occurs during the execution of the network request. */
    override fun onFailure(e: ApolloException) {
        onFailure.invoke(e)
    }

    override fun onResponse(response: Response<GetNewsDataQuery.Data>) {
        // Errors carried in the response are not forwarded, so a response that has errors and no
        // data reaches the listener as null.
        onResponse.invoke(response.data)
    }
}
