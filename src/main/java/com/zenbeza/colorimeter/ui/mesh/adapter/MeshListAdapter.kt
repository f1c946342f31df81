/*
 * Renders each MeshFolderBean as a rounded card filled with its own color, showing the card name,
 * the hex code and the difference description, plus an icon. setData first colors the text from
 * the black or white resource, then overwrites that with the string from
 * ColorSpaceUtils.getTextColor, so the second color is the one shown. When imgUrl is non-empty,
 * the icon is loaded through Glide as a circle crop. Otherwise a fixed orange shape marks local
 * data and a blue shape marks data that is not local.
 */
package com.zenbeza.colorimeter.ui.mesh.adapter

import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.utils.ColorSpaceUtils
import com.zenbeza.colorimeter.utils.ShapeUtils

class MeshListAdapter(var list: MutableList<MeshFolderBean>) :
    RecyclerView.Adapter<MeshListAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(position: Int) {
            val bean = list[position]
            val color = if (bean.textColor == 0) {
                ContextCompat.getColor(itemView.context, R.color.tv_black)
            } else {
                ContextCompat.getColor(itemView.context, R.color.tv_white)
            }
            itemView.findViewById<TextView>(R.id.mTvName).setTextColor(color)
            itemView.findViewById<TextView>(R.id.mTvColor).setTextColor(color)
            itemView.findViewById<TextView>(R.id.mTvContent).setTextColor(color)
            
            
            val mTvName = itemView.findViewById<TextView>(R.id.mTvName)
            mTvName.text = bean.colorCardName
            val mTvColor = itemView.findViewById<TextView>(R.id.mTvColor)
            // colorHex has no '#' of its own, so "FFFFFF" is shown as "#FFFFFF".
            mTvColor.text = "#" + bean.colorHex
            val mTvContent = itemView.findViewById<TextView>(R.id.mTvContent)
            mTvContent.text = bean.meshDiffDescribe
            // The bean's 0 or 1 flag is mapped to a color string, which Color.parseColor must
            // accept; these calls replace the resource colors set above.
            val textColor = ColorSpaceUtils.getTextColor(bean.textColor)
            itemView.findViewById<TextView>(R.id.mTvName)
                .setTextColor(Color.parseColor(textColor))
            itemView.findViewById<TextView>(R.id.mTvColor)
                .setTextColor(Color.parseColor(textColor))
            itemView.findViewById<TextView>(R.id.mTvContent)
                .setTextColor(Color.parseColor(textColor))
            // 15 sp is converted to pixels using the device's display metrics, so the value passed
            // alongside the background color grows with the user's font scale.
            itemView.background = ShapeUtils.setShapeColor(
                "#" + bean.colorHex,
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP,
                    15f,
                    itemView.resources.displayMetrics
                )
            )


            if (!TextUtils.isEmpty(bean.imgUrl)) {
                // Disk and memory caching are both off, so an image replaced at the same URL loads
                // fresh, at the cost of a new fetch on every bind.
                val options = RequestOptions.circleCropTransform()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                Glide.with(itemView.context)
                    .load(bean.imgUrl)
                    .apply(options)
                    .into(itemView.findViewById<ImageView>(R.id.mIvIcon))
            } else {
                // Both branches set a resource explicitly, which replaces the image a recycled row
                // was showing for an earlier bean.
                if (bean.isLocalData) {
                    itemView.findViewById<ImageView>(R.id.mIvIcon)
                        .setImageResource(R.drawable.shape_round_card_orange)
                } else {
                    itemView.findViewById<ImageView>(R.id.mIvIcon)
                        .setImageResource(R.drawable.shape_round_card_blue)
                }
            }

        }

    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_mesh_list_card_color, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(position)
    }
}
