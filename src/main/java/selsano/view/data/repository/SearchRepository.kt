/*
 * Runs search queries against the REST API and keeps a history of searched terms in shared
 * preferences. getSearch enqueues an asynchronous Retrofit call and records the query once an HTTP
 * success arrives. It then converts the promoted and regular items into one SearchResults value.
 * getRecentSearches reads that stored history back. Instances come only from newInstance, which
 * needs an Application for preferences access.
 */
package selsano.view.data.repository

import android.app.Application
import selsano.view.data.local.SharedPreferencesManager
import selsano.view.data.model.internal.search.SearchResult
import selsano.view.data.model.internal.search.SearchResults
import selsano.view.data.model.response.common.DataResponse
import selsano.view.data.model.response.search.SearchContentType
import selsano.view.data.model.response.search.SearchResponse
import selsano.view.data.remote.rest.SelsaNoRestApiManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SearchRepository private constructor(application: Application) : BaseRepository() {

    private val sharedPreferencesManager = SharedPreferencesManager.newInstance(application)

    fun getSearch(searchQuery: String, onError: (error: String?) -> Unit, onSuccess: (searchResults: SearchResults) -> Unit) {
        // Requests every content type at once: the enum's entries are turned into their string
        // forms and joined with commas, so two entries A and B would become "A,B".
        val allContentTypes = SearchContentType.values().joinToString(",")
        SelsaNoRestApiManager.restApiService.getSearch(searchQuery, allContentTypes).enqueue(object : Callback<DataResponse<SearchResponse>> {
            // Network and conversion failures land here, and the reported message may be null.
            override fun onFailure(call: Call<DataResponse<SearchResponse>>, t: Throwable) {
                onError(t.localizedMessage)
                t.printStackTrace()
            }

            override fun onResponse(call: Call<DataResponse<SearchResponse>>, response: Response<DataResponse<SearchResponse>>) {
                if (response.isSuccessful) {
                    val dataResponse = response.body()
                    // The query is saved as a recent search before the body is examined, so a
                    // successful response with a null body still records it.
                    sharedPreferencesManager.putRecentSearch(searchQuery)
                    val dataResponseData : SearchResponse? = dataResponse?.data
                    val promotedSearchResults : ArrayList<SearchResult> = arrayListOf<SearchResult>()
                    dataResponseData?.let {
                        // Items for which SearchResult.create returns null are skipped, so the
                        // list can be shorter than promotedItems while keeping its order; the
                        // regular items below follow the same rule.
                        it.promotedItems?.forEach { searchItemResponse ->
                            SearchResult.create(searchItemResponse)?.let { searchResult ->
                                promotedSearchResults.add(searchResult)
                            }
                        }
                    }
                    val searchResults : ArrayList<SearchResult> = arrayListOf<SearchResult>()
                    dataResponseData?.let {
                        it.items?.forEach { searchItemResponse ->
                            SearchResult.create(searchItemResponse)?.let { searchResult ->
                                searchResults.add(searchResult)
                            }
                        }
                    }
                    // With a null body or missing item lists, both lists stay empty and onSuccess
                    // still runs.
                    onSuccess(SearchResults(promotedSearchResults, searchResults))
                } else {
                    // Non-2xx responses report the HTTP status message rather than a body, and the
                    // query is not saved.
                    onError(response.message())
                }
            }
        })
    }

    fun getRecentSearches() : List<String> {
        return sharedPreferencesManager.getRecentSearches()
    }

    companion object {

        fun newInstance(application: Application): SearchRepository {
            return SearchRepository(application)
        }
    }
}
