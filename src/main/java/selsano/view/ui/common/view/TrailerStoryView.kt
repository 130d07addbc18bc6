/*
 * Draws a ring of arcs around a circular image, one arc per trailer, with the watched ones in a
 * second colour. The setters keep the total at least 1 and cap the watched count. onSizeChanged
 * shrinks the image to leave room for the ring, then installs a background Drawable built around a
 * centred RectF. That Drawable reads both counts and the shared Paint each time it draws.
 */
package selsano.view.ui.common.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import de.hdodenhof.circleimageview.CircleImageView
import selsano.view.R
import selsano.view.util.dpToPx
import selsano.view.util.extension.getCompatColor

class TrailerStoryView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Starts at 1 so that a view with no counts set draws one full circle; no setter stores a
     * value below 1.
     */
    private var totalTrailerCount = 1

    private var watchedTrailerCount = 0

    /**
     * Watched is capped by the total as passed, before a non-positive total becomes 1; for example
     * (5, 8) gives 5 and 5.
     */
    fun setTrailerCounts(totalTrailerCount: Int, watchedTrailerCount: Int) {
        this.totalTrailerCount = if (totalTrailerCount > 0) totalTrailerCount else 1
        this.watchedTrailerCount =
            if (watchedTrailerCount > totalTrailerCount) totalTrailerCount
            else watchedTrailerCount
    }

    /**
     * Watched is lowered only when it exceeds the new count; for example watched 4 with
     * setTotalTrailerCount(2) gives 2.
     */
    fun setTotalTrailerCount(totalCount: Int) {
        totalTrailerCount = if (totalCount > 0) totalCount else 1
        if (totalCount < watchedTrailerCount) watchedTrailerCount = totalCount
    }

    /**
     * The cap uses the current total, so calling this before setTotalTrailerCount caps against the
     * old total; for example total 3 with 5 gives 3.
     */
    fun setWatchedTrailerCount(watchedCount: Int) {
        watchedTrailerCount =
            if (watchedCount > totalTrailerCount) totalTrailerCount
            else watchedCount
    }

    private var mPaintBar: Paint = Paint()

    private var colorIntUnwatchedBar = 0
    private var colorIntWatchedBar = 0

    private val barImageSpacing: Float
    private val barStroke: Float
    /**
     * The gap in degrees left between neighbouring arcs.
     */
    private val barPartSpacingAngle: Float

    init {
        colorIntUnwatchedBar = context.getCompatColor(R.color.cornflowerBlue)
        colorIntWatchedBar = context.getCompatColor(R.color.transparent)
        barImageSpacing = 3.dpToPx()
        barStroke = 1.5f.dpToPx()
        barPartSpacingAngle = 5f
        if (watchedTrailerCount > totalTrailerCount) {
            watchedTrailerCount = totalTrailerCount
        }
        // draw resets this colour at the first arc of every pass, so a colour left over from the
        // last pass never carries into the next one.
        mPaintBar.color = colorIntUnwatchedBar
        mPaintBar.style = Paint.Style.STROKE
        mPaintBar.isAntiAlias = true
        mPaintBar.strokeWidth = barStroke
        LayoutInflater.from(context).inflate(R.layout.view_trailerstory, this, true)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        var width = width.toFloat()
        var height = height.toFloat()

        // One stroke and one spacing are taken off each side; for example a 60px view with a 3px
        // stroke and 6px spacing leaves a 42px image.
        val imageWidth = width - barStroke - barImageSpacing - barStroke - barImageSpacing
        val imageHeight = height - barStroke - barImageSpacing - barStroke - barImageSpacing
        val imgTrailerImage = findViewById<CircleImageView>(R.id.imgTrailerImage)
        val lParams = imgTrailerImage.layoutParams as LayoutParams
        lParams.width = imageWidth.toInt()
        lParams.height = imageHeight.toInt()
        imgTrailerImage.layoutParams = lParams

        // Adding the spacing back gives the ring's rectangle, 54px in the example. It is centred
        // so that one stroke width is left on each side, and half of the stroke is drawn outside
        // the rectangle's edge.
        width = imageWidth + barImageSpacing + barImageSpacing
        height = imageHeight + barImageSpacing + barImageSpacing

        val barRect =
            RectF((w - width) / 2, (h - height) / 2, ((w - width) / 2) + width, ((h - height) / 2) + height)
        val drawableBar = object : Drawable() {
            override fun draw(canvas: Canvas) {
                // With 4 trailers and a 5° gap each arc spans (360 - 20) / 4 = 85°, and each start
                // is 90° after the last one. A single trailer gets 360° and a step of 0.
                var partAngle: Float =
                    if (totalTrailerCount != 1)
                        (360 - totalTrailerCount * barPartSpacingAngle) / totalTrailerCount
                    else
                        360f

                val spacedPartAngle =
                    if (partAngle < 360) partAngle + barPartSpacingAngle
                    else 0f

                for (i in 0 until totalTrailerCount) {
                    if (i == 0) mPaintBar.color = colorIntUnwatchedBar
                    // The last watchedTrailerCount arcs use colorIntWatchedBar; for example 4
                    // total with 1 watched switches at i = 3. With 0 watched the index is never
                    // reached.
                    if (i == totalTrailerCount - watchedTrailerCount)
                        mPaintBar.color = colorIntWatchedBar

                    // Canvas angles run clockwise from three o'clock, so 270 starts the first arc
                    // at the top.
                    canvas.drawArc(barRect, 270 + (i * spacedPartAngle), partAngle, false, mPaintBar)
                }
            }

            override fun getOpacity() = PixelFormat.TRANSLUCENT
            override fun setAlpha(alpha: Int) {}
            override fun setColorFilter(colorFilter: ColorFilter?) {}
        }

        // A new Drawable with a fresh rectangle replaces the background on every size change.
        background = drawableBar
    }
}
