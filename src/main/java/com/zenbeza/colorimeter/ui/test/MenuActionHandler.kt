/*
 * Dispatches the test screen's menu action strings to activities and dialogs, reading and changing
 * the state held on the shared TestFragment. Results from activities opened here return to the
 * fragment under request code 1 for type selection and 10002 for history. Creating a project makes
 * it the fragment's current project and clears its type and sample. Sharing exports either the
 * whole current project or the current type and sample, as PDF or CSV.
 */
package com.zenbeza.colorimeter.ui.test

import android.content.Intent
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.Helper.UserHelper
import com.zenbeza.colorimeter.data.AppDataBase
import com.zenbeza.colorimeter.data.test.model.ProjectTestModel
import com.zenbeza.colorimeter.ui.colors.activity.SelectTypeActivity
import com.zenbeza.colorimeter.ui.mine.activity.TestSettingActivity
import com.zenbeza.colorimeter.ui.test.activity.HelpActivity
import com.zenbeza.colorimeter.ui.test.activity.HistoryActivity
import com.zenbeza.colorimeter.ui.widgets.dialog.NewTestDialog
import com.zenbeza.colorimeter.ui.widgets.dialog.ShareDialog
import com.zenbeza.colorimeter.utils.CSVUtil
import com.zenbeza.colorimeter.utils.PDFUtil
import android.widget.TextView

/**
 * Used as a plain function from an action string to Unit; a string that matches no branch does
 * nothing.
 */
internal class MenuActionHandler(private val fragment: TestFragment) : (String) -> Unit {

    override fun invoke(action: String) {
        when (action) {
            "selectType" -> {
                fragment.startActivityForResult(
                    Intent(fragment.requireContext(), SelectTypeActivity::class.java).also {
                        // Extra "type" is 2 here, while the rename paths open the same activity
                        // with "type" 3 and a "measureType" extra.
                        it.putExtra("type", 2)
                    }, 1
                )
            }
            "testSetting" -> {
                TestSettingActivity.start(fragment.requireContext())
            }
            "new" -> {
                // On confirm the project is inserted first, and the row id returned by the DAO is
                // stored on the model, because the share branches later read testModel.id.
                // typeIndex restarts at 1, so the next type made by TestTypeCreator gets the
                // suffix 1.
                NewTestDialog(fragment.requireContext()).also { dialog ->
                    dialog.onBtnConfirmClickListener = { testModel: ProjectTestModel ->
                        val id = AppDataBase.getDBInstace().getProjectTestDao().insert(testModel)
                        fragment.testModel = testModel
                        fragment.testModel?.id = id
                        UserHelper.updateTestCount()
                        fragment.requireView().findViewById<TextView>(R.id.mTvName)
                            .text = testModel.name
                        // The type and sample are reset for the new, empty project.
                        fragment.testTypeModel = null
                        fragment.testSampleModel = null
                        fragment.typeIndex = 1
                        fragment.initTypeViewParam()
                        fragment.initSampleViewData(true)
                    }
                    dialog.show()
                }
            }
            "history" -> {
                // Request code 10002 tells a return from history apart from code 1, which is used
                // for type selection.
                fragment.startActivityForResult(
                    Intent(fragment.requireContext(), HistoryActivity::class.java),
                    10002
                )
            }
            "share" -> {
                // The confirm callback gives two strings: type "1" exports the whole project and
                // "2" the current type, while format "1" goes to PDFUtil and "2" to CSVUtil. Any
                // other pair does nothing.
                ShareDialog(fragment.requireContext()).also { dialog ->
                    dialog.onBtnConfirmClickListener = { type, format ->
                        when {
                            // Project exports take only the project id, so no type or sample has
                            // to be selected.
                            type == "1" && format == "1" -> PDFUtil.writeProjectPDF(
                                fragment.requireContext(),
                                fragment.testModel!!.id!!
                            )
                            type == "1" && format == "2" -> CSVUtil.writeProjectCSV(
                                fragment.requireContext(),
                                fragment.testModel!!.id!!
                            )
                            // The sample passed may be null, for example right after
                            // TestTypeCreator makes a new type and clears the sample.
                            type == "2" && format == "1" -> {
                                // With no current type there is nothing to export, so a hint toast
                                // is shown and no file is written.
                                if (fragment.testTypeModel == null) {
                                    fragment.showToast(R.string.share_single_hint)
                                } else {
                                    PDFUtil.writeSinglePDF(
                                        fragment.requireContext(),
                                        fragment.testModel!!.id!!,
                                        fragment.testTypeModel!!,
                                        fragment.testSampleModel
                                    )
                                }
                            }
                            type == "2" && format == "2" -> {
                                if (fragment.testTypeModel == null) {
                                    fragment.showToast(R.string.share_single_hint)
                                } else {
                                    CSVUtil.writeSingleCSV(
                                        fragment.requireContext(),
                                        fragment.testModel!!.id!!,
                                        fragment.testTypeModel!!,
                                        fragment.testSampleModel
                                    )
                                }
                            }
                        }

                    }
                    dialog.show()
                }
            }
            "help" -> HelpActivity.start(fragment.requireContext(), "test")
        }
    }
}
