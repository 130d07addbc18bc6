/*
 * Binds one notification row: the constructor wires a whole-row click that reports the holder's
 * adapter position to the optional callback, and bind loads the image with Glide and fills three
 * text views from the Notification.
 */
package selsano.view.ui.common.viewholder

import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import de.hdodenhof.circleimageview.CircleImageView
import selsano.view.R
import selsano.view.data.model.internal.profile.Notification
import selsano.view.ui.base.viewholder.BaseViewHolder
import selsano.view.util.helper.GlideApp

class NotificationsViewHolder(
    parent: ViewGroup,
    notificationClickCallback: ((position: Int) -> Unit)?
) : BaseViewHolder(parent, R.layout.notification_item) {

    init {
        itemView.setOnClickListener {
            notificationClickCallback?.invoke(adapterPosition)
        }
    }

    fun bind(item: Notification) {
        with(itemView) {
            GlideApp.with(itemView).load(item.imageUrl)
                .into(findViewById<CircleImageView>(R.id.imgNotification))

            // The item's title goes into the content-name view, while spot goes into the view with
            // the title id.
            findViewById<AppCompatTextView>(R.id.tvNotificationContentName).text = item.title

            findViewById<AppCompatTextView>(R.id.tvNotificationTitle).text = item.spot

            findViewById<AppCompatTextView>(R.id.tvNotificationInfo).text = item.message
        }
    }
}
