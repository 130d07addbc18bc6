/*
 * Names the content kinds of search results; renaming a constant changes the text that is sent and
 * matched.
 */
package selsano.view.data.model.response.search

/**
 * The searched content types; all of them, joined by commas, go into each search request.
 */
enum class SearchContentType {
    Movie, Episode, Clip, Fragment, TVShow, SerieContainer, TVShowContainer, MovieContainer
}
