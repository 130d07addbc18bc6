/*
 * A follow toggle built in code: a horizontal LinearLayout with a gradient background, holding a
 * square icon followed by a bold white label. Assigning isFollowing switches the icon's activated
 * state and switches the label between the follow and following strings.
 */
package selsano.view.ui.contentdetail.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import selsano.view.R
import selsano.view.util.extension.getCompatColor

class BigFollowButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    private val imgBtnFollowIcon: ImageView
    private val tvBtnFollowText: TextView

    /**
     * The initializer writes the backing field without running the setter, which is why init sets
     * the label to the follow text itself. The setter only runs on later assignments, after both
     * child views exist.
     */
    var isFollowing: Boolean = false
        set(value) {
            when {
                value -> {
                    imgBtnFollowIcon.isActivated = true
                    tvBtnFollowText.text = context.getString(R.string.contentdetail_following)
                }

                else -> {
                    imgBtnFollowIcon.isActivated = false
                    tvBtnFollowText.text = context.getString(R.string.contentdetail_follow)
                }
            }
            tvBtnFollowText.requestLayout()
            // The field is stored only after the views have changed.
            field = value
        }

    init {
        val margin8 = resources.getDimensionPixelSize(R.dimen.spacing_8)
        val margin12 = resources.getDimensionPixelSize(R.dimen.spacing_12)
        val margin20 = resources.getDimensionPixelSize(R.dimen.spacing_20)

        // Start and end get the 20 spacing, and top and bottom get the 12 spacing.
        // setPaddingRelative swaps start and end in right-to-left layouts.
        setPaddingRelative(margin20, margin12, margin20, margin12)
        setBackgroundResource(R.drawable.shape_bg_btn_blue_gradient)

        imgBtnFollowIcon = ImageView(context).apply {
            val iconSize = resources.getDimensionPixelSize(R.dimen.contentdetail_toolbar_img_btn_follow_icon_size)
            with(LayoutParams(iconSize, iconSize)) {
                gravity = Gravity.CENTER_VERTICAL
                marginEnd = margin8
                layoutParams = this
            }
            setImageResource(R.drawable.selector_ic_follow_transparent)
        }

        tvBtnFollowText = TextView(context).apply {
            // Zero width with weight 1 lets the label fill the width left over after the icon.
            with(LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)) {
                weight = 1f
                gravity = Gravity.CENTER_VERTICAL
                marginEnd = margin8
                layoutParams = this
            }
            setTextColor(context.getCompatColor(R.color.white))
            typeface = Typeface.DEFAULT_BOLD
            text = context.getString(R.string.contentdetail_follow)
        }

        addView(imgBtnFollowIcon)
        addView(tvBtnFollowText)
    }
}
