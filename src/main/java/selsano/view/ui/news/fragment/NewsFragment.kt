/*
 * Shows one news item with its optional container (image, title and follow button), either from
 * objects passed in the navigation arguments or by asking the view model to fetch them by URL.
 * onCreate picks the mode from the arguments and stores either the objects or the URLs.
 * onViewCreated then renders at once through setViews, or it observes the view model's news and
 * error data, shows progress and starts the request, after which the news observer fills news and
 * containerContent and calls setViews. The follow button changes its look before the view model
 * answers and reverts on failure, and users who are not logged in are sent to the login screen
 * instead.
 */
package selsano.view.ui.news.fragment

import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.makeramen.roundedimageview.RoundedImageView
import java.util.Date
import selsano.view.R
import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.news.News
import selsano.view.ui.base.fragment.BaseFragment
import selsano.view.util.TimeUtils
import selsano.view.util.extension.setupAndLoadHtml
import selsano.view.util.helper.GlideApp
import selsano.view.util.helper.shareUrl
import selsano.view.util.lifecycleActivity
import selsano.view.util.showToast

class NewsFragment : BaseFragment() {

    /**
     * Scoped to this fragment, so it outlives view recreation but not the fragment itself.
     */
    private val viewModel: NewsViewModel by viewModels()

    /**
     * Set in onCreate in ready mode or by the news observer in fetch mode; reading it before then
     * throws, which the share listener guards against.
     */
    private lateinit var news: News

    /**
     * Null when no container is known; setViews then hides the container layout and the follow
     * button stays disabled.
     */
    private var containerContent: Content? = null

    /**
     * Only set in fetch mode, where it is passed to the view model together with containerUrl.
     */
    private lateinit var newsUrl: String

    private var containerUrl: String? = null

    /**
     * True when onCreate found only a URL, so onViewCreated must fetch the data rather than render
     * it.
     */
    private var shouldRequestData: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // fromBundle throws if any of the four keys is absent, even though each value may be null.
        val args = NewsFragmentArgs.fromBundle(requireArguments())

        val news = args.news
        val container = args.container
        val newsUrl = args.newsUrl
        val containerUrl = args.containerUrl

        // Ready mode needs both objects; a news item without a container falls through to the URL
        // check.
        if (news != null && container != null) {
            shouldRequestData = false

            this.news = news
            this.containerContent = container

            // The passed follow flag is replaced by the view model's answer for the container id,
            // and without an id it stays as passed.
            containerContent?.let {
                it.id?.let { id ->
                    containerContent?.isFollowed = viewModel.isContentFollowed(id)
                }
            }
        } else if (newsUrl != null) {
            shouldRequestData = true

            this.newsUrl = newsUrl
            this.containerUrl = containerUrl
        } else {
            // Neither a complete object pair nor a URL was given, so there is nothing to show.
            throw IllegalArgumentException()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_news, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        hideBottomNav()

        // Both observers hide the progress shown here, so either a result or an error ends the
        // loading state.
        if (shouldRequestData) {
            observeNewsData()
            observeError()

            showProgress()

            viewModel.getNewsData(newsUrl, containerUrl)
        } else {
            // Summary items and full items are logged under different screen paths.
            if (news.isSummary) {
                logScreen("/ozet", news.title, news.url)
            } else {
                logScreen("/haber", news.title, news.url)
            }

            setViews()
        }

        // Listeners are attached in both modes before any fetched data arrives, so each one has to
        // cope with news or containerContent not being set yet.
        setListeners()
    }

