/*
 * Lists the stored mesh card records and lets the user select several of them to delete, rename or
 * pass on to the save-path screen. The adapter's `multiSelected` list of row positions is the
 * selection state that every button handler reads. The rename and delete handlers act on the
 * adapter's list and the mesh DAO, then clear that selection. The select-all, delete, rename and
 * row-tap handlers rewrite the count label from the selection size. After a delete or rename, the
 * affected card ids are posted on EventBus under the tag "update_mesh_record" so that other
 * screens can refresh.
 */
package com.zenbeza.colorimeter.ui.mesh.activity

import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.CheckBox
import androidx.recyclerview.widget.LinearLayoutManager
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.data.AppDataBase
import com.zenbeza.colorimeter.data.test.model.MeshCardModel
import com.zenbeza.colorimeter.ui.base.BaseActivity
import com.zenbeza.colorimeter.ui.colors.activity.SavePathActivity
import com.zenbeza.colorimeter.ui.mesh.adapter.EditMeshRecordAdapter
import com.zenbeza.colorimeter.ui.widgets.dialog.HintDialog
import com.zenbeza.colorimeter.ui.widgets.dialog.MeshRenameDialog
import kotlinx.android.synthetic.main.activity_edit_mesh_record.*
import org.simple.eventbus.EventBus

class EditMeshRecordActivity : BaseActivity() {

    companion object {
        /**
         * Starts the screen without extras, because `initData` loads its records straight from the
         * database.
         */
        fun start(context: Context) {
            val intent = Intent(context, EditMeshRecordActivity::class.java)
            context.startActivity(intent)
        }
    }


    /**
     * Flipped only by the select-all button, so that repeated taps alternate between selecting
     * every row and clearing the selection.
     */
    var isSelectedAll = false

    /**
     * Filled once from the DAO at the end of `initData`, and used only so that select-all does
     * nothing when no records exist.
     */
    private var cardList: List<MeshCardModel> = arrayListOf()

    override fun getContentLayout(): Int {
        return R.layout.activity_edit_mesh_record
    }


    /**
     * Holds both the rows and the selected positions, and every handler below indexes `list` with
     * values taken from `multiSelected`.
     */
    val adapter = EditMeshRecordAdapter(arrayListOf())

