/*
 * Shows color card rows in selection mode, where the checkbox of each row is visible and is
 * checked when its position is in multiSelected. onBindViewHolder passes the position to
 * ViewHolder.setData. setData looks up the card and sets the checkbox, text colors, labels, icon,
 * summary and background from it. The caller fills multiSelected with list indices and rebinds
 * rows to show the change.
 */
package com.zenbeza.colorimeter.ui.colors.adapter

import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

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

import kotlinx.android.synthetic.main.item_card_color.view.*

class EditCardAdapter(val list: MutableList<ColorCardModel>) :
    RecyclerView.Adapter<EditCardAdapter.ViewHolder>() {

    // This holds list indices, not card objects. Nothing in this adapter adds or removes entries,
    // so the caller must update it and notify the adapter before the checkboxes change. The
    // indices no longer match the right cards if list is reordered or shortened without adjusting
    // this list too.
    val multiSelected = mutableListOf<Int>()

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_card_color, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(position)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setData(position: Int) {

            val colorModel = list[position]

            // The checkbox is made visible on every bind. CardAdapter inflates the same
            // item_card_color layout but never touches mCb.
            itemView.mCb.visibility = View.VISIBLE

            itemView.mCb.isChecked = multiSelected.contains(position)

            // A textColor of 0 gives the dark text color, and any other value gives white.
            val color = if (colorModel.textColor == 0)
                ContextCompat.getColor(itemView.context, R.color.tv_black)
            else
                ContextCompat.getColor(itemView.context, R.color.tv_white)

            itemView.mTvName.setTextColor(color)
            itemView.mTvColor.setTextColor(color)
            itemView.mTvContent.setTextColor(color)

            itemView.mTvName.text = colorModel.colorName
            itemView.mTvColor.text = "#${colorModel.colorHex}"

            if (!TextUtils.isEmpty(colorModel.imgUrl)) {

                val requestOptions = RequestOptions.circleCropTransform()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)

                Glide.with(itemView.context)
                    .load(colorModel.imgUrl)
                    .apply(requestOptions)
                    .into(itemView.mIvIcon)

            } else {

                // There is no shared flag here, so a local card always gets the orange shape when
                // it has no image, and every other card gets the blue one.
                if (colorModel.isLocalData) {
                    itemView.mIvIcon.setImageResource(R.drawable.shape_round_card_orange)
                } else {
                    itemView.mIvIcon.setImageResource(R.drawable.shape_round_card_blue)
                }
            }

            val dataModel = DataModel(
                ByteUtils.hexStr2bytes(colorModel.data),
                colorModel.spectrumStep,
                colorModel.spectrumStart,
                colorModel.spectrumEnd
            )

            // When colorType is 240, the summary is formatted from the raw hex string
            // colorModel.data instead of the parsed colorSpaceData. Every other type uses the
            // parsed values, as CardAdapter does for all cards.
            if (240 == dataModel.colorType) {

                itemView.mTvContent.text = SystemData.getColorSpaceParamString(
                    dataModel.colorType,
                    dataModel.angle1,
                    dataModel.lightSource1,
                    dataModel.colorSpace,
                    colorModel.data
                )

            } else {

                itemView.mTvContent.text = SystemData.getColorSpaceParamString(
                    dataModel.colorType,
                    dataModel.angle1,
                    dataModel.lightSource1,
                    dataModel.colorSpace,
                    dataModel.colorSpaceData
                )
            }

            // The background uses the card's color and 15sp converted to pixels, so a scaled
            // density of 3 gives 45.
            itemView.background =
                ShapeUtils.setShapeColor(
                    "#${colorModel.colorHex}",
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_SP,
                        15f,
                        itemView.resources.displayMetrics
                    )
                )
        }
    }
}
