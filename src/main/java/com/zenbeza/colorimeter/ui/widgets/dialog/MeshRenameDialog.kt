/*
 * Shows a rename prompt for a mesh that displays the current name and passes a trimmed, non-empty
 * name to onBtnConfirmClickListener. The constructor builds a non-cancelable inner Dialog and
 * stores it in the shared companion field. Show and hide open or dismiss whichever instance was
 * constructed last. Call show only after construction: loadingDialog is null until the first
 * instance exists, and show then does nothing.
 */
package com.zenbeza.colorimeter.ui.widgets.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.zenbeza.colorimeter.Helper.DeviceHelper
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.ui.widgets.LastInputEditText

class MeshRenameDialog(mContext: Context, originalName: String) : Dialog(mContext) {
    init {
        val contentView: View = LayoutInflater.from(mContext).inflate(R.layout.dialog_mesh_rename, null)
        loadingDialog = Dialog(mContext, R.style.CustomDialog)
        contentView.findViewById<TextView>(R.id.mTvDefaultName).let {
            it.text = originalName
        }
        (contentView.findViewById<TextView>(R.id.mBtnCancel)).setOnClickListener {
            this.hide()
        }

        (contentView.findViewById<TextView>(R.id.mBtnConfirm)).let {
            it.setOnClickListener {
                // Whitespace is trimmed first, so "  a " is passed on as "a", and a blank entry
                // stops with a toast.
                var name = contentView.findViewById<LastInputEditText>(R.id.mEtName).text.toString().trim()
                if (TextUtils.isEmpty(name)) {
                    if (TextUtils.isEmpty(name)) {
                        Toast.makeText(
                            mContext,
                            contentView.context.getString(R.string.please_input_name),
                            Toast.LENGTH_SHORT
                        ).show()
                        return@setOnClickListener
                    }

                    name = DeviceHelper.getPrefixConfig()?.mesh.toString()
                }

                // The name is handed over before the dialog closes; without a listener, the click
                // only dismisses it.
                onBtnConfirmClickListener?.invoke(name)
                this.hide()
            }
        }

        window!!.setBackgroundDrawable(BitmapDrawable())

        loadingDialog!!.setContentView(
            contentView, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
        // Neither back press nor tapping outside can close it, which leaves Cancel and Confirm as
        // the only ways out.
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
        @SuppressLint("StaticFieldLeak")
        internal var loadingDialog: Dialog? = null
    }
}
