/*
 * Lists samples for multi-selection, showing each name and a check box that is ticked when the
 * row's position is in multiSelected. Because isEditable is fixed at construction, the boxes are
 * all shown or all hidden for the adapter's lifetime. Binding only reads multiSelected, so rows
 * must be rebound after it changes.
 */
package com.zenbeza.colorimeter.ui.test.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.data.test.model.TestSampleModel

/**
 * Multi-select list of samples; the check boxes show only when the list is the one being edited.
 */
class EditSampleRecordAdapter(val list: MutableList<TestSampleModel>, val isEditable: Boolean) :
    RecyclerView.Adapter<EditSampleRecordAdapter.ViewHolder>() {
    /**
     * Positions of checked rows, not item ids.
     */
    val multiSelected = mutableListOf<Int>()

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(position: Int) {
            val mCb = itemView.findViewById<CheckBox>(R.id.mCb)
            // INVISIBLE keeps the box's space, so the rows keep the same layout whether or not
            // they can be edited.
            mCb.visibility = if (isEditable) View.VISIBLE else View.INVISIBLE
            // The check state is set on every bind because recycled holders keep the state of the
            // row they last showed.
            mCb.isChecked = multiSelected.contains(position)
            itemView.findViewById<TextView>(R.id.mTvName).text = list[position].name
            // The shared item_test_record layout has a count field that this list does not use.
            // GONE removes it and frees its space.
            itemView.findViewById<TextView>(R.id.mTvNum).visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_test_record, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(position)
    }
}
