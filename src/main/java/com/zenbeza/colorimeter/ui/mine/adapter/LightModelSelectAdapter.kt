/*
 * Lists MapModel names, with one tick and an optional "recommended" label, both placed by position
 * indices held in the adapter. singleSelected defaults to the first row. recommended defaults to
 * -1, which matches no position, so no label shows. Changing either var has no visible effect
 * until the caller notifies the adapter.
 */
package com.zenbeza.colorimeter.ui.mine.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.entity.MapModel
import kotlinx.android.synthetic.main.item_select.view.*

class LightModelSelectAdapter(val list: MutableList<MapModel>, var singleSelected: Int = 0, var recommended: Int = -1) :
    RecyclerView.Adapter<LightModelSelectAdapter.ViewHolder>() {
    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_select, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(position)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(position: Int) {
            with(itemView) {
                mTvName.text = list[position].name
                mTvRecommended.visibility = if (position == recommended) View.VISIBLE else View.GONE
                // INVISIBLE keeps the tick's space on unticked rows so names stay aligned, while
                // the label uses GONE.
                mIvTick.visibility = if (position == singleSelected) View.VISIBLE else View.INVISIBLE
            }
        }
    }
}
