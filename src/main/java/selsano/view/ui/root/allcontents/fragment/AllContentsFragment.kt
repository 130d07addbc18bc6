/*
 * Shows series and programmes in a tabbed ViewPager, with a search box that can narrow the pager
 * to promoted search results. onViewCreated binds the tabs to the pager and fetches contents only
 * when the ViewModel has none. It then registers observers for contents, errors and search
 * results, and every path that changes the list ends by setting a new AllContentsViewPagerAdapter
 * on the pager. Clearing the search text observes the full contents again, which restores the
 * unfiltered pager. Following content needs a logged-in user; otherwise it opens login.
 */
package selsano.view.ui.root.allcontents.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.useinsider.insider.Insider
import selsano.view.R
import selsano.view.data.model.internal.common.AllContentsData
import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.response.search.SearchContentType
import selsano.view.ui.base.fragment.BaseFragment
import selsano.view.ui.root.allcontents.adapter.AllContentsViewPagerAdapter
import selsano.view.util.AdUtils
import selsano.view.util.showToast

class AllContentsFragment : BaseFragment() {

    /**
     * Scoped to this fragment, so its LiveData values outlive a rebuilt view and are reused by the
     * check below.
     */
    private val viewModel by viewModels<AllContentsViewModel>()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.fragment_all_contents, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tabLayout = requireView().findViewById<TabLayout>(R.id.tabLytAllContents)
        tabLayout.setupWithViewPager(requireView().findViewById<ViewPager>(R.id.vpAllContents))
        // Progress is shown even when contents are cached; the observer added below receives the
        // cached value at once and hides it.
        showProgress()
        // Skips the fetch when the ViewModel already holds contents, such as when the view is
        // rebuilt.
        if (viewModel.allContents.value == null) {
            viewModel.getAllContents()
        }
        observeAllContentsData()
        observeError()
        setListeners()

        viewModel.getRecentSearches()
        // The watcher property is set up when the fragment is constructed, so it already exists
        // here even though it is declared further down.
        requireView().findViewById<AppCompatEditText>(R.id.etSearchView).addTextChangedListener(watcher)
        observeSearchResults()

