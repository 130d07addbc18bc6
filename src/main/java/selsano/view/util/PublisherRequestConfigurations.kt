/*
 * Three constant string keys live in a companion object, so callers read them through the class
 * name without creating an instance.
 */
package selsano.view.util

class PublisherRequestConfigurations {

    companion object {
        val KEY_CATEGORY_NAME: String = "selsano_kategori"
        val KEY_KEYWORD: String = "keywords"
        val KEY_TEST: String = ",test"
    }
}
