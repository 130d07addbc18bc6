/*
 * Names the three video kinds, each tied to a string resource that holds its display label.
 */
package selsano.view.data.model.internal.video

import android.content.Context
import androidx.annotation.StringRes
import selsano.view.R

/**
 * The kind of a video; Video parcels it by name.
 */
enum class VideoType(@StringRes private val label: Int) {
    Episode(R.string.video_type_episode),
    Trailer(R.string.video_type_trailer),
    SpecialClip(R.string.video_type_special_clip);

    /**
     * The label is resolved through the given context's resources, so it follows that context's
     * locale.
     */
    fun getLabel(context: Context): String = context.getString(label)
}
