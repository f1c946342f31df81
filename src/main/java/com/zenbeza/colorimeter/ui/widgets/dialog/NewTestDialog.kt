/*
 * Builds a form for a new or an existing project test and returns the result through
 * onBtnConfirmClickListener. The init block inflates the layout into a separate dialog held in the
 * companion object, and show and hide only forward to it. A new test gets the current time, with a
 * generated default name as the name hint. An existing test has its fields, instrument and save
 * time filled in. On confirm an empty name falls back to the hint. Then either a fresh
 * ProjectTestModel goes to the listener, or the given model is updated in place and passed on, and
 * the form is dismissed.
 */
package com.zenbeza.colorimeter.ui.widgets.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.zenbeza.colorimeter.Helper.DeviceHelper
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.data.test.model.ProjectTestModel
import com.zenbeza.colorimeter.ui.widgets.LastInputEditText
import com.zenbeza.colorimeter.utils.DateUtil

/**
 * projectTestModel is a constructor parameter, not a property. The click lambdas capture it, so
 * whether it was null at construction decides the confirm path for the dialog's whole lifetime.
 */
class NewTestDialog(
    mContext: Context,
    projectTestModel: ProjectTestModel? = null
) :
    Dialog(mContext) {
    var onBtnConfirmClickListener: ((ProjectTestModel) -> Unit)? = null

    companion object {
        // Shared across instances; the visible dialog that hosts the inflated layout
        internal var loadingDialog: Dialog? = null
    }

    init {
        val view = LayoutInflater.from(mContext).inflate(R.layout.dialog_new, null)
        // Replaces any form left by an earlier NewTestDialog, since show and hide on all instances
        // act on this one shared field.
        loadingDialog = Dialog(mContext, R.style.CustomDialog)

        // For a new test the instrument label keeps whatever the layout supplies. The model's
        // instrument is read from DeviceHelper at confirm time instead.
        if (projectTestModel == null) {
            //Time
            val mTvTime = view.findViewById<TextView>(R.id.mTvTime)
            mTvTime.text = DateUtil.getToday(format = "yyyy.MM.dd HH.mm")
            val mEtName = view.findViewById<LastInputEditText>(R.id.mEtName)
            // The generated name goes in the hint, not the text, so the field looks empty and
            // confirm uses the hint only when nothing is typed.
            mEtName.hint = DateUtil.getTestName(mContext)
        } else {

            view.findViewById<LastInputEditText>(R.id.mEtName).setText(projectTestModel.name)
            view.findViewById<LastInputEditText>(R.id.mEtRemarks).setText(projectTestModel.remarks)
            view.findViewById<LastInputEditText>(R.id.mEtCompany).setText(projectTestModel.company)
            view.findViewById<LastInputEditText>(R.id.mEtOperaTer).setText(projectTestModel.operater)
            //MODEL
            val mTvInstrument = view.findViewById<TextView>(R.id.mTvInstrument)
            mTvInstrument.text = projectTestModel.instrument

            //Time
            val mTvTime = view.findViewById<TextView>(R.id.mTvTime)
            // Shows when the test was saved rather than the current time, by passing saveTime to
            // getToday.
            mTvTime.text =
                DateUtil.getToday(projectTestModel.saveTime, "yyyy.MM.dd HH.mm")
        }


        //取消按钮
        val mBtnCancel = view.findViewById<TextView>(R.id.mBtnCancel)
        mBtnCancel.setOnClickListener {
            hide()
        }

        val mBtnConfirm = view.findViewById<TextView>(R.id.mBtnConfirm)
        mBtnConfirm.setOnClickListener {
            val mEtName = view.findViewById<LastInputEditText>(R.id.mEtName)
            // The name is trimmed, so input of only spaces counts as empty. Example: "  A1 "
            // becomes "A1", while "   " is replaced by the hint.
            var name = mEtName.text.toString().trim()
            if (TextUtils.isEmpty(name)) {
                name = mEtName.hint.toString()
            }
            // Without braces, the if governs only the let expression. For a new test with no
            // listener registered, nothing is built and the form still closes.
            if (projectTestModel == null)
                onBtnConfirmClickListener?.let {
                    val mEtRemarks = view.findViewById<LastInputEditText>(R.id.mEtRemarks)
                    val remarks = mEtRemarks.text.toString()
                    val mEtCompany = view.findViewById<LastInputEditText>(R.id.mEtCompany)
                    val company = mEtCompany.text.toString()
                    val mEtOperaTer = view.findViewById<LastInputEditText>(R.id.mEtOperaTer)
                    val operater = mEtOperaTer.text.toString()
                    // The instrument is passed to the model exactly as returned, with no
                    // substitution when it is blank.
                    val modeName =DeviceHelper.getInstrument()
                    it(
                        ProjectTestModel(
                            name = name,
                            instrument = modeName,
                            remarks = remarks,
                            company = company,
                            operater = operater
                        )
                    )
                }
            else
                projectTestModel.apply {
                    // Fields are written to the caller's own object, so the caller sees the edits
                    // even when no listener is set.
                    this.name = name
                    val mEtRemarks = view.findViewById<LastInputEditText>(R.id.mEtRemarks)
                    remarks = mEtRemarks.text.toString()
                    val mEtCompany = view.findViewById<LastInputEditText>(R.id.mEtCompany)
                    company = mEtCompany.text.toString()
                    val mEtOperaTer = view.findViewById<LastInputEditText>(R.id.mEtOperaTer)
                    operater = mEtOperaTer.text.toString()
                    // The stored instrument, shown in the dialog, is kept.
                    instrument = view.findViewById<TextView>(R.id.mTvInstrument).text.toString()
                    // The listener gets the same instance that was passed to the constructor.
                    onBtnConfirmClickListener?.invoke(projectTestModel)
                }
            // Runs after either path, including when no listener is registered.
            hide()
        }
        // Applies to the outer Dialog's window. The form itself lives in loadingDialog.
        window!!.setBackgroundDrawable(BitmapDrawable())
        loadingDialog!!.setContentView(view, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        loadingDialog!!.setCancelable(false)
        loadingDialog!!.setCanceledOnTouchOutside(false)
    }

    /**
     * Forwards to the shared dialog. Cancel and outside touch are disabled, so only the two
     * buttons close it again.
     */
    override fun show() {
        if (loadingDialog != null)
            loadingDialog!!.show()
    }

    override fun hide() {
        if (loadingDialog != null)
            loadingDialog!!.dismiss()
    }
}
