/*
 * Routes the result of the news-with-container query to two lambdas, with the failure listener
 * taking exceptions and the response listener taking only the response data.
 */
package selsano.view.data.remote.graphql

import com.apollographql.apollo.ApolloCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException

import unnamed.GetNewsWithContainerQuery

class NewsWithContainerCallback(
    private val onFailure: (ApolloException) -> Unit,
    private val onResponse: (GetNewsWithContainerQuery.Data?) -> Unit
) : ApolloCall.Callback<GetNewsWithContainerQuery.Data>() {
    // Invoked if an exception occurs during the execution of the network request.
    override fun onFailure(e: ApolloException) {
        onFailure.invoke(e)
    }

    override fun onResponse(response: Response<GetNewsWithContainerQuery.Data>) {
        // The data may be null when the server returns no data, and the response's GraphQL errors
        // are not passed along with it.
        onResponse.invoke(response.data)
    }
}
