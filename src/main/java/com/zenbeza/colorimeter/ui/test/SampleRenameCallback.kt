/*
 * Handles the confirmed sample rename dialog. Both rename types put the new name on the sample
 * label and on the fragment's current sample, then update that row in the database. The save
 * variant then opens type selection with "measureType" 2 and "type" 3 under request code 1, and
 * hides the dialog; TypeRenameClickListener does the same for types with "measureType" 1.
 */
package com.zenbeza.colorimeter.ui.test

import android.content.Intent
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.data.AppDataBase
import com.zenbeza.colorimeter.ui.colors.activity.SelectTypeActivity
import com.zenbeza.colorimeter.ui.widgets.DrawableTextView
import com.zenbeza.colorimeter.ui.widgets.dialog.UpdateNameDialog

internal class SampleRenameCallback(
    private val fragment: TestFragment,
    private val dialog: UpdateNameDialog
) : UpdateNameDialog.RenameCallBack {

    override fun rename(renameType: Int, newName: String) {
        // renameType 1 also opens the type selection
        when (renameType) {
            UpdateNameDialog.RENAME_ONLY -> {
                fragment.requireView().findViewById<DrawableTextView>(R.id.mTvSample)
                    .text = newName
                fragment.testSampleModel?.name = newName
                // The name is set on the model before the update, so the stored row carries the
                // new name; a current sample is required here.
                AppDataBase.getDBInstace().getTestSampleDao().update(fragment.testSampleModel!!)
            }
            UpdateNameDialog.RENAME_AND_SAVE -> {
                fragment.requireView().findViewById<DrawableTextView>(R.id.mTvSample)
                    .text = newName
                fragment.testSampleModel?.name = newName
                AppDataBase.getDBInstace().getTestSampleDao().update(fragment.testSampleModel!!)
                fragment.startActivityForResult(Intent(fragment.requireContext(), SelectTypeActivity::class.java)
                    .also { it.putExtra("measureType", 2 )
                        it.putExtra("type", 3) }, 1)
                // Only the save path hides the dialog here; RENAME_ONLY leaves it as it is.
                dialog.hide()
            }
        }
    }
}
