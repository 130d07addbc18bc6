/*
 * Shows one actor's details from the Actor passed as a navigation argument. The first image URL is
 * used both as a blurred header and as the portrait, and the title and description are shown as
 * text while the actor's HTML text goes into a web view. The bottom navigation bar is hidden while
 * this screen is open, and the back button returns to the previous screen.
 */
package selsano.view.ui.actor.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.request.RequestOptions
import jp.wasabeef.glide.transformations.BlurTransformation
import selsano.view.R
import selsano.view.util.lifecycleActivity
import selsano.view.data.model.internal.actor.Actor
import selsano.view.ui.base.fragment.BaseFragment
import selsano.view.util.extension.setupAndLoadHtml
import selsano.view.util.helper.GlideApp
import kotlinx.android.synthetic.main.fragment_actor.view.*

class ActorFragment : BaseFragment() {

    private lateinit var actor: Actor

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Read in onCreate so the actor is set before onViewCreated uses it; a missing or null
        // argument throws here.
        actor = ActorFragmentArgs.fromBundle(requireArguments()).actor
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_actor, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        logScreen("oyuncu", actor.title, actor.url)

        // Nothing in this fragment shows the bar again when it leaves.
        hideBottomNav()
        setViews()
        setListeners()
    }

    // getOrNull(0) avoids an index error when the actor has no images. The header blur uses radius
    // 25 with sampling 3, which downscales the image before blurring.
    private fun setViews()
    {
        // Set Header
        GlideApp.with(this).load(actor.images.getOrNull(0))
            .apply(RequestOptions.bitmapTransform(BlurTransformation(25, 3)))
            .into(requireView().imgHeader)

        // Set Actor
        GlideApp.with(this).load(actor.images.getOrNull(0)).into(requireView().imgActor)

        // Set Title
        requireView().tvActorTitle.text = actor.title

        // Set SubText
        requireView().tvActorSubText.text = actor.description

        // Set desc
        val padding = resources.getDimensionPixelSize(R.dimen.spacing_16)
        // The spacing_16 dimension is converted to pixels before it is passed along with the HTML.
        requireView().webViewActorInfo.setupAndLoadHtml(actor.text, padding)
    }

    private fun setListeners() {
        // If the fragment is no longer attached and lifecycleActivity is null, the tap is ignored.
        requireView().imgBtnBack.setOnClickListener { lifecycleActivity?.onBackPressed() }
    }

}
