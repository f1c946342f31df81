/*
 * Shows a drop-down menu of actions for a single color item, reports each tapped action to
 * onBtnClickListener as a string key, then closes. The isShared flag, read once at construction,
 * decides which sharing entries appear: an unshared item offers upload, and a shared one offers
 * update and cancel. showPopupWindow toggles the menu and dims the host Activity window while it
 * is open, and the dismiss listener restores full opacity.
 */
package com.zenbeza.colorimeter.ui.widgets.pw

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.zenbeza.colorimeter.R

class ColorItemMenuPw(
    internal var mContext: Activity,
    isShared: Boolean
) : PopupWindow() {

    /**
     * Receives "rename", "delete", "upload", "update", "cancel", "copy" or "export"; hidden
     * entries cannot be tapped, so a shared item never sends "upload" and an unshared one never
     * sends "update" or "cancel".
     */
    var onBtnClickListener: ((type: String) -> Unit)? = null

    init {
        val layoutInflater: LayoutInflater =
            mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view: View = layoutInflater.inflate(
            R.layout.pw_color_item_menu,
            null
        )

        // Each sharing entry has a matching divider View that is switched with it, so no separator
        // is left beside a hidden entry; rename, delete, copy and export keep the visibility their
        // layout gives them.
        if(isShared){
            //上传共享
            view.findViewById<TextView>(R.id.mTvUploadShare).visibility = View.GONE
            view.findViewById<View>(R.id.mViewUploadShare).visibility = View.GONE

            //修改共享内容
            view.findViewById<TextView>(R.id.mTvUpdateShare).visibility = View.VISIBLE
            view.findViewById<View>(R.id.mViewUpdateShare).visibility = View.VISIBLE

            //取消共享
            view.findViewById<TextView>(R.id.mTvCancelSharing).visibility = View.VISIBLE
            view.findViewById<View>(R.id.mViewCancelSharing).visibility = View.VISIBLE
        }else{
            //上传共享
            view.findViewById<TextView>(R.id.mTvUploadShare).visibility = View.VISIBLE
            view.findViewById<View>(R.id.mViewUploadShare).visibility = View.VISIBLE

            //修改共享内容
            view.findViewById<TextView>(R.id.mTvUpdateShare).visibility = View.GONE
            view.findViewById<View>(R.id.mViewUpdateShare).visibility = View.GONE

            //取消共享
            view.findViewById<TextView>(R.id.mTvCancelSharing).visibility = View.GONE
            view.findViewById<View>(R.id.mViewCancelSharing).visibility = View.GONE
        }

        //重命名
        view.findViewById<TextView>(R.id.mTvRename).setOnClickListener {
            onBtnClickListener?.invoke("rename")
            dismiss()
        }

        //删除
        view.findViewById<TextView>(R.id.mTvDelete).setOnClickListener {
            onBtnClickListener?.invoke("delete")
            dismiss()
        }

        //上传共享
        view.findViewById<TextView>(R.id.mTvUploadShare).setOnClickListener {
            onBtnClickListener?.invoke("upload")
            dismiss()
        }

        //修改共享
        view.findViewById<TextView>(R.id.mTvUpdateShare).setOnClickListener {
            onBtnClickListener?.invoke("update")
            dismiss()
        }

        //取消共享
        view.findViewById<TextView>(R.id.mTvCancelSharing).setOnClickListener {
            onBtnClickListener?.invoke("cancel")
            dismiss()
        }

        //复制
        view.findViewById<TextView>(R.id.mTvCopy).setOnClickListener {
            onBtnClickListener?.invoke("copy")
            dismiss()
        }

        //导出(分享)
        view.findViewById<TextView>(R.id.mTvExport).setOnClickListener {
            onBtnClickListener?.invoke("export")
            dismiss()
        }

        width = LinearLayout.LayoutParams.WRAP_CONTENT
        height = LinearLayout.LayoutParams.WRAP_CONTENT
        isFocusable = true
        setBackgroundDrawable(ColorDrawable())
        contentView = view
        isOutsideTouchable = true
        // Runs on every close, whether from an item tap, an outside tap or a second
        // showPopupWindow call, so the dimming does not outlast the menu.
        setOnDismissListener { backgroundAlpha(1f) }
    }

    /**
     * Opens the menu below the anchor and dims the Activity to half opacity, or closes it if it is
     * already showing.
     */
    fun showPopupWindow(view: View) {
        if (!this.isShowing) {
            this.showAsDropDown(view)
            backgroundAlpha(0.5f)
        } else {
            this.dismiss()
        }
    }

    private fun backgroundAlpha(bgAlpha: Float) {
        val lp: WindowManager.LayoutParams = mContext.window.attributes
        lp.alpha = bgAlpha
        mContext.window.attributes = lp
    }
}
