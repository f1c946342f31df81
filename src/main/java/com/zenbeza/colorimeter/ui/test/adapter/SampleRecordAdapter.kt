/*
 * Lists samples for single selection with item_test_record rows. Only the row whose position
 * equals singleSelected is ticked, and the count field stays hidden. After singleSelected changes,
 * both the old and the new row must be rebound to update their boxes.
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
 * Single-select list of the samples of a standard; -1 means no sample is selected.
 */
class SampleRecordAdapter(val list: MutableList<TestSampleModel>, var singleSelected: Int = -1) :
    RecyclerView.Adapter<SampleRecordAdapter.ViewHolder>() {
    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_test_record, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(position)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(position: Int) {
            // With the default of -1, no position matches, so every box starts unticked.
            itemView.findViewById<CheckBox>(R.id.mCb).isChecked = position == singleSelected
            itemView.findViewById<TextView>(R.id.mTvName).text = list[position].name
            // The count field of the shared layout is unused in this list, so GONE removes it and
            // the space it would take.
            itemView.findViewById<TextView>(R.id.mTvNum).visibility = View.GONE
        }
    }
}
