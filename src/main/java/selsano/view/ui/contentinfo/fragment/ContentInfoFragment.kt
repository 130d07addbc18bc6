/*
 * Shows a content item's details: a blurred header image, a second image, the title and HTML body
 * text, with a back button. The item is read from navigation arguments in onCreate, and the views
 * are filled only in onViewCreated, once the layout exists. The bottom navigation is hidden while
 * the screen shows.
 */
package selsano.view.ui.contentinfo.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.request.RequestOptions.bitmapTransform

import jp.wasabeef.glide.transformations.BlurTransformation

import selsano.view.R
import selsano.view.util.lifecycleActivity
import selsano.view.data.model.internal.detail.ContentInfo
import selsano.view.ui.base.fragment.BaseFragment
import selsano.view.util.extension.setupAndLoadHtml
import selsano.view.util.helper.GlideApp

import kotlinx.android.synthetic.main.fragment_content_info.*

class ContentInfoFragment : BaseFragment() {

    // Set in onCreate; any access before then throws because it is lateinit.
    private lateinit var contentInfo: ContentInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        contentInfo = ContentInfoFragmentArgs.fromBundle(requireArguments()).contentInfo
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_content_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logScreen("hikaye", contentInfo.title, contentInfo.url)
        hideBottomNav()

        setViews()
        setListeners()
    }

    private fun setViews() {
        // Images at indexes 2 and 5 are optional; getOrNull passes null to Glide when the list is
        // shorter.
        GlideApp.with(this)
            .load(contentInfo.images.getOrNull(2))
            .apply(bitmapTransform(BlurTransformation(25, 3)))
            .into(imgHeader)
        GlideApp.with(this)
            .load(contentInfo.images.getOrNull(5))
            .into(imgSeries)
        tvSeriesTitle.text = contentInfo.title

        // Pixel size of the spacing_16 dimension, passed on as the horizontal margin for the HTML
        // content.
        val marginHorizontal =
            resources.getDimensionPixelSize(R.dimen.spacing_16)

        webViewSeriesInfo.setupAndLoadHtml(contentInfo.text, marginHorizontal)
    }

    private fun setListeners() {
        imgBtnBack.setOnClickListener {
            // Does nothing when lifecycleActivity is null.
            lifecycleActivity?.onBackPressed()
        }
    }

}
