/*
 * Shows a list of image URLs as ViewPager pages, building one ImageView per page and letting Glide
 * load it asynchronously. Each view is returned as its own page key and removed when the pager
 * destroys it. Tapping any image calls the same callback, with no position passed.
 */
package selsano.view.ui.photogallery.adapter

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import selsano.view.R
import selsano.view.util.extension.getCompatColor
import selsano.view.util.helper.GlideApp

class PhotoGalleryVpAdapter(
    private val imageList: List<String>,
    private val itemClickCallback: () -> Unit
) : PagerAdapter() {

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = ImageView(container.context).apply {
            // Height wraps the loaded image, and FIT_CENTER keeps the whole image visible.
            layoutParams =
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            scaleType = ImageView.ScaleType.FIT_CENTER
        }

        GlideApp.with(container.context)
            .load(imageList[position])
            .placeholder(ColorDrawable(container.context.getCompatColor(R.color.transparent)))
            .into(view)

        container.addView(view)
        view.setOnClickListener { itemClickCallback() }
        return view
    }

    override fun getCount(): Int = imageList.size

    /**
     * instantiateItem returns the ImageView itself as the key, so the view and the key are
     * compared directly.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean = `object` == view

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
