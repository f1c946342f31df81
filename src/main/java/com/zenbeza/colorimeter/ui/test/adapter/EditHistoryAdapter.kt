/*
 * Lists projects for multi-select editing. Each row shows the project's name, its saveTime
 * formatted by DateUtil, and a check box that is ticked when the row's position is in
 * multiSelected. Binding only reads multiSelected, so after changing it the affected rows must be
 * rebound before their boxes update.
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
 * The list is held by reference. Entries in multiSelected are indexes into it, so inserting or
 * removing items shifts which rows they mark.
 */
class EditHistoryAdapter(val list: MutableList<ProjectTestModel>) :
    RecyclerView.Adapter<EditHistoryAdapter.ViewHolder>() {
    /**
     * Positions of checked rows, not project ids.
     */
    val multiSelected = mutableListOf<Int>()

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(position: Int) {
            val bean = list[position]
            // The box is set on every bind, ticked or not, because a recycled holder keeps the
            // previous row's check state.
            itemView.findViewById<CheckBox>(R.id.mCb).isChecked = multiSelected.contains(position)
            itemView.findViewById<TextView>(R.id.mTvName).text = bean.name
            itemView.findViewById<TextView>(R.id.mTvTime).text = DateUtil.getDateToString(bean.saveTime)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_test_project, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(position)
    }
}
