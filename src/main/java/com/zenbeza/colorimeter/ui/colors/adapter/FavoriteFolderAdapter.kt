/*
 * Lists color folders in item_color rows, each with a favorite star, a folder icon, an update
 * date, a color count and an optional selection checkbox. A star click goes to the
 * OnStarClickListener set through setOnStarClickListener. A refresh click is posted with the row
 * position on the default EventBus. Each folder's isUpdating flag links the two: while it is true,
 * further refresh and star clicks are ignored and the refresh icon keeps rotating.
 */
package com.zenbeza.colorimeter.ui.colors.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils

import androidx.recyclerview.widget.RecyclerView

import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.data.folder.model.ColorFolderModel

import kotlinx.android.synthetic.main.item_color.view.*

import org.simple.eventbus.EventBus

/**
 * When showCheckBox is true the rows are in selection mode: checkboxes are shown and the refresh
 * icon is not made visible.
 */
class FavoriteFolderAdapter(
    val list: MutableList<ColorFolderModel>,
    private val isMenu: Boolean = true,
    private val showCheckBox: Boolean = false
) : RecyclerView.Adapter<FavoriteFolderAdapter.ViewHolder>() {

    internal var onCallbackListener: OnStarClickListener? = null
    /**
     * These are indices into list. Their checkboxes are shown checked when showCheckBox is true,
     * and the adapter itself only reads this list.
     */
    val multiSelected = mutableListOf<Int>()

    fun setOnStarClickListener(listener: OnStarClickListener) {
        this.onCallbackListener = listener
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_color, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(position)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setData(position: Int) {

            val folder = list[position]

            if (showCheckBox) {
                itemView.mCbSelectFolder.visibility = View.VISIBLE
                itemView.mCbSelectFolder.isChecked = multiSelected.contains(position)
            } else {
                itemView.mCbSelectFolder.visibility = View.GONE
            }

            itemView.mTvName.text = folder.name

            if (folder.favorites) {
                itemView.mIvPentagram.setImageResource(R.mipmap.ic_pentagram_red)
            } else {
                itemView.mIvPentagram.setImageResource(R.mipmap.ic_pentagram_white)
            }

            // Only a local folder that is not shared gets the orange icon with no refresh. Every
            // other folder is blue and gets a refresh handler, and its icon is made visible
            // outside selection mode.
            if (folder.isLocalData && !folder.isShared) {
                itemView.mIvFolder.setImageResource(R.mipmap.ic_folder_orange)
                itemView.mIvRefresh.visibility = View.GONE
            } else {
                itemView.mIvFolder.setImageResource(R.mipmap.ic_folder_blue)
                if (!showCheckBox)
                    itemView.mIvRefresh.visibility = View.VISIBLE

                itemView.mIvRefresh.setOnClickListener {
                    // The first click sets isUpdating, posts the position under
                    // tag_update_folder_card and starts the rotation. Later clicks do nothing
                    // until the flag is cleared elsewhere, which keeps one refresh from being
                    // posted twice.
                    if (!folder.isUpdating) {
                        folder.isUpdating = true
                        EventBus.getDefault().post(position, "tag_update_folder_card")
                        val rotateAnimation = AnimationUtils.loadAnimation(
                            itemView.context,
                            R.anim.rotate_anim
                        )
                        itemView.mIvRefresh.startAnimation(rotateAnimation)
                    }
                }

                // Once isUpdating is false again, rebinding the row stops any rotation left on the
                // reused view.
                if (!folder.isUpdating) {
                    itemView.mIvRefresh.clearAnimation()
                }
            }

            // Only the text before the first space of updateTime is shown. A value with no space
            // is shown whole.
            itemView.mTvTime.text = String.format(itemView.context.getString(R.string.updated_in), folder.updateTime.split(" ")[0])
            itemView.mTvQuantity.text = String.format(itemView.context.getString(R.string.colors), folder.number)

            itemView.mIvMenu.visibility = View.GONE

            // A star click is dropped while the folder is updating or when no listener is set. The
            // folder id is passed on as a string.
            itemView.mIvPentagram.setOnClickListener {
                if (!folder.isUpdating) {
                    onCallbackListener?.onStarClick(position, "${folder.id}")
                }
            }
        }
    }

    interface OnStarClickListener {
        fun onStarClick(index: Int, folderId: String)
    }
}
