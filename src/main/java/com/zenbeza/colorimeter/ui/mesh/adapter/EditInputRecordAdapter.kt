/*
 * Binds ColorCardModel entries to item_edit_mesh_record rows, each painted in the card's own color
 * with a name, a test time and a check box. multiSelected holds row positions rather than items,
 * and every bind ticks the box only if its position is in that list, so removing or reordering
 * items leaves those positions pointing at different rows unless callers adjust them.
 */
package com.zenbeza.colorimeter.ui.mesh.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.data.folder.model.ColorCardModel

class EditInputRecordAdapter(val list: MutableList<ColorCardModel>) :
    RecyclerView.Adapter<EditInputRecordAdapter.ViewHolder>() {
    val multiSelected = mutableListOf<Int>()

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(position: Int) {
            val bean = list[position]
            // colorHex is stored without the leading '#', so "FF8800" becomes "#FF8800";
            // Color.parseColor throws IllegalArgumentException on a malformed value.
            itemView.setBackgroundColor(Color.parseColor("#" + bean.colorHex))
            val mCb = itemView.findViewById<CheckBox>(R.id.mCb)
            mCb.isChecked = multiSelected.contains(position)
            val mTvName = itemView.findViewById<TextView>(R.id.mTvName)
            mTvName.text = bean.colorName
            val mTvTime = itemView.findViewById<TextView>(R.id.mTvTime)
            mTvTime.text = bean.testTime
            // A textColor of 0 picks the dark text resource, and any other value picks the light
            // one.
            val color = if (bean.textColor == 0) {
                ContextCompat.getColor(itemView.context, R.color.tv_black)
            } else {
                ContextCompat.getColor(itemView.context, R.color.tv_white)
            }
            itemView.findViewById<TextView>(R.id.mTvName).setTextColor(color)
            itemView.findViewById<TextView>(R.id.mTvTime).setTextColor(color)
        }

    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_edit_mesh_record, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(position)
    }
}
