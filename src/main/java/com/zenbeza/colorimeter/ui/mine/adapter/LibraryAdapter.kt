/*
 * Shows stored colour cards as a list, adding one empty placeholder row while there are fewer than
 * ten cards. getItemViewType marks real cards as type 1 and the placeholder as type 2.
 * onCreateViewHolder inflates a different layout for each type, and setData fills card fields only
 * for type 1. Each card row decodes its hex data into a DataModel to build a colour-space summary.
 * It also tints its background with the card's own hex colour.
 */
package com.zenbeza.colorimeter.ui.mine.adapter

import android.annotation.SuppressLint
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.data.folder.model.ColorCardModel
import com.zenbeza.colorimeter.entity.DataModel
import com.zenbeza.colorimeter.utils.ByteUtils
import com.zenbeza.colorimeter.utils.ShapeUtils
import com.zenbeza.colorimeter.utils.SystemData
import kotlinx.android.synthetic.main.item_library.view.*

class LibraryAdapter(
    val list: MutableList<ColorCardModel>
) : RecyclerView.Adapter<LibraryAdapter.ViewHolder>() {

    // one extra empty slot while fewer than 10 cards are stored
    override fun getItemCount(): Int {
        // For example, 3 cards give 4 rows and 10 cards give 10 rows. 12 cards give 12 rows, so
        // the count is not capped at ten.
        return if (list.size < 10) list.size + 1 else list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Any type other than 1 gets the empty layout.
        return if (viewType != 1) {
            ViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_library_empty,
                    parent,
                    false
                )
            )
        } else {
            ViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_library,
                    parent,
                    false
                )
            )
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Only the position equal to list.size is a placeholder. With 3 cards, positions 0 to 2
        // are type 1 and position 3 is type 2.
        return if (position < list.size) 1 else 2
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(position)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun setData(position: Int) {
            with(itemView) {
                // Runs for both types, so both layouts need a view with this id. With 3 cards the
                // placeholder shows "4".
                findViewById<TextView>(R.id.mTvNumber).text = "${position + 1}"
                // Type 2 holders are never bound with card data, because the two types never share
                // holders.
                if (getItemViewType(position) == 1) {
                    with(list[position]) {
                        // A textColor of 0 gives black text, and any other value gives white.
                        val color = if (textColor == 0) {
                            ContextCompat.getColor(context, R.color.tv_black)
                        } else {
                            ContextCompat.getColor(context, R.color.tv_white)
                        }
                        mTvName.setTextColor(color)
                        mTvColor.setTextColor(color)
                        mTvContent.setTextColor(color)
                        mTvName.text = colorName
                        mTvColor.text = "#${colorHex}"
                        // A non-empty imgUrl wins. Without one, isLocalData picks the orange or
                        // blue round drawable.
                        if (!TextUtils.isEmpty(imgUrl)) {
                            // Disk and memory caching are both off, so every bind loads the image
                            // again from imgUrl.
                            Glide.with(context).load(imgUrl)
                                .apply(
                                    RequestOptions.circleCropTransform()
                                        .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                                )
                                .into(mIvIcon)
                        } else if (isLocalData) {
                            mIvIcon.setImageResource(R.drawable.shape_round_card_orange)
                        } else {
                            mIvIcon.setImageResource(R.drawable.shape_round_card_blue)
                        }
                        // The hex string becomes bytes and is combined with the spectrum step,
                        // start and end. The colour type, angle, light source and colour-space
                        // fields it yields feed the summary text.
                        val dataModel = DataModel(ByteUtils.hexStr2bytes(data), spectrumStep, spectrumStart, spectrumEnd)
                        mTvContent.text = SystemData.getColorSpaceParamString(
                            dataModel.colorType,
                            dataModel.angle1,
                            dataModel.lightSource1,
                            dataModel.colorSpace,
                            dataModel.colorSpaceData
                        )
                        // 15sp is turned into pixels with the display metrics, so the value scales
                        // with screen density and font size.
                        itemContainer.background = ShapeUtils.setShapeColor(
                            "#$colorHex",
                            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15f, resources.displayMetrics)
                        )
                    }
                }
            }
        }
    }
}
