package selsano.view.ui.base.adapter

import androidx.recyclerview.widget.RecyclerView

/**
 * Common base of the app's RecyclerView adapters.
 */
abstract class BaseRvAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>()
