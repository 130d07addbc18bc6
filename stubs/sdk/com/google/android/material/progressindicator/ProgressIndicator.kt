// Stand-in for material's ProgressIndicator (com.google.android.material.progressindicator; only
// in material 1.3.0 alphas, not served here): a plain horizontal, determinate progress bar
// (0..max, default 100) with setProgressCompat().
package com.google.android.material.progressindicator

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

class ProgressIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.progressBarStyleHorizontal
) : ProgressBar(context, attrs, defStyleAttr) {

    /** Sets the progress, animating the change when [animated] is true. */
    fun setProgressCompat(progress: Int, animated: Boolean) {
        if (isIndeterminate) isIndeterminate = false
        setProgress(progress, animated)
    }
}
