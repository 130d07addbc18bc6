/*
 * Shows a photo gallery in a swipeable pager, with a blurred copy of the current photo behind it,
 * a photo counter, the title, how long ago it started, and a description that expands and
 * collapses. The gallery either arrives ready in the navigation arguments or is fetched by URL
 * through the view model, whose observer passes it to setViews, so both paths end in the same view
 * setup. photoGallery is the state shared by most methods here, so code that reads it must not run
 * before it is set. Page changes drive the counter, the background, screen logging and a
 * completion event, while taps on the description or on a photo switch between preview and full
 * text.
 */
package selsano.view.ui.photogallery.fragment

import android.animation.Animator
import android.animation.ValueAnimator
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.useinsider.insider.Insider
import jp.wasabeef.glide.transformations.BlurTransformation
import selsano.view.R
import selsano.view.util.lifecycleActivity
import selsano.view.data.model.internal.photogallery.PhotoGallery
import selsano.view.ui.base.fragment.BaseFragment
import selsano.view.ui.photogallery.adapter.PhotoGalleryVpAdapter
import selsano.view.util.TimeUtils
import selsano.view.util.extension.getCompatColor
import selsano.view.util.helper.GlideApp
import selsano.view.util.helper.shareUrl
import java.util.Date

class PhotoGalleryFragment : BaseFragment() {
    private val viewModel: PhotoGalleryViewModel by viewModels()
    /**
     * True while the full description is shown. Taps and the pager callback read it to choose
     * between expanding and shrinking.
     */
    private var isBottomContentExpanded: Boolean = false
    /**
     * Set once per setViews call. Only a description at least as long as the preview count gets
     * the tap-to-expand behaviour.
     */
    private var isBottomContentExpandable: Boolean = false
    /**
     * Read lazily because resources are only available once the fragment is attached. It serves as
     * both the preview cut length and one end of the expand and shrink animations.
     */
    private val descriptionPreviewCharCount by lazy { resources.getInteger(R.integer.photogallery_description_preview_char_count) }
    /**
     * Only initialised at creation when the gallery came in the arguments. In URL mode it is set
     * when the view model delivers data.
     */
    private lateinit var photoGallery: PhotoGallery
    /**
     * Only initialised in URL mode. It is read just once, for the fetch request in onViewCreated.
     */
    private lateinit var photoGalleryUrl: String
    private var shouldRequestData = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A ready gallery takes priority over a URL. If both are null, creation fails with
        // NullPointerException.
        val args = PhotoGalleryFragmentArgs.fromBundle(requireArguments())
        val photoGallery = args.photoGallery
        val photoGalleryUrl = args.photoGalleryUrl
        when {
            photoGallery != null -> {
                shouldRequestData = false
                this.photoGallery = photoGallery
            }
            photoGalleryUrl != null -> {
                shouldRequestData = true
                this.photoGalleryUrl = photoGalleryUrl
            }
            else -> throw NullPointerException()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_photogallery, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        hideBottomNav()
        // The observers are registered before the request is made, so the result or error is
        // caught when it is posted.
        if (shouldRequestData) {
            observePhotoGallery()
            observeError()
            showProgress()
            viewModel.getPhotoGallery(photoGalleryUrl)
        } else {
            // With ready data the first photo's screen view is logged here. In URL mode the
            // observer does the same once the data arrives.
            logScreen("fotograf-galeri", photoGallery.title, photoGallery.images?.getOrNull(0))
            setViews()
        }
        setListeners()
        Insider.Instance.tagEvent("started_gallery").build()
        // When loading by URL the gallery is not known yet at this point
        if (::photoGallery.isInitialized) {
            Insider.Instance.currentUser.setCustomAttributeWithString(
                "last_visited_gallery", photoGallery.title
            )
        }
    }

