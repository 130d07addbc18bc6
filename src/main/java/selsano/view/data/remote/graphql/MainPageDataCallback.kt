/*
 * Wraps the home page query's Apollo callback in two lambdas, so a caller can handle the outcome
 * without subclassing; both methods pass their argument on unchanged.
 */
package selsano.view.data.remote.graphql

import com.apollographql.apollo.ApolloCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException

import unnamed.GetHomePageQuery

class MainPageDataCallback(
    private val onFailure: (ApolloException) -> Unit,
    private val onResponse: (Response<GetHomePageQuery.Data>) -> Unit
) : ApolloCall.Callback<GetHomePageQuery.Data>() {
    /** Invoked if an exception occurs during the execution of the network request. */
    override fun onFailure(e: ApolloException) {
        onFailure.invoke(e)
    }

    override fun onResponse(response: Response<GetHomePageQuery.Data>) {
        // The full Response goes through, errors included, so the listener decides how to treat
        // missing data.
        onResponse.invoke(response)
    }
}
