/*
 * Shows a form where the user enters a name, notes and L, a and b values for a new color card in
 * the given folder. The constructor builds the form inside a separate inner Dialog, stored in a
 * companion field, and show and hide act on that inner dialog rather than on this one. On confirm,
 * each field is trimmed and checked by checkInputValue and a numeric parse. The numbers are then
 * packed into a hex string, a display color is derived from it, and a new ColorCardModel is passed
 * to onBtnConfirmClickListener.
 */
package com.zenbeza.colorimeter.ui.widgets.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.data.folder.model.ColorCardModel
import com.zenbeza.colorimeter.data.folder.model.ColorFolderModel
import com.zenbeza.colorimeter.ui.widgets.LastInputEditText
import com.zenbeza.colorimeter.utils.ByteUtils
import com.zenbeza.colorimeter.utils.ColorSpaceUtils
import com.zenbeza.colorimeter.utils.DateUtil
import com.zenbeza.colorimeter.utils.SystemData

@SuppressLint("SetTextI18n")
class NewColorCardDialog(mContext: Context, val folder: ColorFolderModel) :
    Dialog(mContext) {

    companion object {
        /**
         * Shared by all instances, so each new NewColorCardDialog replaces it, and show or hide on
         * any instance acts on the inner dialog of the instance built last.
         */
        internal var loadingDialog: Dialog? = null
    }

    internal val TAG: String = "NewColorCardDialog"


    init {
        val view = LayoutInflater.from(mContext).inflate(R.layout.dialog_new_color_card, null)
        // This inner dialog, not this Dialog itself, receives the inflated view below.
        loadingDialog = Dialog(mContext, R.style.CustomDialog)

        // The date is read once when the dialog is built, and it is read again separately when the
        // card is created.
        view.findViewById<TextView>(R.id.mTvTime).text = DateUtil.getDateToString()
        val nameRedStar: SpannableString = SpannableString(view.context.getString(R.string.name_1) + "*")
        // The span covers only the last character, so only the appended asterisk is red. For "L*"
        // (length 2) that is the range 1 to 2.
        nameRedStar.setSpan(ForegroundColorSpan(Color.RED), nameRedStar.length - 1, nameRedStar.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        view.findViewById<TextView>(R.id.mTvName).text = nameRedStar
        val lRedStar: SpannableString = SpannableString("L*")
        lRedStar.setSpan(ForegroundColorSpan(Color.RED), lRedStar.length - 1, lRedStar.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        view.findViewById<TextView>(R.id.mTvL).text = lRedStar
        val aRedStar: SpannableString = SpannableString("a*")
        aRedStar.setSpan(ForegroundColorSpan(Color.RED), aRedStar.length - 1, aRedStar.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        view.findViewById<TextView>(R.id.mTvA).text = aRedStar
        val bRedStar: SpannableString = SpannableString("b*")
        bRedStar.setSpan(ForegroundColorSpan(Color.RED), bRedStar.length - 1, bRedStar.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        view.findViewById<TextView>(R.id.mTvB).text = bRedStar

        view.findViewById<TextView>(R.id.mBtnCancel).setOnClickListener {
            this.hide()
        }

        view.findViewById<TextView>(R.id.mBtnConfirm).setOnClickListener {
            var name: String = String.format("%s",view.findViewById<LastInputEditText>(R.id.mEtName).text)
            name = name.trim()
            // On any failed check, focus moves to the field that failed and the dialog stays open.
            if (TextUtils.isEmpty(name) || !checkInputValue(name)) {
                view.findViewById<LastInputEditText>(R.id.mEtName).requestFocus()
                return@setOnClickListener
            }
            var l: String = String.format("%s",view.findViewById<LastInputEditText>(R.id.mEtL).text)
            l = l.trim()
            // A value must both pass checkInputValue and parse as a Double. For example, "-" and
            // "." fail, while "-0.5" passes.
            if (TextUtils.isEmpty(name) || !checkInputValue(l) || l.toDoubleOrNull() == null) {
                view.findViewById<LastInputEditText>(R.id.mEtL).requestFocus()
                return@setOnClickListener
            }
            var a: String = String.format("%s",view.findViewById<LastInputEditText>(R.id.mEtA).text)
            a = a.trim()
            if (TextUtils.isEmpty(name) || !checkInputValue(a) || a.toDoubleOrNull() == null) {
                view.findViewById<LastInputEditText>(R.id.mEtA).requestFocus()
                return@setOnClickListener
            }
            var b = String.format("%s",view.findViewById<LastInputEditText>(R.id.mEtB).text)
            b = b.trim()
            if (TextUtils.isEmpty(name) || !checkInputValue(b) || b.toDoubleOrNull() == null) {
                view.findViewById<LastInputEditText>(R.id.mEtB).requestFocus()
                return@setOnClickListener
            }

            var isLDataNegative: Boolean = false
            var isADataNegative: Boolean = false
            var isBDataNegative: Boolean = false
            // The sign is removed here and kept as a flag, so the encoded magnitude below is never
            // negative.
            if (l.startsWith('-')) {
                l = l.substring(1)
                isLDataNegative = true
            }
            if (a.startsWith('-')) {
                a = a.substring(1)
                isADataNegative = true
            }
            if (b.startsWith('-')) {
                b = b.substring(1)
                isBDataNegative = true
            }
            // Each value is encoded as a sign byte followed by its magnitude * 10000 in 3 bytes
            val lSign = if (isLDataNegative) "ff" else "00"
            val aSign = if (isADataNegative) "ff" else "00"
            val bSign = if (isBDataNegative) "ff" else "00"
            // For example, L = -12.5 gives sign "ff" and magnitude 125000, which is written as 3
            // bytes. toInt truncates, so 12.34567 becomes 123456. Three bytes hold at most
            // 16777215, so the magnitude must stay below about 1677.72.
            l = lSign + ByteUtils.toHexStringLow(ByteUtils.int2Bytes(Math.abs((1.0 * l.toDouble() * 10000).toInt()), 3))
            a = aSign + ByteUtils.toHexStringLow(ByteUtils.int2Bytes(Math.abs((1.0 * a.toDouble() * 10000).toInt()), 3))
            b = bSign + ByteUtils.toHexStringLow(ByteUtils.int2Bytes(Math.abs((1.0 * b.toDouble() * 10000).toInt()), 3))
            var c = ""
            // Appends 40 "F" characters after the three encoded values.
            for (index in 1..40) {
                c += "F"
            }
            val colorSpaceData = l + a + b + c
            Log.d(TAG,"new data color space data = " + colorSpaceData)
            var hexData = "000000040000ff000000030101000007e5071605250b37303642"

            hexData = hexData + "000000000000000000000000000000000000000000" + colorSpaceData
            Log.d(TAG,"new data hex data = " + hexData)
            // The RGB triple is computed from the encoded string, not from the typed text. It then
            // gives both the hex color and the dark-background flag stored on the card.
            val rgb: DoubleArray = SystemData.getRGB16(0, 0, colorSpaceData)
            val color: String = SystemData.getRgbTo16(rgb)
            val isDarkBackColor: Int = ColorSpaceUtils.isDarkBackground(rgb[0], rgb[1], rgb[2])
            val listener = onBtnConfirmClickListener
            // Without a listener, no card is built, but the dialog still closes.
            if (listener != null) {
                val colorFolderId: String = folder.id
                val colorFolderName: String = folder.name
                var notes: String = String.format("%s",view.findViewById<LastInputEditText>(R.id.mEtRemarks).text)
                notes = notes.trim()
                val instrument: String = SystemData.queryDeviceModel(folder.instrument)

                // The card id is the current time in milliseconds as a string. The layout carries
                // the folder's id and name, and the device model comes from the folder's
                // instrument.
                val colorCardModel = ColorCardModel(
                    System.currentTimeMillis().toString(),
                    colorFolderId,
                    name,
                    hexData,
                    0,0,0,
                    null,
                    null,
                    null,
                    null,
                    notes,
                    color,
                    isDarkBackColor,
                    DateUtil.getDateToString(),
                    colorFolderName,
                    false,
                    instrument,
                    "",
                    true,
                    false
                )
                listener.invoke(colorCardModel)
            }
            this.hide()
        }

        // Gives this outer dialog's window an empty bitmap drawable as its background.
        window!!.setBackgroundDrawable(BitmapDrawable())
        loadingDialog!!.setContentView(
            view,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        )

        // The back key and outside touches do not close the form, so only the cancel and confirm
        // buttons dismiss it.
        loadingDialog!!.setCancelable(false)
        loadingDialog!!.setCanceledOnTouchOutside(false)

    }

    internal fun checkInputValue(edtStr: String): Boolean {
        // Accepts any non-empty string with no '-', '+' or '.'. A string containing any of those
        // must be at least 2 characters long. So "5" and "-5" pass, and a lone "-", "+" or "."
        // fails.
        return !TextUtils.isEmpty(edtStr) && ((!edtStr.contains('-') && !edtStr.contains('+') && !edtStr.contains('.')) || edtStr.length >= 2)
    }

    override fun show() {
        // Shows the inner dialog instead of calling super.show.
        loadingDialog?.show()
    }


    override fun hide() {
        // Dismisses the inner dialog rather than only hiding it. Both the cancel and confirm
        // buttons call this.
        loadingDialog?.dismiss()
    }


    /**
     * Must be set before the user confirms. It receives the newly built ColorCardModel once per
     * successful confirm.
     */
    var onBtnConfirmClickListener: ((colorCardModel: ColorCardModel) -> Unit)? = null

}
