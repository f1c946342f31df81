/*
 * Opens a rename dialog for the fragment's current type when the view is clicked, filled in with
 * the type's current name. If there is no current type, no dialog is created and the click does
 * nothing. Either rename type puts the new name on the type label and the model and updates the
 * database row. The save variant then opens type selection with "measureType" 1 and "type" 3 under
 * request code 1, and hides the dialog.
 */
package com.zenbeza.colorimeter.ui.test

import android.content.Intent
import android.view.View
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.data.AppDataBase
import com.zenbeza.colorimeter.ui.colors.activity.SelectTypeActivity
import com.zenbeza.colorimeter.ui.widgets.DrawableTextView
import com.zenbeza.colorimeter.ui.widgets.dialog.UpdateNameDialog

internal class TypeRenameClickListener(private val fragment: TestFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        // Declared as a var outside the callback, so the callback below can hide the same dialog
        // that it is attached to.
        var dialog: UpdateNameDialog? = null
        val currentTypeModel = fragment.testTypeModel
        currentTypeModel?.let {
            typeModel ->
            dialog = UpdateNameDialog(
                fragment.requireActivity(),
                typeModel.name
            )
        }
        dialog?.show();
        dialog?.setRenameCallback(object : UpdateNameDialog.RenameCallBack {
            override fun rename(renameType: Int, newName: String) {
                // renameType 1 also opens the type selection
                when(renameType){
                    UpdateNameDialog.RENAME_ONLY -> {
                        fragment.requireView().findViewById<DrawableTextView>(R.id.mTvType)
                            .text = newName
                        fragment.testTypeModel?.name = newName
                        AppDataBase.getDBInstace().getTestTypeDao().update(fragment.testTypeModel!!);
                    }
                    UpdateNameDialog.RENAME_AND_SAVE -> {
                        fragment.requireView().findViewById<DrawableTextView>(R.id.mTvType)
                            .text = newName
                        fragment.testTypeModel?.name = newName
                        AppDataBase.getDBInstace().getTestTypeDao().update(fragment.testTypeModel!!);
                        fragment.startActivityForResult(Intent(fragment.requireContext(), SelectTypeActivity::class.java)
                            .also {
                                it.putExtra("measureType", 1 )
                                it.putExtra("type", 3) }, 1)
                        dialog?.hide()
                    }
                }
            }
        })
    }
}
