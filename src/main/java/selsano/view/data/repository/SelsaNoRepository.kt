/*
 * Fetches text blocks by URL path through the shared GraphQL service. getTextByUrl takes any path,
 * while each other method passes one fixed path to the same query. Every method delivers the text
 * to onSuccess. It calls onError(null) when the response carries no text, and onError with the
 * throwable's message when the query fails.
 */
package selsano.view.data.repository

import selsano.view.data.remote.graphql.GraphQLManager

class SelsaNoRepository private constructor() : BaseRepository() {

    fun getTextByUrl(url: String, onError: (error: String?) -> Unit, onSuccess: (text: String) -> Unit) {
        // A null data object, a missing text entry or a null Text value all end in onError(null),
        // so callers cannot tell these cases apart.
        GraphQLManager.graphQLService.getTextByUrl(url,
            { data ->
                data?.text()?.Text()?.let { onSuccess(it) } ?: run { onError(null) }
            },
            { throwable ->
                onError(throwable.localizedMessage)
            }
        )
    }

    fun getLegalStatementsText(onError: (error: String?) -> Unit, onSuccess: (legalStatementsText: String) -> Unit) {
        // Same query and callback handling as getTextByUrl, with the path fixed; the remaining
        // text getters below differ only in their path.
        GraphQLManager.graphQLService.getTextByUrl("/mobil-uyelik-sozlesmesi",
            { data ->
                data?.text()?.Text()?.let { onSuccess(it) } ?: run { onError(null) }
            },
            { throwable ->
                onError(throwable.localizedMessage)
            }
        )
    }

    fun getAdText(onError: (error: String?) -> Unit, onSuccess: (adText: String) -> Unit) {
        GraphQLManager.graphQLService.getTextByUrl("/reklam",
            { data ->
                data?.text()?.Text()?.let { onSuccess(it) } ?: run { onError(null) }
            },
            { throwable ->
                onError(throwable.localizedMessage)
            }
        )
    }

    fun getTagText(onError: (error: String?) -> Unit, onSuccess: (tagText: String) -> Unit) {
        GraphQLManager.graphQLService.getTextByUrl("/kunye",
            { data ->
                data?.text()?.Text()?.let { onSuccess(it) } ?: run { onError(null) }
            },
            { throwable ->
                onError(throwable.localizedMessage)
            }
        )
    }

    fun getAudienceRepresentativeText(onError: (error: String?) -> Unit, onSuccess: (contactText: String) -> Unit) {
        GraphQLManager.graphQLService.getTextByUrl("/izleyici-temsilcisi",
            { data ->
                data?.text()?.Text()?.let { onSuccess(it) } ?: run { onError(null) }
            },
            { throwable ->
                onError(throwable.localizedMessage)
            }
        )
    }

    fun getContactText(onError: (error: String?) -> Unit, onSuccess: (contactText: String) -> Unit) {
        GraphQLManager.graphQLService.getTextByUrl("/iletisim",
            { data ->
                data?.text()?.Text()?.let { onSuccess(it) } ?: run { onError(null) }
            },
            { throwable ->
                onError(throwable.localizedMessage)
            }
        )
    }

    companion object {

        /**
         * Each call builds a new instance, and since the class holds no state, separate instances
         * behave the same.
         */
        fun newInstance(): SelsaNoRepository {
            return SelsaNoRepository()
        }
    }
}
