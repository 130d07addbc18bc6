/*
 * Base RecyclerView holder that can either inflate a layout resource into the parent or wrap a
 * view built elsewhere.
 */
package selsano.view.ui.base.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder : RecyclerView.ViewHolder {
    /**
     * attachToRoot is false because RecyclerView adds item views itself, but the parent still
     * supplies the layout params.
     */
    constructor(parent: ViewGroup, layoutRes: Int) : this(
        LayoutInflater.from(parent.context).inflate(
            layoutRes,
            parent,
            false
        )
    )
    constructor(itemView: View) : super(itemView)
}
