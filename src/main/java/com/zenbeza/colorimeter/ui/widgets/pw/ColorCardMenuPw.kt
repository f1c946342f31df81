/*
 * Shows a drop-down menu of card actions next to an anchor view, reports each tapped action to
 * onBtnClickListener as a string key, then closes itself. showPopupWindow toggles the menu and
 * dims the host Activity window while it is open, and the dismiss listener restores full opacity
 * however the menu closes. When isLocalData is false, the rename and delete entries are hidden.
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

/**
 * ViewPage卡片菜单
 */
class ColorCardMenuPw(
    internal var mContext: Activity,
    var isLocalData: Boolean = false
) : PopupWindow() {

    /**
     * Receives one of "setType", "mesh", "rename", "delete", "save", "uploadDevice" or "export";
     * when it is null, a tap only closes the menu.
     */
    var onBtnClickListener: ((type: String) -> Unit)? = null

    init {
        val layoutInflater: LayoutInflater =
            mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view: View = layoutInflater.inflate(
            R.layout.pw_color_card_menu,
            null
        )

        isLocalData.apply {
            // GONE removes the rename/delete container from the layout so it takes no space;
            // isLocalData is read only here, so changing it after construction does not change the
            // menu.
            if (!isLocalData) {
                view.findViewById<LinearLayout>(R.id.mLlRenameAndDelContainer).visibility =
                    View.GONE
            }
        }

        //设置取色类型
        view.findViewById<TextView>(R.id.mTvCardSetType).setOnClickListener {
            onBtnClickListener?.invoke("setType")
            dismiss()
        }

        //Mesh功能
        view.findViewById<TextView>(R.id.mTvCardMesh).setOnClickListener {
            onBtnClickListener?.invoke("mesh")
            dismiss()
        }

        //重命名
        view.findViewById<TextView>(R.id.mTvCardRename).setOnClickListener {
            onBtnClickListener?.invoke("rename")
            dismiss()
        }

        //删除
        view.findViewById<TextView>(R.id.mTvCardDelete).setOnClickListener {
            onBtnClickListener?.invoke("delete")
            dismiss()
        }

        //保存
        view.findViewById<TextView>(R.id.mTvCardSave).setOnClickListener {
            onBtnClickListener?.invoke("save")
            dismiss()
        }

        //上传设备
        view.findViewById<TextView>(R.id.mTvCardUploadToDevice).setOnClickListener {
            onBtnClickListener?.invoke("uploadDevice")
            dismiss()
        }

        //导出(分享)
        view.findViewById<TextView>(R.id.mTvCardExport).setOnClickListener {
            onBtnClickListener?.invoke("export")
            dismiss()
        }

        width = LinearLayout.LayoutParams.WRAP_CONTENT
        height = LinearLayout.LayoutParams.WRAP_CONTENT
        isFocusable = true
        setBackgroundDrawable(ColorDrawable())
        contentView = view
        // Being focusable and outside-touchable lets a tap outside close the menu, and that close
        // still runs the dismiss listener below.
        isOutsideTouchable = true
        setOnDismissListener { backgroundAlpha(1f) }
    }

    fun showPopupWindow(view: View) {
        // A second call while the menu is showing closes it instead of opening it again.
        if (!this.isShowing) {
            this.showAsDropDown(view)
            backgroundAlpha(0.5f)
        } else {
            this.dismiss()
        }
    }

    private fun backgroundAlpha(bgAlpha: Float) {
        // The attributes are assigned back to the window because only that assignment applies the
        // new alpha; 0.5f dims the Activity and 1f restores it.
        val lp: WindowManager.LayoutParams = mContext.window.attributes
        lp.alpha = bgAlpha
        mContext.window.attributes = lp
    }
}
