/*
 * Connects the search screen to SearchRepository. Results and errors arrive through repository
 * callbacks and are posted to LiveData, and the recent-search list is read again after each
 * successful search.
 */
package selsano.view.ui.search.fragment

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import selsano.view.data.model.internal.search.SearchResults
import selsano.view.data.repository.SearchRepository
import selsano.view.util.SingleLiveEvent

/**
 * Holds the last search (results paired with their query), its error, and the recent searches
 * (at most 5, newest first, as SharedPreferencesManager keeps them).
 */
class SearchViewModel(application: Application) : AndroidViewModel(application) {
    private val searchRepository = SearchRepository.newInstance(application)

    /**
     * Pairing the results with their query lets the observer know which query produced them.
     */
    private val mutableSearchResultsWithQuery = MutableLiveData<Pair<SearchResults, String>>()
    val searchResultsWithQuery: LiveData<Pair<SearchResults, String>>
        get() = mutableSearchResultsWithQuery

    private val mutableRecentSearches = MutableLiveData<List<String>>()
    val recentSearches: LiveData<List<String>>
        get() = mutableRecentSearches

    val errorMessage = SingleLiveEvent<String>()

    fun loadRecentSearches() {
        // postValue lets this run on any thread, but the repository is read on the calling thread.
        mutableRecentSearches.postValue(searchRepository.getRecentSearches())
    }

    fun search(query: String) {
        // The first lambda handles failure and the second handles success.
        searchRepository.getSearch(query, {
            errorMessage.postValue(it)
        }, { results ->
            // The repository has just stored the query, so the list is read again.
            loadRecentSearches()
            // For example, search("abc") posts the pair (results, "abc").
            mutableSearchResultsWithQuery.postValue(results to query)
        })
    }
}
