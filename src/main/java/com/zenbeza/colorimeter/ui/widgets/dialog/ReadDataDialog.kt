/*
 * Shows a progress popup that back and outside taps cannot close, with an animated image, a
 * progress text and a terminate button. The constructor puts the layout into a separate styled
 * Dialog held in the companion. The show and hide overrides open and dismiss that dialog instead
 * of this one. While it is up, callers change the text through updateProgress. Tapping terminate
 * runs onBtnCancelClickListener and then dismisses.
 */
package com.zenbeza.colorimeter.ui.widgets.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.zenbeza.colorimeter.R

class ReadDataDialog(mContext: Context, progress: String) : Dialog(mContext) {
    companion object {
        /**
         * Every instance shares this reference, and each construction replaces it, so show or hide
         * on any instance acts on the dialog built most recently.
         */
        internal var loadingDialog: Dialog? = null
    }

    /**
     * Set once in init so that updateProgress can reach the same text view that the constructor
     * filled with the first progress value.
     */
    var mTvProgress: TextView? = null
    var onBtnCancelClickListener: (() -> Unit)? = null


    init {
        val view: View = LayoutInflater.from(mContext).inflate(R.layout.dialog_read_data, null)
        loadingDialog = Dialog(mContext, R.style.CustomDialog)
        mTvProgress = view.findViewById(R.id.mTvProgress)
        view.findViewById<TextView>(R.id.mTvTermination).setOnClickListener {
            onBtnCancelClickListener?.invoke()
            hide()
        }
        val animation: Animation = AnimationUtils.loadAnimation(mContext, R.anim.img_xz)
        // The linear interpolator keeps the animation at a constant rate instead of easing at its
        // start and end.
        animation.interpolator = LinearInterpolator()
        view.findViewById<ImageView>(R.id.mIv).startAnimation(animation)
        view.findViewById<TextView>(R.id.mTvProgress).apply {
            text = progress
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

    fun updateProgress(progress: String) {
        mTvProgress?.text = progress
    }

    override fun show() {
        loadingDialog?.show()
    }

    override fun hide() {
        loadingDialog?.dismiss()
    }

}
