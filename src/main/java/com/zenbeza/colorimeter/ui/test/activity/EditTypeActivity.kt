/*
 * Lists the test types stored for one project and lets the user select several of them. The user
 * can delete the selected types from the database or copy them into a folder as color cards. The
 * selection is kept as list positions in the adapter's multiSelected. The select-all button, the
 * row click toggle, the delete dialog and the result handler all read and write it, and each of
 * them refreshes the counter text afterwards. Saving opens SavePathActivity with request code 1,
 * and the copy only happens when that screen returns its result.
 */
package com.zenbeza.colorimeter.ui.test.activity

import android.app.Activity
import android.content.Intent
import android.widget.CheckBox
import androidx.recyclerview.widget.LinearLayoutManager
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.data.AppDataBase
import com.zenbeza.colorimeter.data.folder.model.ColorCardModel
import com.zenbeza.colorimeter.data.test.model.ProjectTestModel
import com.zenbeza.colorimeter.ui.base.BaseActivity
import com.zenbeza.colorimeter.ui.colors.activity.SavePathActivity
import com.zenbeza.colorimeter.ui.test.adapter.EditTypeRecordAdapter
import com.zenbeza.colorimeter.ui.widgets.dialog.HintDialog
import kotlinx.android.synthetic.main.activity_edit_type.*
import java.util.Date

class EditTypeActivity : BaseActivity() {

    private val adapter = EditTypeRecordAdapter(mutableListOf())

    /**
     * Lazy so the intent is read only after the activity exists; the extra is the one put under
     * the same key by start.
     */
    private val projectTestModel by lazy { intent.getParcelableExtra<ProjectTestModel>("projectTestModel") }

    override fun getContentLayout(): Int {
       return R.layout.activity_edit_type
    }

    override fun initData() {
        setTitleName(projectTestModel.name)

        // The counter starts at zero because nothing is selected before the list loads.
        mTvName.text = String.format(getString(R.string.item_selected), 0)

        mTvAll.setOnClickListener {
            adapter.multiSelected.clear()
            // Select-all rebuilds the selection from every index, so with 4 rows it holds 0 to 3
            // and the counter shows 4.
            for (i in adapter.list.indices) {
                adapter.multiSelected.add(i)
            }
            adapter.notifyDataSetChanged()
            mTvName.text = String.format(getString(R.string.item_selected), adapter.multiSelected.size)
        }

        mTvDelete.setOnClickListener {
            if (adapter.multiSelected.size > 0) {
                val dialog = HintDialog(this@EditTypeActivity, getString(R.string.delete_hint))
                dialog.onBtnConfirmClickListener = {
                    val ids = mutableListOf<Long>()
                    // Remove from the highest index down so earlier removals don't shift later positions
                    if (adapter.multiSelected.size > 1) {
                        adapter.multiSelected.sortByDescending { it }
                    }
                    for (item in adapter.multiSelected) {
                        // The id is read before removeAt shifts the list, and all ids go to the
                        // DAO in a single deleteByIds call.
                        ids.add(adapter.list[item].id!!)
                        adapter.list.removeAt(item)
                    }
                    AppDataBase.getDBInstace().getTestTypeDao().deleteByIds(ids)
                    adapter.multiSelected.clear()
                    adapter.notifyDataSetChanged()
                    mTvName.text = String.format(getString(R.string.item_selected), adapter.multiSelected.size)
                }
                dialog.show()
            }
        }

        mTvSave.setOnClickListener {
            SavePathActivity.start(this, 1)
        }

        mRvType.layoutManager = LinearLayoutManager(this)
        // Tapping a row toggles its position in the selection and sets the checkbox directly
        // instead of rebinding the row.
        mRvType.setOnItemClickListener { itemView, position ->
            val cb = itemView.findViewById<CheckBox>(R.id.mCb)
            cb.isChecked = if (adapter.multiSelected.contains(position)) {
                adapter.multiSelected.remove(position)
                false
            } else {
                adapter.multiSelected.add(position)
                true
            }
            mTvName.text = String.format(getString(R.string.item_selected), adapter.multiSelected.size)
        }
        mRvType.adapter = adapter

        // Loads the types belonging to this project; the project id must be non-null here.
        adapter.list.addAll(AppDataBase.getDBInstace().getTestTypeDao().loadList(projectTestModel.id!!))

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result from SavePathActivity: copy the selected types into the chosen folder as color cards
        if (requestCode == 1 && resultCode == 257) {
            // Nothing is written if the user cleared the selection before returning.
            if (adapter.multiSelected.size > 0) {
                val folderId = data?.getStringExtra("folderId") ?: ""
                val colorCards = mutableListOf<ColorCardModel>()
                for (i in adapter.multiSelected) {
                    val model = adapter.list[i]
                    // Each card takes its id from the current time in milliseconds, its folder
                    // from the returned folderId, and its name, spectral data and color from the
                    // selected type.
                    colorCards.add(ColorCardModel(Date().time.toString(), folderId,
                            model.name,
                            model.data,
                            model.spectrumStep,
                            model.spectrumStart,
                            model.spectrumEnd,
                            colorHex = model.color))
                }
                // The selection is left as is after inserting, so the same rows stay checked.
                AppDataBase.getDBInstace().getColorCardDao().insertAll(colorCards)
            }
        }
    }

    companion object {
       /**
        * Passes the project under the key that projectTestModel reads.
        */
       fun start(context: Activity, projectTestModel: ProjectTestModel) {
           val intent = Intent(context, EditTypeActivity::class.java)
           intent.putExtra("projectTestModel", projectTestModel)
           context.startActivity(intent)
       }
    }

}
