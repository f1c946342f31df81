/*
 * Shows exactly five rows inflated from layout_mine_item. Binding sets nothing, so each row shows
 * only the layout's static content.
 */
package com.zenbeza.colorimeter.ui.mine.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zenbeza.colorimeter.R

class MineAdapter : RecyclerView.Adapter<MineAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_mine_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(position)
    }

    override fun getItemCount(): Int {
        // The count is fixed at five, whatever data exists elsewhere.
        return 5
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(position: Int) {
            // The block is empty, so the position is unused and recycled rows need no reset.
            with(itemView) {
            }
        }
    }
}
