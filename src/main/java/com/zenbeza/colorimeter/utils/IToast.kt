/*
 * Shows long toasts centred on screen, from text or a string resource. The View overloads forward
 * to the Context ones through the view's context.
 */
package com.zenbeza.colorimeter.utils

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.Toast

object IToast {

    fun show(context: Context, msg: CharSequence) {

        val toast = Toast.makeText(
            context,
            msg,
            Toast.LENGTH_LONG
        )

        toast.setGravity(Gravity.CENTER, 0, 0)

        toast.show()
    }

    /**
     * stringId is resolved as a string resource by Toast.makeText.
     */
    fun show(context: Context, stringId: Int) {

        val toast = Toast.makeText(
            context,
            stringId,
            Toast.LENGTH_LONG
        )

        toast.setGravity(Gravity.CENTER, 0, 0)

        toast.show()
    }

    fun show(view: View, msg: CharSequence) {
        show(view.context, msg)
    }

    fun show(view: View, stringId: Int) {
        show(view.context, stringId)
    }

}
