/*
 * Asks the user for a new name in a popup that back and outside taps cannot close. The view lives
 * in a styled Dialog kept in the companion, which show and hide open and dismiss. Confirm passes
 * the trimmed name to onBtnConfirmClickListener and closes the popup. Cancel only closes it.
 */
package com.zenbeza.colorimeter.ui.widgets.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.ui.widgets.LastInputEditText

class RenameDialog(mContext: Context) : Dialog(mContext) {
    companion object {
        /**
         * Each new instance overwrites this reference, so all instances act on the dialog built
         * most recently.
         */
        internal var loadingDialog: Dialog? = null
    }

    var onBtnConfirmClickListener: ((newName: String) -> Unit)? = null


    init {
        val view: View = LayoutInflater.from(mContext).inflate(R.layout.dialog_rename, null)
        loadingDialog = Dialog(mContext, R.style.CustomDialog)
        view.findViewById<TextView>(R.id.mBtnCancel).setOnClickListener {
            hide()
        }
        view.findViewById<TextView>(R.id.mBtnConfirm).setOnClickListener {
            val name = view.findViewById<LastInputEditText>(R.id.mEtName).text.toString().trim()
            // A blank or whitespace-only entry trims to empty, so the tap is ignored: the listener
            // is not called and the dialog stays open.
            if(name.isEmpty()) {
                return@setOnClickListener
            }

            onBtnConfirmClickListener?.invoke(name)
            hide()
        }
        window!!.setBackgroundDrawable(BitmapDrawable())
        loadingDialog!!.setContentView(
            view, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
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
