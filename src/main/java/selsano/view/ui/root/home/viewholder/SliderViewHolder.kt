/*
 * Shows a horizontal slider of home items over a blurred copy of the current item's image. bind
 * installs a new SliderPagerAdapter on vpSlider, opens on page 1 and adds one page listener that
 * wraps the edge pages around and refreshes the background. updateBackground does the Glide load
 * for both.
 */
package selsano.view.ui.root.home.viewholder

import android.view.ViewGroup

import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

import jp.wasabeef.glide.transformations.BlurTransformation

import selsano.view.R
import selsano.view.data.model.internal.home.HomeSliderItem
import selsano.view.ui.base.viewholder.BaseViewHolder
import selsano.view.ui.root.home.adapter.SliderPagerAdapter
import selsano.view.util.helper.GlideApp

import kotlinx.android.synthetic.main.item_home_slider.view.*

class SliderViewHolder(
    parent: ViewGroup,
    private val itemClickCallback: ((HomeSliderItem) -> Unit)?
) : BaseViewHolder(parent, R.layout.item_home_slider) {

    fun bind(itemList: List<HomeSliderItem>) {
        with(itemView) {
            with (vpSlider) {
                val sliderPagerAdapter = SliderPagerAdapter(itemList, itemClickCallback)
                adapter = sliderPagerAdapter

                // Pager positions run one ahead of list indices, so page 1 shows the first item;
                // position 0 and realCount + 1 act as wrap-around edges.
                setCurrentItem(1, false)

                pageMargin = context.resources.getDimensionPixelOffset(R.dimen.spacing_16)

                // A rebound holder drops the listener of its earlier list before adding this one.
                clearOnPageChangeListeners()
                addOnPageChangeListener(object: ViewPager.OnPageChangeListener {
                    var jumpPosition = -1

                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) { }

                    override fun onPageSelected(position: Int) {
                        // Landing on an edge only records the jump: with realCount 3, page 0 leads
                        // to page 3 and page 4 leads to page 1.
                        if (position == 0) {
                            jumpPosition = sliderPagerAdapter.realCount
                        } else if (position == sliderPagerAdapter.realCount + 1) {
                            jumpPosition = 1
                        }

                        // Page 0 gives index -1 and is skipped, as is any index past itemList.
                        val backgroundPosition = position - 1
                        if (backgroundPosition in 0..itemList.lastIndex) {
                            updateBackground(itemList.getOrNull(backgroundPosition)?.imageUrl)
                        }
                    }

                    override fun onPageScrollStateChanged(state: Int) {
                        // Waiting for idle lets the swipe animation finish before the unanimated
                        // jump; resetting to -1 stops a repeat.
                        if (jumpPosition >= 0 && state == ViewPager.SCROLL_STATE_IDLE) {
                            setCurrentItem(jumpPosition, false)
                            jumpPosition = -1
                        }
                    }
                })
            }

            // Matches the opening page 1; an empty list passes null to Glide.
            updateBackground(itemList.getOrNull(0)?.imageUrl)
        }
    }

    private fun updateBackground(imageUrl: String?) {
        // The current drawable is the placeholder, so the old blurred image stays until the new
        // one cross-fades in.
        GlideApp.with(itemView.imgSliderBackground)
            .load(imageUrl)
            .transform(BlurTransformation(30, 6))
            .placeholder(itemView.imgSliderBackground.drawable)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(itemView.imgSliderBackground)
    }
}