    /**
     * Fills every view from news and containerContent; both modes call it only after news has been
     * set.
     */
    private fun setViews() {
        // set image
        GlideApp.with(this)
            .load(news.images?.elementAtOrNull(0))
            .into(requireView().findViewById<ImageView>(R.id.imgNewsImage))

        // set news title
        val tvNewsTitle = requireView().findViewById<TextView>(R.id.tvNewsTitle)
        tvNewsTitle.text = news.title

        // set web view
        val padding = resources.getDimensionPixelSize(R.dimen.spacing_16)
        val webView = requireView().findViewById<WebView>(R.id.webViewNews)
        // The spacing dimension is handed to the HTML loader as the page padding.
        webView.setupAndLoadHtml(news.text, padding)

        // set modified date
        val date = TimeUtils.createNewsDetailDate(news.modifiedDate)
        // Shown as a two-digit day and month, a four-digit year, then hours and minutes on a
        // 24-hour clock.
        val tvModifiedDate = requireView().findViewById<TextView>(R.id.tvModifiedDate)
        tvModifiedDate.text =
            getString(R.string.news_modified_date, DateFormat.format("dd.MM.yyyy - HH:mm", date))

        // set start date
        val startDate = TimeUtils.createDefaultDate(news.startDate)
        if (startDate != null) {
            val diff = Date().time - startDate.time
            // Whole days since the start date, truncated: 36 hours is 129600000 ms, which divides
            // down to 36 hours and then to 1 day.
            val diffInDays = (diff / 1000 / 60 / 60 / 24).toInt()

            val tvStartDate = requireView().findViewById<TextView>(R.id.tvStartDate)
            // The day count both selects the plural form and fills its format argument.
            tvStartDate.text =
                resources.getQuantityString(R.plurals.news_start_date, diffInDays, diffInDays)
            tvStartDate.visibility = View.VISIBLE
        } else {
            val tvStartDate = requireView().findViewById<TextView>(R.id.tvStartDate)
            tvStartDate.visibility = View.GONE
        }

        // set container values
        containerContent?.let {
            // The toolbar background uses the container's second image, while the news image uses
            // the item's first; elementAtOrNull yields null when there are fewer images.
            GlideApp.with(this)
                .load(it.images?.elementAtOrNull(1))
                .into(requireView().findViewById<RoundedImageView>(R.id.imgToolbarBackgroundImage))

            val tvContentTitle = requireView().findViewById<TextView>(R.id.tvContentTitle)
            tvContentTitle.text = it.title
        } ?: kotlin.run {
            // Without a container the whole container block is hidden, so its click listener can
            // no longer be tapped.
            requireView().findViewById<View>(R.id.lytContainer).visibility = View.GONE
        }

        // set follow states
        requireView().findViewById<ImageButton>(R.id.imgBtnFollow).run {
            // A container without an id cannot be followed, matching onCreate, where the follow
            // state is looked up only by id.
            isActivated = containerContent?.isFollowed == true
            isEnabled = containerContent?.id != null
        }
    }

    private fun setListeners() {
        requireView().findViewById<ImageButton>(R.id.imgBtnBack).setOnClickListener {
            lifecycleActivity?.onBackPressed()
        }
        requireView().findViewById<ImageButton>(R.id.imgBtnShare).setOnClickListener {
            // In the fetch mode news is set only once the data arrives; until then a tap shares
            // nothing.
            if (::news.isInitialized) {
                // The shared link is the item's url appended to a fixed site address, with the
                // title as the share text.
                shareUrl(requireContext(), "https://www.tvchannel.example${news.url}", news.title.toString())
            }
        }
        requireView().findViewById<View>(R.id.lytContainer).setOnClickListener {
            // Both of these listeners do nothing while containerContent is null, which in fetch
            // mode lasts until the data arrives.
            containerContent?.let { navigateContentDetail(it) }
        }
        requireView().findViewById<ImageButton>(R.id.imgBtnFollow).setOnClickListener {
            containerContent?.let { followContent(it) }
        }
    }

    private fun followContent(content: Content) {
        // Without a logged-in user the tap only opens the login screen and the follow state is
        // left untouched.
        val loggedInUser = viewModel.loggedInUser ?: kotlin.run {
            navigateLogin()

            return
        }

        // A null flag counts as not followed, so the first tap follows.
        val newFollowState = content.isFollowed != true

        // The button shows the new state at once and is disabled so that another tap cannot start
        // a second request before this one answers.
        requireView().findViewById<ImageButton>(R.id.imgBtnFollow).run {
            isEnabled = false
            isActivated = newFollowState
        }

        // content.isFollowed changes only when the view model reports success, so the cached flag
        // and the button agree after each answer.
        viewModel.followContent(loggedInUser.email ?: "", content)?.observe(viewLifecycleOwner) { isSuccessful ->
            if (isSuccessful) {
                // update content follow state
                content.isFollowed = newFollowState
            } else {
                // revert to old state and show error message
                requireView().findViewById<ImageButton>(R.id.imgBtnFollow).isActivated =
                    !newFollowState
                requireContext().showToast(R.string.unexpected_error_msg)
            }

            // Re-enabled after either outcome.
            requireView().findViewById<ImageButton>(R.id.imgBtnFollow).isEnabled = true
        }
    }

    private fun observeNewsData() {
        viewModel.newsData.observe(viewLifecycleOwner) {
            hideProgress()

            // The pair carries the item first and its container second; the container may be null.
            news = it.first
            containerContent = it.second
            // As in the ready mode, the follow state comes from the local cache by container id.
            containerContent?.let { c -> c.id?.let { id -> c.isFollowed = viewModel.isContentFollowed(id) } }

            // Fetched items are logged under the full-item path whatever isSummary holds.
            logScreen("/haber", news.title, news.url)

            setViews()
        }
    }

    private fun observeError() {
        viewModel.errorMessage.observe(viewLifecycleOwner) {
            hideProgress()

            showMessage(it)
        }
    }

    private fun navigateContentDetail(content: Content) {
        // Passes the container object itself to the detail screen.
        findNavController().navigate(
            NewsFragmentDirections.toContentDetailFragment(
                content
            ),
        )
    }

    private fun navigateLogin() {
        findNavController().navigate(R.id.loginFragment)
    }
}
