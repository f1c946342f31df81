/*
 * Shows a rename prompt that displays the current name and passes a trimmed, non-empty new name to
 * onBtnConfirmClickListener. The constructor builds a second, non-cancelable Dialog and stores it
 * in the companion's loadingDialog. The overridden show and hide open and dismiss that stored
 * dialog, not this one. Every instance shares loadingDialog, so building another instance replaces
 * it, and show and hide then act on the most recently built dialog.
 */
package com.zenbeza.colorimeter.ui.widgets.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.ui.widgets.LastInputEditText

class ColorCardRenameDialog(
    mContext: Context,
    originalName: String
) : Dialog(mContext) {
    init {
        // Inflated with a null parent; the wrap-content layout params are supplied later, in
        // setContentView.
        val contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_mesh_rename, null)
        loadingDialog = Dialog(mContext, R.style.CustomDialog)
        contentView.findViewById<TextView>(R.id.mTvDefaultName).text = originalName
        contentView.findViewById<TextView>(R.id.mBtnCancel).setOnClickListener { this.hide() }
        contentView.findViewById<TextView>(R.id.mBtnConfirm).setOnClickListener {
            val editText = contentView.findViewById<LastInputEditText>(R.id.mEtName)
            // Trimmed so that input of only spaces counts as empty: for example, "  " becomes ""
            // and shows the toast instead of confirming.
            val name = editText.text.toString().trim()
            if (TextUtils.isEmpty(name)) {
                Toast.makeText(
                    mContext,
                    contentView.context.getString(R.string.please_input_name),
                    Toast.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            }
            // The listener is read at click time, so it can be assigned after construction; with
            // none set, the dialog still closes.
            onBtnConfirmClickListener?.invoke(name)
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
        loadingDialog!!.setCancelable(false)
        loadingDialog!!.setCanceledOnTouchOutside(false)
    }
    
    override fun show() {
        loadingDialog?.show()
    }

    override fun hide() {
        loadingDialog?.dismiss()
    }

    var onBtnConfirmClickListener: ((String) -> Unit)? = null

    companion object {
        internal var loadingDialog: Dialog? = null
    }
}
