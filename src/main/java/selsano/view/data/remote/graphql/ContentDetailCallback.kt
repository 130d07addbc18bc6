/*
 * Turns the Apollo callback for the series detail query into two listener functions, so a caller
 * can pass lambdas instead of subclassing; each method just forwards its argument.
 */
package selsano.view.data.remote.graphql

import com.apollographql.apollo.ApolloCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException

import unnamed.SeriesDetailQuery

class ContentDetailCallback(
    private val onFailure: (ApolloException) -> Unit,
    private val onResponse: (Response<SeriesDetailQuery.Data>) -> Unit
) : ApolloCall.Callback<SeriesDetailQuery.Data>() {
    /** Invoked if an exception occurs during the execution of the network request. */
    override fun onFailure(e: ApolloException) {
        onFailure.invoke(e)
    }

    override fun onResponse(response: Response<SeriesDetailQuery.Data>) {
        // The whole Response is passed on, so the listener sees GraphQL errors as well as the
        // possibly null data.
        onResponse.invoke(response)
    }
}
