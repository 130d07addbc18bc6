/*
 * Plays frames at a fixed intrinsic size and, for one-shot runs, schedules a finish callback on
 * the main thread after the frames' summed durations.
 */
package selsano.view.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.AnimationDrawable
import android.os.Handler
import android.os.Looper

/**
 * A frame animation drawn at [width] x [height] that calls [onAnimationFinish] once the last frame
 * of a one-shot run has been shown for its duration.
 */
abstract class MyAnimationDrawable(
    private val context: Context,
    private val width: Int,
    private val height: Int
) : AnimationDrawable() {

    private val handler = Handler(Looper.getMainLooper())

    abstract fun onAnimationFinish()

    override fun getIntrinsicWidth() = width

    override fun getIntrinsicHeight() = height

    override fun draw(canvas: Canvas) {
        // Each frame is stretched to the drawable's own bounds before it is drawn.
        current?.setBounds(bounds)
        super.draw(canvas)
    }

    override fun start() {
        super.start()
        if (isOneShot) {
            // E.g. three frames of 100 ms each give a 300 ms delay.
            val total = (0 until numberOfFrames).sumOf { getDuration(it) }.toLong()
            handler.postDelayed({ onAnimationFinish() }, total)
        }
    }
}
