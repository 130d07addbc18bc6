/*
 * Loads a news item through the shared GraphQL service and converts the raw query data into the
 * internal News model. It can also load the content of a container with it and convert that into
 * Content. Results come back only through the caller's callbacks: onSuccess with the converted
 * models, or onError with a throwable's message, or with null when the query returned no usable
 * data.
 */
package selsano.view.data.repository

import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.news.News
import selsano.view.data.remote.graphql.GraphQLManager

class NewsRepository private constructor() : BaseRepository() {

    fun getNewsData(
        newsUrl: String, containerUrl: String?,
        onError: (error: String?) -> Unit, onSuccess: (news: News, containerContent: Content?) -> Unit
    ) {
        // A null or empty containerUrl selects the single-item query, and onSuccess then always
        // receives null for the container content.
        if (containerUrl == null || containerUrl.isEmpty()) {
            GraphQLManager.graphQLService.getNewsData(newsUrl,
                { data ->
                    data?.news()?.let { onSuccess(News.create(it), null) } ?: run { onError(null) }
                },
                { throwable ->
                    onError(throwable.localizedMessage)
                }
            )
        } else {
            // Both parts are required here: if either the news or the container content is
            // missing, onError(null) runs and no partial result is delivered.
            GraphQLManager.graphQLService.getNewsWithContainer(newsUrl, containerUrl,
                { data ->
                    data?.news()?.let { news ->
                        data.containerContent()?.let { content ->
                            onSuccess(News.create(news), Content.create(content))
                        } ?: run { onError(null) }
                    } ?: run { onError(null) }
                },
                { throwable ->
                    onError(throwable.localizedMessage)
                }
            )
        }
    }

    companion object {

        /**
         * Each call returns a new repository, and the private constructor makes this the only way
         * to create one.
         */
        fun newInstance(): NewsRepository {
            return NewsRepository()
        }
    }
}
