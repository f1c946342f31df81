/*
 * Binds each MeshCardModel in the list to an item_mesh_record row, showing its name and test time
 * and painting the row in the record's own color. RecyclerView sizes the list with getItemCount,
 * inflates rows in onCreateViewHolder, and onBindViewHolder hands the position to the inner
 * ViewHolder. The ViewHolder reads the adapter's list at bind time.
 */
package com.zenbeza.colorimeter.ui.mesh.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.data.test.model.MeshCardModel
import com.zenbeza.colorimeter.utils.ColorSpaceUtils

/**
 *
 *    desc   : Mesh颜色记录列表的Adapter
 *
 */
class MeshRecordAdapter(var list:MutableList<MeshCardModel>):RecyclerView.Adapter<MeshRecordAdapter.ViewHolder>() {
    override fun getItemCount(): Int {
        // Since list is a public var, a replacement list is used from the next count and bind
        // onward.
        return list.size
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The parent is passed so the XML layout params apply, but attachToRoot is false because
        // RecyclerView attaches rows itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_mesh_record, parent, false)
        return ViewHolder(view)
    }
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(position)
    }
    inner class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView) {
        fun setData(position: Int){
            // Being an inner class, the holder reads the adapter's current list rather than a copy
            // taken at creation.
            val itemData = list[position]
            itemView.apply {
                itemData?.let {
                    findViewById<TextView>(R.id.mTvMeshItemName).text=itemData.colorName
                    findViewById<TextView>(R.id.mTvMeshItemTime).text=itemData.testTime
                    // A "#" is prepended, so colorHex must be bare hex, e.g. "1A2B3C" becomes
                    // "#1A2B3C". Color.parseColor throws IllegalArgumentException for any other
                    // form.
                    findViewById<LinearLayout>(R.id.mLlMeshItemContainer).setBackgroundColor(Color.parseColor("#"+itemData.colorHex))
                    // One resolved text color is applied to both the name and the time, so they
                    // always match.
                    val textColor = ColorSpaceUtils.getTextColor(itemData.textColor)
                    findViewById<TextView>(R.id.mTvMeshItemName).setTextColor(Color.parseColor(textColor))
                    findViewById<TextView>(R.id.mTvMeshItemTime).setTextColor(Color.parseColor(textColor))
                }
            }
        }
    }
}
