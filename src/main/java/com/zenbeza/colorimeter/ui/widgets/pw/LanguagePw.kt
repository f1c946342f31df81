/*
 * Shows a full-width popup at the bottom of the screen for choosing a language. Tapping an option
 * posts its language code on the default EventBus under the tag tag_change_language, then closes
 * the popup. Opening the popup dims the host activity window to half alpha. The dismiss listener
 * restores full alpha, so every way of closing undoes the dimming.
 */
package com.zenbeza.colorimeter.ui.widgets.pw

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView
import com.zenbeza.colorimeter.R
import org.simple.eventbus.EventBus

/**
 * 语言选择的弹窗
 */
class LanguagePw(internal var mContext: Activity) : PopupWindow() {

    var onBtnClickListener: (() -> Unit)? = null

    init {
        val inflater: LayoutInflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.pw_language, null)

        width = WindowManager.LayoutParams.MATCH_PARENT
        height = WindowManager.LayoutParams.WRAP_CONTENT
        // 设置PopupWindow可获得焦点
        isFocusable = true
        // 设置PopupWindow的背景
        setBackgroundDrawable(ColorDrawable())
        // 设置PopupWindow的View
        contentView = view
        // 设置PopupWindow外部可点击
        isOutsideTouchable = true
        // Runs on every dismiss (an option tap, an outside touch or a second showPopupWindow
        // call), so the window never stays dimmed.
        setOnDismissListener { backgroundAlpha(1f) }

        view.findViewById<TextView>(R.id.mTvChinese).setOnClickListener {
            // The payload is the code "ch" or "en". Only subscribers registered on this exact tag
            // string receive it.
            EventBus.getDefault().post("ch", "tag_change_language")
            dismiss()
        }

        view.findViewById<TextView>(R.id.mTvEnglish).setOnClickListener {
            EventBus.getDefault().post("en", "tag_change_language")
            dismiss()
        }
    }

    /**
     * 显示popupWindow（以某个View为准对其显示）
     * @param view
     */
    fun showPopupWindow(view: View) {
        // 判断是否正在显示
        if (!isShowing) {
            showAtLocation(
                    view,//在屏幕底部显示
                    Gravity.BOTTOM,
                    0,
                    0
            )
            backgroundAlpha(0.5f)
        } else {
            // A call while the popup is open closes it, so the method works as a toggle.
            dismiss()
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    private fun backgroundAlpha(bgAlpha: Float) {
        // Dimming changes the alpha of the whole activity window. The attributes must be assigned
        // back for the change to apply.
        val lp = mContext.window.attributes
        lp.alpha = bgAlpha //0.0-1.0
        mContext.window.attributes = lp
    }
}
