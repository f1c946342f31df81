/*
 * Lists a fixed array of eighteen illuminant names, one row each. The tick and the recommended
 * label are tied to fixed positions rather than to any state. Row 1 ("C") always shows the label
 * and row 4 ("D65") always shows the tick.
 */
package com.zenbeza.colorimeter.ui.mine.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zenbeza.colorimeter.R
import kotlinx.android.synthetic.main.item_select.view.*

class LightSourceSelectAdapter : RecyclerView.Adapter<LightSourceSelectAdapter.ViewHolder>() {
    // The order matters because setData refers to entries by index, so inserting an entry shifts
    // which names get the tick and label.
    val names = arrayOf(
        "A",
        "C",
        "D50",
        "D55",
        "D65",
        "D75",
        "F1",
        "F2(CWF)",
        "F3",
        "F4",
        "F5",
        "F6",
        "F7(DLE)",
        "F8",
        "F9",
        "F10(TPL5)",
        "F11(TL84/NBF)",
        "F12(TL83/U30)"
    )

    override fun getItemCount(): Int {
        return names.size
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
                mTvName.text = names[position]
                // A position match is the only test, so the label follows whatever name sits at
                // index 1.
                mTvRecommended.visibility = if (position == 1) View.VISIBLE else View.GONE
                // GONE collapses the tick's space on every row except index 4.
                mIvTick.visibility = if (position == 4) View.VISIBLE else View.GONE
            }
        }
    }
}
