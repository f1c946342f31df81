/*
 * Shows a drop-down menu under an anchor view with six entries. Each entry passes its key to
 * onBtnClickListener and then closes the menu. Opening the menu dims the host activity window to
 * half alpha, and the dismiss listener restores full alpha on every close. The caller sets the
 * listener and decides what each key does.
 */
package com.zenbeza.colorimeter.ui.widgets.pw

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView
import com.zenbeza.colorimeter.R

/**
 * 测试菜单的弹窗
 */
class TestMenuPw(internal var mContext: Activity) : PopupWindow() {

    /**
     * Receives one of six keys: new, history, share, selectType, testSetting or help. When it is
     * null, a tap only closes the menu.
     */
    var onBtnClickListener: ((type: String) -> Unit)? = null

    init {
        val inflater: LayoutInflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.pw_test_menu, null)

        view.findViewById<TextView>(R.id.mTvNew).setOnClickListener {
            // The listener runs before dismiss, so the caller handles the choice while the menu is
            // still showing. Dismissing it then resets the alpha.
            onBtnClickListener?.invoke("new")
            dismiss()
        }

        view.findViewById<TextView>(R.id.mTvHistory).setOnClickListener {
            onBtnClickListener?.invoke("history")
            dismiss()
        }

        view.findViewById<TextView>(R.id.mTvShare).setOnClickListener {
            onBtnClickListener?.invoke("share")
            dismiss()
        }

        view.findViewById<TextView>(R.id.mTvSelectType).setOnClickListener {
            onBtnClickListener?.invoke("selectType")
            dismiss()
        }

        view.findViewById<TextView>(R.id.mTvTestSetting).setOnClickListener {
            onBtnClickListener?.invoke("testSetting")
            dismiss()
        }

        view.findViewById<TextView>(R.id.mTvHelp).setOnClickListener {
            onBtnClickListener?.invoke("help")
            dismiss()
        }

        // Wrap-content sizing fits the menu to its items rather than to the screen width.
        width = WindowManager.LayoutParams.WRAP_CONTENT
        height = WindowManager.LayoutParams.WRAP_CONTENT
        // 设置PopupWindow可获得焦点
        isFocusable = true
        // 设置PopupWindow的背景
        setBackgroundDrawable(ColorDrawable())
        // 设置PopupWindow的View
        contentView = view
        // 设置PopupWindow外部可点击
        isOutsideTouchable = true
        // Covers every close path, including outside touches, so the dimming is always undone.
        setOnDismissListener { backgroundAlpha(1f) }
    }

    /**
     * 显示popupWindow（以某个View为准对其显示）
     * @param view
     */
    fun showPopupWindow(view: View) {
        // 判断是否正在显示
        if (!isShowing) {
            // Placed directly below the anchor view. The window is dimmed after the menu is
            // showing.
            showAsDropDown(view)
            backgroundAlpha(0.5f)
        } else {
            // A second call while the menu is open closes it instead, which makes this a toggle.
            dismiss()
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    private fun backgroundAlpha(bgAlpha: Float) {
        // Setting alpha on the copied attributes has no effect until they are assigned back to the
        // window.
        val lp = mContext.window.attributes
        lp.alpha = bgAlpha //0.0-1.0
        mContext.window.attributes = lp
    }
}
