/*
 * Shows a drop-down menu with edit, import and help entries next to an anchor view and reports
 * taps to onBtnClickListener as "edit", "import" or "help". showPopupWindow toggles it and dims
 * the host Activity window to half opacity while it is open, and the dismiss listener restores
 * full opacity.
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

class ColorMenuPw(internal var mContext: Activity) : PopupWindow() {

    var onBtnClickListener: ((type: String) -> Unit)? = null

    init {
        val layoutInflater: LayoutInflater =
            mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view: View = layoutInflater.inflate(
            R.layout.pw_color_menu,
            null
        )

        //编辑
        view.findViewById<TextView>(R.id.mTvEdit).setOnClickListener {
            // No entry dismisses the menu after calling the listener, so it stays open until the
            // caller dismisses it, an outside tap closes it, or showPopupWindow is called again.
            onBtnClickListener?.invoke("edit")
        }

        //导入
        view.findViewById<TextView>(R.id.mTvImport).setOnClickListener {
            onBtnClickListener?.invoke("import")
        }

        //帮助
        view.findViewById<TextView>(R.id.mTvHelp).setOnClickListener {
            onBtnClickListener?.invoke("help")
        }

        width = LinearLayout.LayoutParams.WRAP_CONTENT
        height = LinearLayout.LayoutParams.WRAP_CONTENT
        isFocusable = true
        setBackgroundDrawable(ColorDrawable())
        contentView = view
        isOutsideTouchable = true
        setOnDismissListener { backgroundAlpha(1f) }
    }

    fun showPopupWindow(view: View) {
        if (!this.isShowing) {
            this.showAsDropDown(view)
            backgroundAlpha(0.5f)
        } else {
            this.dismiss()
        }
    }

    private fun backgroundAlpha(bgAlpha: Float) {
        // Reading, changing and reassigning the window attributes is what applies the new alpha to
        // the Activity window.
        val lp: WindowManager.LayoutParams = mContext.window.attributes
        lp.alpha = bgAlpha
        mContext.window.attributes = lp
    }
}
