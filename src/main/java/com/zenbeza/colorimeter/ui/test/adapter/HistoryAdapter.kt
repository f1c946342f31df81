/*
 * Shows a read-only list of projects, each with its name and its saveTime formatted by DateUtil.
 * It reuses the item_test_project layout from the editing list but hides the check box.
 */
package com.zenbeza.colorimeter.ui.test.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.data.test.model.ProjectTestModel
import com.zenbeza.colorimeter.utils.DateUtil

/**
 * 测试项目列表的Adapter: name and save date of each project.
 */
class HistoryAdapter(val list: MutableList<ProjectTestModel>) : RecyclerView.Adapter<HistoryAdapter.ViewHolder>() {
    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_test_project, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(position)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(position: Int) {
            val itemData = list[position]
            // This list has no selection, so the layout's check box is removed with GONE, which
            // also frees the space it would take.
            itemView.findViewById<CheckBox>(R.id.mCb).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.mTvName).text = itemData.name
            // The time is formatted again on each bind, so a recycled holder always shows the date
            // of the row it now holds.
            itemView.findViewById<TextView>(R.id.mTvTime).text = DateUtil.getDateToString(itemData.saveTime)
        }
    }
}
