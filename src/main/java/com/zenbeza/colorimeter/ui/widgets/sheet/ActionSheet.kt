/*
 * Builds a styled list dialog on demand: the setters only record the title, cancel text and
 * colours and return the same sheet for chaining, and create reads those values once to build and
 * show the dialog, so settings changed after create do not reach a dialog already shown.
 */
package com.zenbeza.colorimeter.ui.widgets.sheet

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.khoiron.actionsheets.callback.ActionSheetCallBack

/**
 * A list dialog of the given entries with a title and a cancel button. Tapping an entry closes it
 * and hands the entry's text and position to the callback given to create.
 */
class ActionSheet(private val context: Context, private val data: List<String>) {
    private var title = ""
    private var cancelTitle = context.getString(android.R.string.cancel)
    private var colorTitle = Color.GRAY
    private var colorTitleCancel = Color.BLACK
    private var colorData = Color.BLACK

    fun setTitle(title: String): ActionSheet {
        this.title = title
        return this
    }

    fun setCancelTitle(cancelTitle: String): ActionSheet {
        this.cancelTitle = cancelTitle
        return this
    }

    fun setColorTitle(color: Int): ActionSheet {
        colorTitle = color
        return this
    }

    fun setColorTitleCancel(color: Int): ActionSheet {
        colorTitleCancel = color
        return this
    }

    fun setColorData(color: Int): ActionSheet {
        colorData = color
        return this
    }

    fun create(callBack: ActionSheetCallBack) {
        // 16 dp turned into pixels, e.g. 32 px at a density of 2.0, and used on all four sides of
        // the title.
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        val titleView = TextView(context).apply {
            text = title
            setTextColor(colorTitle)
            setPadding(padding, padding, padding, padding)
        }
        val adapter = object : ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, data) {
            // Row views can be reused, so the data colour is applied each time a row is bound, not
            // only when it is first made.
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent)
                (view as TextView).setTextColor(colorData)
                return view
            }
        }
        // Choosing a row closes the dialog and passes the row's text with its index, e.g. ("B", 1)
        // for the second entry; the cancel button has no listener and only closes.
        val dialog = AlertDialog.Builder(context)
            .setCustomTitle(titleView)
            .setAdapter(adapter) { _, which -> callBack.data(data[which], which) }
            .setNegativeButton(cancelTitle, null)
            .show()
        // The dialog's buttons exist only once it is shown, so the cancel colour can be set only
        // after show.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.setTextColor(colorTitleCancel)
    }
}
