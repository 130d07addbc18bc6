/*
 * Shows a list of Content items as rows with a cover image, label, title, a day/time line and a
 * follow button. Each holder reports taps as an adapter position, and the adapter turns that
 * position into the Content to pass to the outer callbacks. The follow button's state comes from
 * content.isFollowed on each bind. A tap on it flips that state on screen only when a user is
 * logged in, but the follow callback is always invoked.
 */
package selsano.view.ui.root.home.adapter

import android.app.Application
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import selsano.view.R
import selsano.view.data.local.SharedPreferencesManager
import selsano.view.data.model.internal.common.Content
import selsano.view.util.helper.GlideApp
import kotlinx.android.synthetic.main.item_content.view.*

class ContentsRvAdapter(
    private var contentList: List<Content>,
    private var isSeries: Boolean,
    private var itemClickCallback: (Content) -> Unit,
    private var contentFollowClickCallback: (Content) -> Unit
) :
    RecyclerView.Adapter<ContentsRvAdapter.ContentViewHolder>() {

    // The holder gets the adapter's own position handlers, so listeners set once at creation look
    // up whatever item sits at that position when tapped.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentViewHolder {
        return ContentViewHolder(
            parent = parent,
            isSeries = isSeries,
            itemClickPositionCallback = ::onItemClick,
            contentFollowClickCallback = ::onContentFollowClick
        )
    }

    override fun onBindViewHolder(holder: ContentViewHolder, position: Int) {
        holder.bind(contentList[position])
    }

    override fun getItemCount(): Int = contentList.size

    // A tap on a row being removed or rebound comes with NO_POSITION and does nothing.
    private fun onItemClick(itemPosition: Int) {
        contentList.getOrNull(itemPosition)?.let(itemClickCallback)
    }

    private fun onContentFollowClick(itemPosition: Int) {
        // Same position lookup as onItemClick, so a stale NO_POSITION tap is dropped here too.
        contentList.getOrNull(itemPosition)?.let(contentFollowClickCallback)
    }

    class ContentViewHolder(parent: ViewGroup, private var isSeries: Boolean, itemClickPositionCallback: (position: Int) -> Unit, contentFollowClickCallback: (position: Int) -> Unit) :
        RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_content, parent, false)) {

        /**
         * Listeners are attached once per holder; adapterPosition is read at tap time, so a
         * recycled holder reports its current row.
         */
        init {
            itemView.setOnClickListener {
                itemClickPositionCallback(adapterPosition)
            }

            itemView.imgBtnFollow.setOnClickListener {
                // Login state is read again on every tap rather than cached in the holder.
                val sharedPreferences = SharedPreferencesManager.newInstance(parent.context.applicationContext as Application)
                if (sharedPreferences.loggedInUser != null){
                    // This flips only the view. The Content is not changed, so a later rebind
                    // shows isFollowed again.
                    itemView.imgBtnFollow.isActivated = !itemView.imgBtnFollow.isActivated
                }
                contentFollowClickCallback(adapterPosition)
            }
        }

        fun bind(content: Content) {


            // set image
            GlideApp.with(itemView)
                .load(content.images?.getOrNull(4))
                .into(itemView.imgSeriesCover)

            //  set label text
            if (content.label.isNullOrEmpty()) {
                // Both branches set visibility because recycled holders keep the previous row's
                // state.
                itemView.tvLabel.visibility = View.GONE
            } else {
                itemView.tvLabel.visibility = View.VISIBLE
                itemView.tvLabel.text = content.label
            }

            // A null isFollowed shows the button as inactive and disables it.
            if (content.isFollowed != null) {
                itemView.imgBtnFollow.isActivated = content.isFollowed!!
                itemView.imgBtnFollow.isEnabled = true
            } else {
                itemView.imgBtnFollow.isActivated = false
                itemView.imgBtnFollow.isEnabled = false
            }

            //  set series title
            itemView.tvContentName.text = content.title

            //  set series broadcast time (some series might not have a broadcast time)
            //  (if it does have both date and time add spaces inbetween: 'Salı 20:00', else just the date text: 'Salı'
            if (content.time.isNullOrEmpty()) {
                // With no time, the day text is shown alone, with no span.
                itemView.tvContentDate.text = content.day
            } else {
                //  create new SpannableString with the full text and set its time text to bold
                val wholeTextSpanned = SpannableString(content.day + " " + content.time)
                // indexOf takes the first match: day "Salı" and time "20:00" give "Salı 20:00",
                // start 5, and bold runs over characters 5 to 10.
                val start = wholeTextSpanned.indexOf(content.time)
                wholeTextSpanned.setSpan(StyleSpan(Typeface.BOLD), start, start + content.time.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                itemView.tvContentDate.text = wholeTextSpanned
            }
        }
    }
}
