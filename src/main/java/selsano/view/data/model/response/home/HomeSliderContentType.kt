/*
 * Lists the slider item kinds; renaming a constant stops its JSON value from matching.
 */
package selsano.view.data.model.response.home

/**
 * Gson maps the JSON contentType by constant name.
 */
enum class HomeSliderContentType {
    Page, Content, TVShow, SerieContainer, Episode, Movie, Clip, PlayList, Article, PhotoGallery, Form
}
