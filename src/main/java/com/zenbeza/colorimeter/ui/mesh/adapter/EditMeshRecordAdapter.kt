/*
 * Binds MeshCardModel entries to the same item_edit_mesh_record row layout, showing the card's
 * background color, name, test time and a selection check box. multiSelected stores positions, not
 * models, and is read on each bind, so a change to it appears only after the adapter is notified
 * for the affected positions.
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
import com.zenbeza.colorimeter.data.test.model.MeshCardModel

class EditMeshRecordAdapter(val list: MutableList<MeshCardModel>) :
    RecyclerView.Adapter<EditMeshRecordAdapter.ViewHolder>() {
    val multiSelected = mutableListOf<Int>()

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(position: Int) {
            val bean = list[position]
            // The '#' is prepended here, so colorHex must hold bare hex digits such as "00AAFF",
            // or parseColor throws.
            itemView.setBackgroundColor(Color.parseColor("#" + bean.colorHex))
            val mCb = itemView.findViewById<CheckBox>(R.id.mCb)
            mCb.isChecked = multiSelected.contains(position)
            val mTvName = itemView.findViewById<TextView>(R.id.mTvName)
            mTvName.text = bean.colorName
            val mTvTime = itemView.findViewById<TextView>(R.id.mTvTime)
            mTvTime.text = bean.testTime
            // Zero means dark text and every other value means light text, matching the background
            // chosen for the card.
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
