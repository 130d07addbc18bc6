/*
 * Runs the search screen: a query typed in the search view goes to the view model, and the answer
 * comes back through observed LiveData, so the screen shows a tabbed results pager, a no-results
 * message or an error. search() shows progress and disables input. The results observer and the
 * error observer each hide progress and enable input again. Clicking a result opens either a
 * content-detail screen or a video screen, depending on its content type. All observers are bound
 * to viewLifecycleOwner, so they stop when the view is destroyed.
 */
package selsano.view.ui.search.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import selsano.view.R
import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.common.Video
import selsano.view.data.model.internal.search.SearchResult
import selsano.view.data.model.internal.search.SearchResults
import selsano.view.data.model.response.search.SearchContentType
import selsano.view.ui.base.fragment.BaseFragment
import selsano.view.ui.search.adapter.SearchViewPagerAdapter
import kotlinx.android.synthetic.main.fragment_search.*

class SearchFragment : BaseFragment() {

    private val viewModel: SearchViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Logged here without a query; the results observer logs the screen again with the query
        // each time results arrive.
        logScreen("arama")
        setViews()
        setListeners()
        viewModel.loadRecentSearches()
        observeRecentSearches()
        observeSearchResults()
        observeError()
    }

    private fun setViews() {
        tabLytSearch.setupWithViewPager(viewPagerSearch)
        searchView.setOnSearchCallback { query ->
            search(query)
        }

        // Every result view starts hidden; only the observers make them visible.
        tabLytSearch.visibility = View.GONE
        viewPagerSearch.visibility = View.GONE
        tvNoSearchResult.visibility = View.GONE
        progressBar.visibility = View.GONE

        // Focus is forced only when the view model holds no results (null counts as none). When
        // the view is recreated with earlier results still held, the observer shows them again and
        // the input is left alone.
        if (viewModel.searchResultsWithQuery.value?.first?.results
                .isNullOrEmpty() && viewModel.searchResultsWithQuery.value?.first?.promotedResults.isNullOrEmpty()
        ) {
            searchView.focusInput()
        }
    }

    private fun setListeners() {
        searchView.setOnBackButtonClickListener {
            requireActivity().onBackPressed()
        }
    }

    private fun setupSearchViewPager(searchResults: SearchResults) {
        viewPagerSearch.adapter =
            SearchViewPagerAdapter(
                requireContext(),
                searchResults,
                ::onSearchResultClick,
                ::onResultsRvTouch
            )
    }

    private fun onSearchResultClick(searchResult: SearchResult) {
        // Only these four content types open the detail screen; every other type opens the video
        // screen.
        if (searchResult.contentType == SearchContentType.SerieContainer
            || searchResult.contentType == SearchContentType.TVShowContainer
            || searchResult.contentType == SearchContentType.MovieContainer
            || searchResult.contentType == SearchContentType.Movie
        ) {
            navigateToContentDetail(searchResult)
        } else {
            navigateToVideo(searchResult)
        }
    }

    private fun search(searchQuery: String) {
        tabLytSearch.visibility = View.GONE
        viewPagerSearch.visibility = View.GONE
        tvNoSearchResult.visibility = View.GONE
        progressBar.visibility = View.VISIBLE
        // Input stays disabled until either the results observer or the error observer enables it,
        // which blocks a second query while one is pending.
        searchView.disableInput()

        viewModel.search(searchQuery)
    }

    // The adapter calls this when a results list is touched. It moves focus off the search input
    // and closes the recent-searches list.
    private fun onResultsRvTouch() {
        if (!lytSearchResults.isFocused) {
            lytSearchResults.requestFocus()
        }

        searchView.hideRecentSearches()
    }

    private fun observeRecentSearches() {
        viewModel.recentSearches.observe(viewLifecycleOwner, { recentSearches ->
            searchView.updateRecentSearches(recentSearches)
        })
    }

    private fun observeSearchResults() {
        viewModel.searchResultsWithQuery.observe(viewLifecycleOwner, { pair ->
            val searchResults = pair.first
            logScreen("arama", pair.second)

            progressBar.visibility = View.GONE
            searchView.enableInput()
            lytSearchResults.requestFocus()
            searchView.hideRecentSearches()

            // The no-results text needs both lists to be empty. For example, zero regular results
            // and one promoted result still shows the pager.
            if (searchResults.promotedResults.isEmpty() && searchResults.results.isEmpty()) {
                tabLytSearch.visibility = View.GONE
                viewPagerSearch.visibility = View.GONE
                tvNoSearchResult.visibility = View.VISIBLE
            } else {
                tabLytSearch.visibility = View.VISIBLE
                viewPagerSearch.visibility = View.VISIBLE
                tvNoSearchResult.visibility = View.GONE

                // A new adapter is built for each result set rather than updating the previous
                // one.
                setupSearchViewPager(searchResults)
            }
        })
    }

    private fun observeError() {
        viewModel.errorMessage.observe(viewLifecycleOwner, { message ->
            tabLytSearch.visibility = View.GONE
            viewPagerSearch.visibility = View.GONE
            progressBar.visibility = View.GONE
            tvNoSearchResult.visibility = View.GONE
            searchView.enableInput()

            showError(message)
        })
    }

    private fun navigateToContentDetail(searchResult: SearchResult) {
        findNavController().navigate(
            SearchFragmentDirections.toContentDetailFragment(
                Content.create(searchResult)
            )
        )
    }

    private fun navigateToVideo(searchResult: SearchResult) {
        // Only the Video built from the result is passed; the other four arguments are null.
        findNavController().navigate(
            SearchFragmentDirections.toVideoFragment(
                null,
                Video.create(searchResult),
                null,
                null,
                null
            )
        )
    }
}
