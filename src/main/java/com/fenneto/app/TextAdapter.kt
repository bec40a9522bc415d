/*
 * A RecyclerView adapter that renders each item as a TextView row through the label function,
 * highlights the row at selected, and passes clicks and focus gains on with the item and its
 * current position.
 */
package com.fenneto.app

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** Minimal adapter of single-line focusable text rows used for the season and episode lists. */
class TextAdapter<T>(private val label: (T) -> String, private val onClick: (T, Int) -> Unit, private val onFocus: ((T, Int) -> Unit)? = null)
    : RecyclerView.Adapter<TextAdapter.VH>() {

    /** Highlighted (current) row, e.g. the selected season. */
    var selected: Int = -1
        set(v) { val old = field; field = v; if (old >= 0) notifyItemChanged(old); if (v >= 0) notifyItemChanged(v) }

    /**
     * Setting a new list redraws every row; selected keeps its value.
     */
    var items: List<T> = emptyList()
        set(v) { field = v; notifyDataSetChanged() }

    class VH(val tv: TextView) : RecyclerView.ViewHolder(tv)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val tv = LayoutInflater.from(parent.context).inflate(R.layout.item_text, parent, false) as TextView
        return VH(tv)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]
        holder.tv.text = label(item)
        // A rebound row is highlighted only when its position equals selected.
        holder.tv.isSelected = position == selected
        holder.tv.setOnClickListener {
            // The position is read when the event fires, because holders are reused; it is
            // negative while the holder is unbound, and such events are skipped.
            val p = holder.bindingAdapterPosition
            if (p >= 0) onClick(items[p], p)
        }
        holder.tv.setOnFocusChangeListener { _, focused ->
            val p = holder.bindingAdapterPosition
            // Only gaining focus triggers the callback, and only when onFocus was given.
            if (focused && p >= 0) onFocus?.invoke(items[p], p)
        }
    }

    override fun getItemCount() = items.size
}