    private fun setViews() {
        // Elvis binds tighter than the comparison, so a null description counts as length 0. With
        // a positive preview count, that makes it not expandable.
        isBottomContentExpandable = photoGallery.description?.length ?: 0 >= descriptionPreviewCharCount
        if (isBottomContentExpandable) {
            requireView().findViewById<LinearLayout>(R.id.lnrLytBottomContent).setOnClickListener {
                if (isBottomContentExpanded) shrinkBottomContent()
                else expandBottomContent()
            }
        }
        // The adapter's callback runs on a photo tap and collapses the description only if it is
        // currently expanded.
        requireView().findViewById<ViewPager>(R.id.vpPhotos).run {
            adapter = PhotoGalleryVpAdapter(
                photoGallery.images ?: emptyList(),
                {
                    if (isBottomContentExpandable && isBottomContentExpanded) {
                        shrinkBottomContent()
                    }
                }
            )
        }
        // The pager starts on page 0 without firing onPageSelected, so the counter and background
        // are set by hand here.
        updateViewBySelectedPhoto(0)
        requireView().findViewById<TextView>(R.id.tvPhotoGalleryTitle).text = photoGallery.title
        TimeUtils.createDefaultDate(photoGallery.startDate)?.let { startDate ->
            // Whole days elapsed since the start date
            val dayDiff = ((Date().time - startDate.time) / 1000 / 60 / 60 / 24).toInt()
            requireView().findViewById<TextView>(R.id.tvStartDate).run {
                text = resources.getQuantityString(R.plurals.news_start_date, dayDiff, dayDiff)
                visibility = View.VISIBLE
            }
        } ?: run {
            requireView().findViewById<TextView>(R.id.tvStartDate).visibility = View.GONE
        }
        // A long description starts collapsed with the start date hidden. A short one is shown
        // whole, with the date visible, and is treated as already expanded so that photo taps do
        // nothing.
        if (isBottomContentExpandable) {
            isBottomContentExpanded = false
            setDescriptionPreviewText()
            requireView().findViewById<TextView>(R.id.tvStartDate).visibility = View.GONE
        } else {
            isBottomContentExpanded = true
            requireView().findViewById<TextView>(R.id.tvPhotoGalleryText).text =
                photoGallery.description
            requireView().findViewById<TextView>(R.id.tvStartDate).visibility = View.VISIBLE
        }
    }

