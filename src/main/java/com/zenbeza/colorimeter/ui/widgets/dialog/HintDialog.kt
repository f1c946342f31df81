/*
 * Shows a two-button confirmation prompt with a message and customizable button labels, and
 * reports which button was pressed through two optional callbacks. The constructor builds an inner
 * non-cancelable Dialog and keeps it in the static loadingDialog. Show and hide are routed to that
 * inner dialog, so the newest instance owns what is displayed.
 */
package com.zenbeza.colorimeter.ui.widgets.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.zenbeza.colorimeter.R

class HintDialog(
    mContext: Context,
    content: String,
    left: String? = mContext.getString(R.string.cancel),
    right: String? = mContext.getString(R.string.ok)
) : Dialog(mContext) {
    init {
        val contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_hint, null)
        loadingDialog = Dialog(mContext, R.style.CustomDialog)
        contentView.findViewById<TextView>(R.id.mTvContent).text = content
        contentView.findViewById<TextView>(R.id.mBtnCancel).text = left
        contentView.findViewById<TextView>(R.id.mBtnCancel).setOnClickListener {
            // Each callback runs before the dialog is dismissed, and both buttons dismiss it
            // whether or not a callback is set.
            onBtnCancelClickListener?.invoke()
            this.hide()
        }
        contentView.findViewById<TextView>(R.id.mBtnConfirm).text = right
        contentView.findViewById<View>(R.id.mBtnConfirm).setOnClickListener {
            onBtnConfirmClickListener?.invoke()
            this.hide()
        }
        window!!.setBackgroundDrawable(BitmapDrawable())
        loadingDialog!!.setContentView(
            contentView,
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
        // Back press and outside touches are disabled, so only the two buttons close it.
        loadingDialog!!.setCancelable(false)
        loadingDialog!!.setCanceledOnTouchOutside(false)
    }
    
    override fun show() {
        loadingDialog?.show()
    }

    override fun hide() {
        loadingDialog?.dismiss()
    }

    var onBtnConfirmClickListener: (() -> Unit)? = null

    var onBtnCancelClickListener: (() -> Unit)? = null

    companion object {
        @SuppressLint("StaticFieldLeak")
        internal var loadingDialog: Dialog? = null
    }
}
