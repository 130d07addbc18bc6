/*
 * Recomputes the compound-drawable bounds after every layout and before every draw, shifting the
 * left and right icons inwards so that icons and text sit as one centred group.
 */
package selsano.view.util

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/**
 * A button whose compound drawable (left or right) is drawn next to the text, the two
 * centred together, instead of at the button's edge.
 */
open class OmegaCenterIconButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.buttonStyle
) : AppCompatButton(context, attrs, defStyleAttr) {

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        centerDrawables()
    }

    override fun onDraw(canvas: Canvas) {
        // Runs before drawing too, so the bounds follow text or drawable changes that caused no
        // new layout.
        centerDrawables()
        super.onDraw(canvas)
    }

    private fun centerDrawables() {
        // Resolved left/right drawables; TextView places them at the padding edges and centres the
        // text between them, so moving both inwards by the same inset centres the whole group.
        val drawables = compoundDrawables
        val left = drawables[0]
        val right = drawables[2]
        if (left == null && right == null) return

        // Measured as drawn, e.g. upper-cased by textAllCaps.
        val label = (transformationMethod?.getTransformation(text, this) ?: text)?.toString() ?: ""
        // Text wider than the space inside the padding counts only as that space.
        val textWidth = minOf(paint.measureText(label).toInt(), width - paddingLeft - paddingRight)
        val iconWidth = (left?.intrinsicWidth ?: 0) + (right?.intrinsicWidth ?: 0)
        val icons = (if (left != null) 1 else 0) + (if (right != null) 1 else 0)
        val contentWidth = textWidth + iconWidth + compoundDrawablePadding * icons
        // E.g. width 300, padding 16 on each side, text 100, one 24-wide icon and padding 8 give
        // content 132 and inset (268 − 132) / 2 = 68; content that is too wide gives 0, which
        // leaves the icons at the edges.
        val inset = ((width - paddingLeft - paddingRight - contentWidth) / 2).coerceAtLeast(0)

        left?.let { it.setBounds(inset, 0, inset + it.intrinsicWidth, it.intrinsicHeight) }
        // The right icon is drawn from the right edge, so a negative offset moves it left.
        right?.let { it.setBounds(-inset, 0, -inset + it.intrinsicWidth, it.intrinsicHeight) }
    }
}
