/*
 * Keeps promoted results apart from ordinary ones, and both lists are non-null.
 */
package selsano.view.data.model.internal.search

data class SearchResults(
    val promotedResults: List<SearchResult>,
    val results: List<SearchResult>
)
