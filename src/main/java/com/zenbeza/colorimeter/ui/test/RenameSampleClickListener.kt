/*
 * On click, opens a rename dialog prefilled with the fragment's current sample name and attaches a
 * rename callback to it.
 */
package com.zenbeza.colorimeter.ui.test

import android.view.View

import com.zenbeza.colorimeter.ui.widgets.dialog.UpdateNameDialog

internal class RenameSampleClickListener(private val fragment: TestFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        var dialogRename: UpdateNameDialog? = null
        // If no sample model is set, the dialog stays null and nothing is shown.
        fragment.testSampleModel?.apply {
            dialogRename = UpdateNameDialog(fragment.requireActivity(),this.name)
        }
        dialogRename?.show()
        dialogRename?.setRenameCallback(SampleRenameCallback(fragment,dialogRename!!))
    }
}