        // The search button only becomes visible through the watcher, once the box holds text.
        requireView().findViewById<TextView>(R.id.tvSearch).setOnClickListener {
            val searchInput = requireView().findViewById<AppCompatEditText>(R.id.etSearchView)
            search(searchInput.text.toString())
        }
        Insider.Instance.visitListingPage(arrayOf("diziler", "programlar"))
    }

    /**
     * Reads the EditText directly rather than the Editable argument; only afterTextChanged does
     * any work.
     */
    private val watcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            val searchInput = requireView().findViewById<AppCompatEditText>(R.id.etSearchView)
            if (!searchInput.text.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.tvSearch).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.tvSearch).visibility = View.GONE
                // Adds a fresh observer to allContents, and LiveData hands it the latest list at
                // once, so clearing the query puts the full series and programmes back in the
                // pager.
                observeAllContentsData()
            }
        }
    }

    private fun setListeners() {
        requireView().findViewById<TabLayout>(R.id.tabLytAllContents).addOnTabSelectedListener(
            object : TabLayout.ViewPagerOnTabSelectedListener(requireView().findViewById<ViewPager>(R.id.vpAllContents)) {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    // The base listener moves the pager to the chosen tab; logging and ads run
                    // after that.
                    super.onTabSelected(tab)

                    logScreen("dizi/program", tab.text?.toString())
                    Insider.Instance.tagEvent("category_visited").addParameterWithString("category_name", tab.text.toString()).build()

                    // Tab 0 uses the series interstitial unit and any other tab uses the
                    // programmes unit; a missing ad config passes a null unit.
                    if (tab.position == 0) {
                        AdUtils.showPublisherInterstitialAd(requireContext(), AdUtils.getSeriesScreenAds()?.interstitialAdUnit, requireActivity())
                    } else {
                        AdUtils.showPublisherInterstitialAd(requireContext(), AdUtils.getProgrammesScreenAds()?.interstitialAdUnit, requireActivity())
                    }
                }
            }
        )
    }

    private fun search(searchQuery: String) {
        viewModel.search(searchQuery)
    }

    // Shows only the promoted series or programs of the search results in the pager
    private fun observeSearchResults() {
        viewModel.searchResultsWithQuery.observe(viewLifecycleOwner) { itemsSearch ->
            // Fresh for each answer. Each is cleared before adding, so it holds only the latest
            // promoted item of its type.
            var programsContent = ArrayList<Content>()
            var seriesContent = ArrayList<Content>()
            // If no promoted result is a series or TV show container, the pager is rebuilt empty.
            var data = AllContentsData()
            // Each matching item registers another observer on allContents. Once allContents holds
            // a value, that observer runs straight away and reassigns data, so the last matching
            // item wins. For example, promoted [series A, show B] leaves data with all series and
            // programmes [B] only. Items of any other type are ignored.
            itemsSearch.first.promotedResults.forEach { promoted ->
                if (promoted.contentType == SearchContentType.SerieContainer) {
                    viewModel.allContents.observe(viewLifecycleOwner) { allContents ->
                        data = AllContentsData(
                            series = allContents.series?.filter { series -> series.id!!.contains(promoted.id) },
                            programs = allContents.programs,
                        )
                        val imageList = ArrayList<String>()
                        // A null image URL gives an empty image list.
                        promoted.imageUrl?.let { imgUrl -> imageList.add(imgUrl) }
                        seriesContent.clear()
                        seriesContent.add(
                            Content(
                                promoted.id,
                                promoted.title,
                                promoted.title,
                                promoted.url,
                                promoted.selfPath,
                                imageList,
                                promoted.day,
                                promoted.time,
                                promoted.label,
                                false,
                            ),
                        )
                        data = AllContentsData(series = seriesContent, programs = allContents.programs)
                    }
                } else if (promoted.contentType == SearchContentType.TVShowContainer) {
                    viewModel.allContents.observe(viewLifecycleOwner) { allContents ->
                        data = AllContentsData(
                            series = allContents.series,
                            programs = allContents.programs?.filter { program -> program.id!!.contains(promoted.id) },
                        )
                        val imageList = ArrayList<String>()
                        promoted.imageUrl?.let { imgUrl -> imageList.add(imgUrl) }
                        programsContent.clear()
                        programsContent.add(
                            Content(
                                promoted.id,
                                promoted.title,
                                promoted.title,
                                promoted.url,
                                promoted.selfPath,
                                imageList,
                                promoted.day,
                                promoted.time,
                                promoted.label,
                                false,
                            ),
                        )
                        data = AllContentsData(series = allContents.series, programs = programsContent)
                    }
                }
            }
            // Runs after the loop. If allContents had no value yet, the inner observers have not
            // run and the pager gets an empty AllContentsData.
            requireView().findViewById<ViewPager>(R.id.vpAllContents).adapter =
                AllContentsViewPagerAdapter(requireContext(), data, ::navigateContentDetail, ::followContent)
        }
    }

    private fun setupViewPager(allContents: AllContentsData) {
        requireView().findViewById<ViewPager>(R.id.vpAllContents).adapter =
            AllContentsViewPagerAdapter(requireContext(), allContents, ::navigateContentDetail, ::followContent)
    }

    /**
     * Passed to each pager adapter as its follow callback.
     */
    fun followContent(content: Content) {
        val loggedInUser = viewModel.loggedInUser
        if (loggedInUser == null) {
            navigateLogin()
        } else {
            // A null follow state counts as not followed, so the request follows. The target state
            // is taken before the call so that success can apply it.
            val toFollow = content.isFollowed != true
            // A null user email is sent as an empty string. If the ViewModel returns no LiveData,
            // nothing further happens.
            viewModel.followContent(loggedInUser.email.orEmpty(), content)?.observe(viewLifecycleOwner) { success ->
                if (success) {
                    // Only the local Content object changes; the pager is not rebuilt here.
                    content.isFollowed = toFollow
                } else {
                    showProgress()
                    // On failure the list is fetched again, so the allContents observer rebuilds
                    // the pager and hides this progress when the data arrives.
                    viewModel.getAllContents()
                    requireContext().showToast(R.string.unexpected_error_msg)
                }
            }
        }
    }

    private fun observeAllContentsData() {
        viewModel.allContents.observe(viewLifecycleOwner) { allContents ->
            hideProgress()
            setupViewPager(allContents)
        }
    }

    private fun observeError() {
        // Hides the progress shown for a pending fetch before passing the message to showMessage.
        viewModel.errorMessage.observe(viewLifecycleOwner) {
            hideProgress()
            showMessage(it)
        }
    }

    /**
     * Passed to each pager adapter alongside followContent; the content goes to the detail screen
     * as a navigation argument.
     */
    fun navigateContentDetail(content: Content) {
        findNavController().navigate(AllContentsFragmentDirections.toContentDetailFragment(content))
    }

    private fun navigateLogin() {
        findNavController().navigate(R.id.loginFragment)
    }

    override fun onDestroyView() {
        // Runs before super.onDestroyView, while the fragment's view can still be fetched.
        val tabLayout = requireView().findViewById<TabLayout>(R.id.tabLytAllContents)

        // This removes every tab listener, including the one added by setupWithViewPager; both are
        // added again on the next onViewCreated.
        tabLayout.clearOnTabSelectedListeners()
        super.onDestroyView()
    }
}
