/*
 * Offers to rename an item, either alone or together with a save, with the field prefilled with
 * the current name. The constructor binds the views, puts the layout into the companion's styled
 * Dialog and wires the buttons; show and hide open and dismiss that dialog. Each rename button
 * sends the trimmed text and a RENAME_ONLY or RENAME_AND_SAVE code to the RenameCallBack. Because
 * renameListener is lateinit, setRenameCallback must be called before either button is tapped.
 */
package com.zenbeza.colorimeter.ui.widgets.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.zenbeza.colorimeter.R

class UpdateNameDialog(mContext: Context, titleName: String) : Dialog(
    mContext
) {
    private lateinit var mTvRenameAndSave: TextView
    private lateinit var mTvRenameOnly: TextView
    private lateinit var renameListener: RenameCallBack
    private lateinit var mEtName: EditText
    private lateinit var mTvNeedRenameTitle: TextView

    companion object {
        /**
         * These codes are passed as renameType so that one callback can tell the two rename
         * buttons apart.
         */
        const val RENAME_ONLY = 0
        const val RENAME_AND_SAVE = 1

        /**
         * Shared by all instances and overwritten by each new one, like the other dialogs'
         * companions.
         */
        internal var loadingDialog: Dialog? = null
    }

    interface RenameCallBack {
        fun rename(renameType: Int, newName: String)
    }

    init {
        val view: View =
            LayoutInflater.from(mContext).inflate(R.layout.dialog_update_name, null)

        mTvNeedRenameTitle = view.findViewById<TextView>(R.id.mTvNeedRenameTitle)
        mTvRenameOnly = view.findViewById<TextView>(R.id.mTvRenameOnly)
        mTvRenameAndSave = view.findViewById<TextView>(R.id.mTvRenameAndSave)
        mEtName = view.findViewById(R.id.mEtName)


        loadingDialog = Dialog(mContext, R.style.CustomDialog)

        view.findViewById<TextView>(R.id.mBtnCancel).setOnClickListener {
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


        mTvNeedRenameTitle.text = titleName
        // The field starts with the current name, so tapping a rename button without editing sends
        // that name back, trimmed.
        mEtName.setText(titleName)
        mTvRenameOnly.setOnClickListener {
            // There is no empty check, so a blank field reaches the callback as an empty string.
            val newName = mEtName.text.toString().trim()
            renameListener.rename(RENAME_ONLY, newName)
            hide()
        }
        mTvRenameAndSave.setOnClickListener {
            val newName = mEtName.text.toString().trim()
            // Unlike rename-only, this path does not dismiss, so the dialog stays up until hide is
            // called or the user cancels.
            renameListener.rename(RENAME_AND_SAVE, newName)
        }
    }

    override fun show() {
        loadingDialog?.show()
    }

    override fun hide() {
        loadingDialog?.dismiss()
    }

    fun setRenameCallback(callBack: RenameCallBack) {
        this.renameListener = callBack
    }
}
