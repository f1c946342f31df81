/*
 * Builds a share-editing dialog whose inflated layout is shown in a second Dialog using the
 * CustomDialog style, kept in a companion field, while this Dialog only forwards show() and hide()
 * to it. The title gets fixed text, the name label gets a red trailing asterisk, and the cancel
 * button closes the inner dialog.
 */
package com.zenbeza.colorimeter.ui.widgets.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.zenbeza.colorimeter.R

//内容修改共享
class UpdateShareDialog(mContext: Context) : Dialog(mContext) {

    /**
     * The field is shared by every instance, so each constructor call replaces it, and show() or
     * hide() on any instance acts on the most recently built dialog.
     */
    companion object {
        internal var loadingDialog: Dialog? = null
    }

    init {
        val view = LayoutInflater.from(mContext).inflate(R.layout.dialog_update_share, null)
        loadingDialog = Dialog(mContext, R.style.CustomDialog)

        //设置标题
        view.findViewById<TextView>(R.id.mTvTitle).text =
            view.context.getString(R.string.color_folder)

        //设置名称
        view.findViewById<TextView>(R.id.mTvName).text =
            SpannableString("${view.context.getString(R.string.name)}*").apply {
                // The span runs from length-1 to length, so only the appended asterisk turns red;
                // if the name string is "Name", the text "Name*" has length 5 and the span covers
                // index 4 only.
                setSpan(
                    ForegroundColorSpan(Color.RED),
                    length - 1,
                    length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

        //取消按钮
        view.findViewById<TextView>(R.id.mBtnCancel).setOnClickListener { hide() }

        window!!.setBackgroundDrawable(BitmapDrawable())
        loadingDialog!!.setContentView(
            view, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
        // Back presses and outside taps do not close the inner dialog, so the cancel button's
        // hide() is the only way out shown here.
        loadingDialog!!.setCancelable(false)
        loadingDialog!!.setCanceledOnTouchOutside(false)
    }

    override fun show() {
        loadingDialog?.show()
    }

    override fun hide() {
        loadingDialog?.dismiss()
    }
}
