/*
 * Lets the user pick a file type and a sort order in a popup that back and outside taps cannot
 * close. Confirm finds the checked button of each radio group, passes their tags as strings to
 * onBtnConfirmClickListener, then dismisses. Cancel only dismisses. Like the other dialogs, show
 * and hide act on the companion's styled Dialog.
 */
package com.zenbeza.colorimeter.ui.widgets.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.zenbeza.colorimeter.R

class ShareDialog(mContext: Context) : Dialog(mContext) {
    companion object {
        /**
         * Each construction overwrites this shared reference.
         */
        internal var loadingDialog: Dialog? = null
    }

    var onBtnConfirmClickListener: ((fileType: String, sortType: String) -> Unit)? = null


    init {
        val view: View = LayoutInflater.from(mContext).inflate(R.layout.dialog_share, null)
        loadingDialog = Dialog(mContext, R.style.CustomDialog)



        view.findViewById<TextView>(R.id.mBtnCancel).setOnClickListener {
            hide()
        }
        view.findViewById<TextView>(R.id.mBtnConfirm).setOnClickListener {
            // Each argument is the checked button's tag, not its label, so the layout's tags set
            // the strings the listener receives. The first comes from mRgType and the second from
            // mRG.
            onBtnConfirmClickListener?.invoke(
                view.findViewById<RadioButton>(view.findViewById<RadioGroup>(R.id.mRgType).checkedRadioButtonId).tag.toString(),
                view.findViewById<RadioButton>(view.findViewById<RadioGroup>(R.id.mRG).checkedRadioButtonId).tag.toString()
            )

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
