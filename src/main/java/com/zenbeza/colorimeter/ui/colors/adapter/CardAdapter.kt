/*
 * Binds a list of color card records to rows of item_card_color. onBindViewHolder passes each
 * position to ViewHolder.setData, which reads that card from list and fills every view of the row.
 * The text colors, labels, icon, measurement summary and background are all set on each bind, so a
 * recycled row never keeps values from the card it showed before. The summary comes from decoding
 * the card's hex data string into a DataModel and formatting its fields through SystemData.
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

class CardAdapter(
    val list: MutableList<ColorCardModel>,
    val folderName: String,
    val favorites: Boolean,
    val isShared: Boolean
) : RecyclerView.Adapter<CardAdapter.ViewHolder>() {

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
            // A textColor of 0 selects the dark text color and any other value, such as 1, selects
            // white. The chosen color is applied to all three text views.
            val color = if (colorModel.textColor == 0)
                ContextCompat.getColor(itemView.context, R.color.tv_black)
            else
                ContextCompat.getColor(itemView.context, R.color.tv_white)

            itemView.mTvName.setTextColor(color)
            itemView.mTvColor.setTextColor(color)
            itemView.mTvContent.setTextColor(color)

            itemView.mTvName.text = colorModel.colorName
            // A '#' is put in front of colorHex here and again when the background is built, so
            // colorHex is read as a bare hex string.
            itemView.mTvColor.text = "#${colorModel.colorHex}"

            if (!TextUtils.isEmpty(colorModel.imgUrl)) {

                // The image is circle-cropped and skips both Glide's disk cache and its memory
                // cache, so every bind loads imgUrl afresh.
                val requestOptions = RequestOptions.circleCropTransform()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)

                Glide.with(itemView.context)
                    .load(colorModel.imgUrl)
                    .apply(requestOptions)
                    .into(itemView.mIvIcon)

            } else {

                // With no image URL, the orange shape is used only for a local card when this
                // adapter's isShared is false. A local card in a shared adapter and every
                // non-local card get the blue shape.
                if (colorModel.isLocalData) {
                    if (isShared) {
                        itemView.mIvIcon.setImageResource(R.drawable.shape_round_card_blue)
                    } else {
                        itemView.mIvIcon.setImageResource(R.drawable.shape_round_card_orange)
                    }
                } else {
                    itemView.mIvIcon.setImageResource(R.drawable.shape_round_card_blue)
                }
            }

            // The hex data string is decoded to bytes and parsed by DataModel together with the
            // spectrum step, start and end. Its colorType, angle1, lightSource1, colorSpace and
            // colorSpaceData then feed the summary text.
            val dataModel = DataModel(
                ByteUtils.hexStr2bytes(colorModel.data),
                colorModel.spectrumStep,
                colorModel.spectrumStart,
                colorModel.spectrumEnd
            )

            itemView.mTvContent.text = SystemData.getColorSpaceParamString(
                dataModel.colorType,
                dataModel.angle1,
                dataModel.lightSource1,
                dataModel.colorSpace,
                dataModel.colorSpaceData
            )

            // The background is built from the card's own color and 15sp converted to pixels. At a
            // scaled density of 2, for example, the value passed is 30.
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