    private fun setListeners() {
        requireView().findViewById<ImageButton>(R.id.imgBtnBack).setOnClickListener {
            // lifecycleActivity may be null if the fragment is detached, in which case the tap
            // does nothing.
            lifecycleActivity?.onBackPressed()
        }
        // photoGallery is read at click time. When loading by URL, it is set only once the data
        // arrives; until then a tap shares nothing.
        requireView().findViewById<ImageButton>(R.id.imgBtnShare).setOnClickListener {
            if (::photoGallery.isInitialized) {
                shareUrl(requireContext(), "https://www.mediasite.example${photoGallery.url}", photoGallery.title.toString())
            }
        }
        requireView().findViewById<ViewPager>(R.id.vpPhotos)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                // Each selection logs a screen view for that photo and refreshes the counter and
                // background.
                override fun onPageSelected(position: Int) {
                    logScreen(
                        "fotograf-galeri", photoGallery.title,
                        photoGallery.images?.getOrNull(position)
                    )
                    updateViewBySelectedPhoto(position)

                    // Fires on reaching the last page. For example, with 5 images position 4 gives
                    // 4 + 1 == 5.
                    when (position + 1 == requireView().findViewById<ViewPager>(R.id.vpPhotos).adapter?.count) {
                        true -> Insider.Instance.tagEvent("completed_gallery").build()
                        false -> Unit
                    }
                }
            })
    }

    /**
     * The counter is 1-based. Position 0 of 5 images fills the placeholder with 1 and 5.
     */
    private fun updateViewBySelectedPhoto(photoPosition: Int) {
        with(requireView()) {
            findViewById<TextView>(R.id.tvPhotoCounter).text =
                getString(
                    R.string.photo_count_placeholder,
                    photoPosition + 1,
                    photoGallery.images?.size ?: 0
                )
            // The current background drawable is used as the placeholder, so the cross-fade goes
            // from the previous blurred photo to the new one instead of through an empty frame.
            GlideApp.with(this@PhotoGalleryFragment)
                .load(photoGallery.images?.getOrNull(photoPosition))
                .transform(BlurTransformation(30, 6))
                .placeholder(findViewById<ImageView>(R.id.imgBackground).drawable)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(findViewById<ImageView>(R.id.imgBackground))
        }
    }

    /**
     * The text grows one cut at a time from the preview length to the full length over 100 ms. The
     * start date appears only when the animation ends.
     */
    private fun expandBottomContent() {
        isBottomContentExpanded = true
        // The animation starts at the preview length, so the first frame already drops the
        // read-more suffix.
        ValueAnimator.ofInt(descriptionPreviewCharCount, photoGallery.description?.length ?: 0)
            .apply {
                duration = 100
                addUpdateListener {
                    val value = it.animatedValue as Int
                    requireView().findViewById<TextView>(R.id.tvPhotoGalleryText).text =
                        photoGallery.description?.take(value)
                }
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationEnd(animator: Animator) {
                        requireView().findViewById<TextView>(R.id.tvStartDate).visibility =
                            View.VISIBLE
                    }

                    override fun onAnimationRepeat(animator: Animator) {
                    }

                    override fun onAnimationCancel(animator: Animator) {
                    }

                    override fun onAnimationStart(animator: Animator) {
                    }
                })
            }
            .start()
    }

    /**
     * The start date is hidden as soon as shrinking starts. The second listener's end callback
     * puts back the preview with its suffix, because the animation frames show only bare cuts of
     * the text.
     */
    private fun shrinkBottomContent() {
        isBottomContentExpanded = false
        // The text runs from the full length down to the preview length. The order of the two end
        // listeners does not matter, since only the second one acts on end.
        ValueAnimator.ofInt(photoGallery.description?.length ?: 0, descriptionPreviewCharCount)
            .apply {
                duration = 100
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationEnd(animator: Animator) {
                    }

                    override fun onAnimationRepeat(animator: Animator) {
                    }

                    override fun onAnimationCancel(animator: Animator) {
                    }

                    override fun onAnimationStart(animator: Animator) {
                        requireView().findViewById<TextView>(R.id.tvStartDate).visibility =
                            View.GONE
                    }
                })
                addUpdateListener {
                    val value = it.animatedValue as Int
                    requireView().findViewById<TextView>(R.id.tvPhotoGalleryText).text =
                        photoGallery.description?.take(value)
                }
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationEnd(animator: Animator) {
                        setDescriptionPreviewText()
                    }

                    override fun onAnimationRepeat(animator: Animator) {
                    }

                    override fun onAnimationCancel(animator: Animator) {
                    }

                    override fun onAnimationStart(animator: Animator) {
                    }
                })
            }
            .start()
    }

    /**
     * Cuts the description to the preview length and appends the read-more suffix. Only the suffix
     * is coloured, located by searching the joined text.
     */
    private fun setDescriptionPreviewText() {
        val suffix = getString(R.string.readmore_suffix)
        SpannableString("${photoGallery.description?.take(descriptionPreviewCharCount)}${suffix}")
            .apply {
                // indexOf returns the first match of the suffix in the joined string.
                val suffixStartIndex = toString().indexOf(suffix)
                setSpan(
                    ForegroundColorSpan(requireContext().getCompatColor(R.color.cornflowerBlue)),
                    suffixStartIndex,
                    suffixStartIndex + suffix.length,
                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }.let {
                requireView().findViewById<TextView>(R.id.tvPhotoGalleryText).text = it
            }
    }

    private fun observePhotoGallery() {
        // Bound to the view lifecycle, so delivery stops once the view is destroyed. Each
        // delivered gallery replaces the current one and rebuilds the views.
        viewModel.photoGallery.observe(viewLifecycleOwner) {
            logScreen("fotograf-galeri", it.title, it.images?.getOrNull(0))
            hideProgress()
            photoGallery = it
            setViews()
        }
    }

    private fun observeError() {
        // An error only clears the progress indicator and shows the message. photoGallery stays
        // unset, so the share button keeps doing nothing.
        viewModel.errorMessage.observe(viewLifecycleOwner) {
            hideProgress()
            showMessage(it)
        }
    }
}