    override fun initData() {
        setTitleName("Mesh records")

        mTvName.text = String.format(getString(R.string.item_selected), 0)
        mTvMeshAll.setOnClickListener {
            if (cardList.isEmpty()) return@setOnClickListener

            if (isSelectedAll) {
                adapter!!.multiSelected.clear()
                isSelectedAll = !isSelectedAll
            } else {
                adapter!!.multiSelected.clear()
                // Adds every position from zero to size minus one, so three rows give the
                // selection [0, 1, 2] and the label shows 3.
                for (i in 0 until adapter!!.list.size) {
                    adapter!!.multiSelected.add(i)
                }
                isSelectedAll = !isSelectedAll
            }

            adapter!!.notifyDataSetChanged()
            mTvName.text =
                String.format(getString(R.string.item_selected), adapter!!.multiSelected.size)
        }

        mTvMeshDelete.setOnClickListener {
            if (adapter!!.multiSelected.size > 0) {
                val hintDialog = HintDialog(this, getString(R.string.delete_hint))
                // Nothing is removed until the dialog is confirmed, and an empty selection never
                // opens the dialog.
                hintDialog.onBtnConfirmClickListener = {
                    val cardIdList = ArrayList<String>()
                    // Highest index first, so removing an item keeps the remaining indices valid
                    if (adapter!!.multiSelected.size > 1) {
                        adapter!!.multiSelected.sortDescending()
                    }

                    for (index in adapter!!.multiSelected) {
                        // The id is read before `removeAt`, because after the removal that index
                        // points at a different row.
                        cardIdList.add(adapter!!.list[index].cardId)
                        adapter!!.list.removeAt(index)
                    }
                    AppDataBase.getDBInstace().getMeshDao().deleteCardsByIds(cardIdList)
                    adapter!!.multiSelected.clear()
                    adapter!!.notifyDataSetChanged()
                    EventBus.getDefault().post(cardIdList, "update_mesh_record")
                    mTvName.text = String.format(
                        getString(R.string.item_selected),
                        adapter!!.multiSelected.size
                    )
                }
                hintDialog.show()
            }
        }

        mTvMeshRename.setOnClickListener {
            if (checkDataBeforeClick()) {
                // A single selection prefills the dialog with its current name, while a multiple
                // selection starts from an empty name.
                val colorName = if (adapter!!.multiSelected.size == 1) {
                    adapter!!.list[adapter!!.multiSelected[0]].colorName
                } else {
                    ""
                }
                val renameDialog = MeshRenameDialog(this, colorName)
                renameDialog.onBtnConfirmClickListener = {
                    if (adapter!!.multiSelected.size == 1) {
                        val index = adapter!!.multiSelected[0]
                        adapter!!.list[index].colorName = it
                        AppDataBase.getDBInstace().getMeshDao().update(adapter!!.list[index])
                    } else {
                        for (index in adapter!!.multiSelected) {
                            // Each row gets the entered name followed by its position, so the name
                            // "A" on positions 2 and 5 gives "A2" and "A5".
                            adapter!!.list[index].colorName = "$it$index"
                            AppDataBase.getDBInstace().getMeshDao().update(adapter!!.list[index])
                        }
                    }
                    EventBus.getDefault().post(adapter!!.multiSelected.map { adapter!!.list[it].cardId }, "update_mesh_record")
                    adapter!!.multiSelected.clear()
                    mTvName.text = (String.format(
                        getString(R.string.item_selected),
                        adapter!!.multiSelected.size
                    ))
                    adapter!!.notifyDataSetChanged()
                }
                renameDialog.show()
            }
        }

        mTvMeshSave.setOnClickListener {
            if (checkDataBeforeClick()) {
                val cardIdList = ArrayList<String>()
                // The ids are collected highest position first, and the list itself is not changed
                // here.
                if (adapter!!.multiSelected.size > 1) {
                    adapter!!.multiSelected.sortDescending()
                }
                for (index in adapter!!.multiSelected) {
                    cardIdList.add(adapter!!.list[index].cardId)
                }
                val intent = Intent(this, SavePathActivity::class.java)
                intent.putExtra("saveType", 259)
                // The chosen card ids are handed to the save-path screen under the key
                // "colorCardIdList".
                intent.putStringArrayListExtra("colorCardIdList", cardIdList)
                startActivityForResult(intent, 10001)
            }
        }

        mRvList.layoutManager = LinearLayoutManager(this)
        mRvList.setOnItemClickListener { view, adapterPosition ->
            val checkBox = view.findViewById<CheckBox>(R.id.mCb)
            // A tap toggles that position in the selection and sets the row's checkbox directly,
            // without a full adapter refresh.
            checkBox.isChecked = if (adapter!!.multiSelected.contains(adapterPosition)) {
                adapter!!.multiSelected.remove(adapterPosition)
                false
            } else {
                adapter!!.multiSelected.add(adapterPosition)
                true
            }

            mTvName.text = String.format(getString(R.string.item_selected), adapter!!.multiSelected.size)

        }
        mRvList.adapter = adapter

        // The records are read once, after the adapter is attached, and are then appended to its
        // list and shown.
        cardList = AppDataBase.getDBInstace().getMeshDao().loadList()

        for (item in cardList) {
            Log.d(TAG, item.toString())
        }
        adapter.list.addAll(cardList)
        adapter!!.notifyDataSetChanged()
    }

    /**
     * Returns true when at least one row is selected, which is the guard that rename and save
     * check before they act.
     */
    private fun checkDataBeforeClick(): Boolean {
        return if (adapter!!.multiSelected.isEmpty()) {
            false
        } else {
            true
        }
    }
}
