/*
 * Shows each MeshFolderBean as one item_mesh_folder row carrying only its folder name. list is a
 * var read on every getItemCount and bind, so a caller may replace it but must notify the adapter
 * afterwards.
 */
package com.zenbeza.colorimeter.ui.mesh.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zenbeza.colorimeter.R

class MeshFolderAdapter(var list: MutableList<MeshFolderBean>) :
    RecyclerView.Adapter<MeshFolderAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * position indexes list directly, so it must be below the list's current size.
         */
        fun setData(position: Int) {
            val bean = list[position]
            val mTvMeshFolderName = itemView.findViewById<TextView>(R.id.mTvMeshFolderName)
            mTvMeshFolderName.text = bean.folderName
        }

    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_mesh_folder, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(position)
    }
}
