/*
 * Binds a fixed list of continue-watching items to AllContinueWatchViewHolder rows and passes the
 * dot-menu and video callbacks to every holder it creates.
 */
package selsano.view.ui.continue_watching

import android.view.ViewGroup

import selsano.view.data.model.internal.home.UserRemainingResponse
import selsano.view.ui.base.adapter.BaseRvAdapter
import selsano.view.ui.common.viewholder.AllContinueWatchViewHolder

class AllContinueRecyclerViewAdapter(
  private var itemList: List<UserRemainingResponse>,
  private val dotCallBack: (UserRemainingResponse) -> Unit,
  private val videoCallBack: (UserRemainingResponse) -> Unit,
) : BaseRvAdapter<AllContinueWatchViewHolder>() {

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AllContinueWatchViewHolder {
    return AllContinueWatchViewHolder(parent, dotCallBack, videoCallBack)
  }

  override fun onBindViewHolder(holder: AllContinueWatchViewHolder, position: Int) {
    // The position indexes the list given to the constructor, so the list must not shrink while
    // this adapter is attached; the owning fragment builds a new adapter after a delete.
    holder.bind(itemList[position])
  }

  override fun getItemCount(): Int {
    return itemList.size
  }
}
