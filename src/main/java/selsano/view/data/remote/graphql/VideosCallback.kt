/*
 * Routes the content videos query's result to two lambdas: exceptions raised by the request go to
 * the failure listener, and the response data goes to the other.
 */
package selsano.view.data.remote.graphql

import com.apollographql.apollo.ApolloCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException

import unnamed.GetContentVideosQuery

class VideosCallback(
    private val onFailure: (ApolloException) -> Unit,
    private val onResponse: (GetContentVideosQuery.Data?) -> Unit
) : ApolloCall.Callback<GetContentVideosQuery.Data>() {
    /** Invoked if an exception occurs during the execution of the network request. */
    override fun onFailure(e: ApolloException) {
        onFailure.invoke(e)
    }

    override fun onResponse(response: Response<GetContentVideosQuery.Data>) {
        // The data is passed even when it is null, and any GraphQL errors in the response are not
        // forwarded.
        onResponse.invoke(response.data)
    }
}
