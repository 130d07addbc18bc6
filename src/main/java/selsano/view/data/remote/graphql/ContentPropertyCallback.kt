/*
 * Sends the content property query's outcome to caller-supplied lambdas: the exception on a
 * failure, and only the response data on success.
 */
package selsano.view.data.remote.graphql

import com.apollographql.apollo.ApolloCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException

import unnamed.ContentPropertyQuery

/**
 * The constructor takes the response listener first and the failure listener second, the reverse
 * of the sibling callbacks, so positional arguments must follow this order.
 */
class ContentPropertyCallback(
    private val onResponse: (ContentPropertyQuery.Data?) -> Unit,
    private val onFailure: (ApolloException)->Unit
) : ApolloCall.Callback<ContentPropertyQuery.Data>() {
    override fun onResponse(response: Response<ContentPropertyQuery.Data>) {
        // Only the nullable data is handed over, and any GraphQL errors in the response are
        // dropped here.
        onResponse.invoke(response.data)
    }

    override fun onFailure(e: ApolloException) {
        onFailure.invoke(e)
    }
}
