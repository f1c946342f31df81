/*
 * Binds a mutable list of shared folders to RecyclerView rows, showing each folder's name, update
 * date, color count, collect number, uploader and a lock icon when a password is required. Tapping
 * a row's star sends its list position and folder id to the one listener set through
 * setOnStarClickListener. If no listener is set, the tap does nothing.
 */
package com.zenbeza.colorimeter.ui.colors.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.retrofit.model.FolderModel
import kotlinx.android.synthetic.main.item_share_color.view.*

class ShareFolderAdapter(var list: MutableList<FolderModel>) :
        androidx.recyclerview.widget.RecyclerView.Adapter<ShareFolderAdapter.ViewHolder>() {
    // Holds a single listener, and a later registration replaces the earlier one.
    private var onCallbackListener: OnStarClickListener? = null

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_share_color, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(position)
    }

    inner class ViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        fun setData(position: Int) {
            val model = list[position]
            itemView.mTvName.text = model.name
            // A collectState of 1 shows the red star, while null or any other value shows the
            // white one.
            if (null != model.collectState && 1 == model.collectState) {
                itemView.mIvPentagram.setImageResource(R.mipmap.ic_pentagram_red)
            } else {
                itemView.mIvPentagram.setImageResource(R.mipmap.ic_pentagram_white)
            }

            //只显示日期
            var folderTime: String = try {
                // Keeps only the text before the first space, so "a b" becomes "a". A value with
                // no space is kept whole.
                model.folderTime.split(" ")[0]
            } catch (e: Exception) {
                model.folderTime
            }
            itemView.mTvTime.text = String.format(itemView.context.getString(R.string.updated_in), folderTime)
            itemView.mTvQuantity.text = String.format(itemView.context.getString(R.string.colors), model.colorModelCount)
            //collectNumber
            itemView.mTvCollectNumber.text = if (null != model.collectNumber && 0 == model.collectNumber) "" else "${model.collectNumber}"
            //uploadName
            itemView.mTvUploaderName.text = model.uploadName
            //是否需要密码才能共享
            if (null != model.passwordState && 1 == model.passwordState) {
                // GONE rather than INVISIBLE, so rows without a password leave no gap where the
                // lock would be.
                itemView.mIvLock.visibility = View.VISIBLE
            } else {
                itemView.mIvLock.visibility = View.GONE
            }
            //添加收藏
            itemView.mIvPentagram.setOnClickListener {
                if (null != onCallbackListener) {
                    // The position is the one captured when the row was bound, and it is passed as
                    // a list index, not the folder id.
                    onCallbackListener?.onStarClick(position, model.id)
                }
            }
        }
    }


    interface OnStarClickListener {
        /**
         * 共享点击
         * @param index list 的position 这个不是id
         */
        fun onStarClick(index: Int, folderId: String)
    }

    /**
     * 点击事件监听器
     */
    fun setOnStarClickListener(listener: OnStarClickListener) {
        this.onCallbackListener = listener
    }
}
