package selsano.view.data.remote.graphql

import com.apollographql.apollo.ApolloCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException

import unnamed.GetSelfPathQuery

class PathFromUrlCallback(
    private val onFailure: (ApolloException) -> Unit,
    private val onResponse: (String) -> Unit
) : ApolloCall.Callback<GetSelfPathQuery.Data>() {
    override fun onFailure(e: ApolloException) {
        onFailure.invoke(e)
    }

    override fun onResponse(response: Response<GetSelfPathQuery.Data>) {
        val content = response.data?.SuperContent()
        // last() throws if Ancestors() is empty. A null SuperContent or null list skips the call.
        val ancestor = content?.Ancestors()?.last()
        // Path of the closest ancestor followed by the content's own name
        onResponse.invoke(ancestor?.SelfPath() + content?.IxName() + "/")
    }
}
