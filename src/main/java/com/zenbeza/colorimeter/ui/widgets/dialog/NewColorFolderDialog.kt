/*
 * Builds a form for creating or editing a color folder and hands the filled model to a callback.
 * The init block inflates the layout into a separate dialog kept in the companion object, and show
 * and hide only forward to that dialog, so the subclass itself is never given content. Fields are
 * prefilled from the given model, and the time label shows the current moment. On confirm the name
 * is required, the model is created if absent and updated in place from the fields, then it is
 * passed to OnBtnConfirmClickListener and the shared dialog is dismissed.
 */
package com.zenbeza.colorimeter.ui.widgets.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.zenbeza.colorimeter.Helper.DeviceHelper
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.data.folder.model.ColorFolderModel
import com.zenbeza.colorimeter.ui.widgets.LastInputEditText
import com.zenbeza.colorimeter.utils.DateUtil
import com.zenbeza.colorimeter.utils.IToast
import android.text.TextUtils

/**
 * model is a var, so once confirm creates it, later confirms on the same instance update that
 * object instead of building a new one.
 */
class NewColorFolderDialog(val mContext: Context, var model: ColorFolderModel? = null) : Dialog(mContext) {
    /**
     * Receives the same model object that was just written from the fields, and is not called when
     * the name is empty.
     */
    var OnBtnConfirmClickListener: ((ColorFolderModel) -> Unit)? = null

    companion object {
        // Shared across instances; the visible dialog that hosts the inflated layout
        internal var loadingDialog: Dialog? = null
    }

    /**
     * Forwards to the shared dialog. Because every construction replaces loadingDialog, calling
     * show on an older instance shows the most recently built form.
     */
    override fun show() {
        if (loadingDialog != null)
            loadingDialog!!.show()
    }
    /**
     * Dismisses rather than hides the shared dialog, so a later show redisplays the same form with
     * its current field contents.
     */
    override fun hide() {
        if (loadingDialog != null)
            loadingDialog!!.dismiss()
    }



    init {
        val view = LayoutInflater.from(mContext).inflate(R.layout.dialog_new, null)
        loadingDialog = Dialog(mContext, R.style.CustomDialog)
        val mTvTitle = view.findViewById<TextView>(R.id.mTvTitle)
        mTvTitle.text=view.context.getString(R.string.color_folder)

        //MODEL
        val mTvInstrument = view.findViewById<TextView>(R.id.mTvInstrument)
        val deviceModel = DeviceHelper.getDeviceInfo()?.deviceModel ?: "ColorCat"
        mTvInstrument.text = deviceModel
        //Time
        val mTvTime = view.findViewById<TextView>(R.id.mTvTime)
        // The time label always shows the current moment, even when an existing model is being
        // edited.
        mTvTime.text = DateUtil.getToday(format = "yyyy.MM.dd HH.mm")
        model?.apply {
            view.findViewById<LastInputEditText>(R.id.mEtName).setText(name)
            view.findViewById<LastInputEditText>(R.id.mEtRemarks).setText(remarks)
            view.findViewById<LastInputEditText>(R.id.mEtCompany).setText(company)
            view.findViewById<LastInputEditText>(R.id.mEtOperaTer).setText(operater)
        }

        //NameTitle
        val ss = SpannableString(view.context.getString(R.string.name_1) + "*")
        // The span covers only the last index. For a label of n characters plus "*", it colors
        // index n, the appended asterisk, red.
        ss.setSpan(ForegroundColorSpan(Color.RED), ss.length-1, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val mTvName = view.findViewById<TextView>(R.id.mTvName)
        mTvName.text = ss
        //取消按钮
        val mBtnCancel = view.findViewById<TextView>(R.id.mBtnCancel)
        mBtnCancel.setOnClickListener {
            hide()
        }
        val mBtnConfirm = view.findViewById<TextView>(R.id.mBtnConfirm)
        mBtnConfirm.setOnClickListener {
            val mEtName = view.findViewById<LastInputEditText>(R.id.mEtName)
            val name = mEtName.text.toString()

            // Only an empty string is rejected here. The text is not trimmed, so a name made only
            // of spaces passes. On rejection the dialog stays open.
            if (TextUtils.isEmpty(name)) {
                IToast.show(mContext, view.context.getString(R.string.name))
                return@setOnClickListener
            }
            if (model==null){
                // A blank instrument from DeviceHelper is stored as "0". getInstrument is called
                // twice, once for the check and once for the stored value.
                model=ColorFolderModel(name=name,instrument = if ("" == DeviceHelper.getInstrument()) "0" else DeviceHelper.getInstrument())
                Log.d("NewColorFolder", "创建color folder =$model")
            }

            model?.let {
                it.name = name
                val mEtRemarks = view.findViewById<LastInputEditText>(R.id.mEtRemarks)
                it.remarks = mEtRemarks.text.toString()

                val mEtCompany = view.findViewById<LastInputEditText>(R.id.mEtCompany)
                it.company = mEtCompany.text.toString()

                val mEtOperaTer = view.findViewById<LastInputEditText>(R.id.mEtOperaTer)
                it.operater = mEtOperaTer.text.toString()
                OnBtnConfirmClickListener?.invoke(it)
            }
            hide()
        }
        // This styles the window of the outer Dialog, not that of loadingDialog, which is the one
        // actually shown.
        window!!.setBackgroundDrawable(BitmapDrawable())
        loadingDialog!!.setContentView(view, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        // With back-press and outside touches disabled, the cancel and confirm buttons are the
        // only paths here that close the form.
        loadingDialog!!.setCancelable(false)
        loadingDialog!!.setCanceledOnTouchOutside(false)
    }
}
