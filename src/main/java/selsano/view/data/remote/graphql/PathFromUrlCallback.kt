/*
 * Builds a content item's path from the self path query by joining the last ancestor's path with
 * the item's name, and reports it through the success lambda, or through the failure lambda when a
 * part is missing.
 */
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
        // An empty ancestor list gives null and so a failure; for example, parent path "/news/"
        // and name "sport" give "/news/sport/", which means onFailure can also run after a request
        // that succeeded.
        val parentPath = content?.Ancestors()?.lastOrNull()?.SelfPath()
        val name = content?.IxName()
        // Path of the closest ancestor followed by the content's own name; without either there
        // is no path.
        if (parentPath == null || name == null) onFailure.invoke(ApolloException("No path for this url"))
        else onResponse.invoke("$parentPath$name/")
    }
}
