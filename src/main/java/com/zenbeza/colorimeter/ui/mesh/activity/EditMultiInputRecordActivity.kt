/*
 * Shows a list of color card records passed in through the intent and lets the user select several
 * of them and delete them. The selection is kept in the adapter's multiSelected list of row
 * indices. The select-all button, row taps and the delete confirmation all read and change that
 * list, and each then rewrites the selected-count label. Deleting removes the rows from the
 * adapter list, deletes them from the database by card id and folder id, and posts two EventBus
 * events so other screens can refresh.
 */
package com.zenbeza.colorimeter.ui.mesh.activity

import android.content.Context
import android.content.Intent
import android.widget.CheckBox

import androidx.recyclerview.widget.LinearLayoutManager

import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.data.AppDataBase
import com.zenbeza.colorimeter.data.folder.model.ColorCardModel
import com.zenbeza.colorimeter.ui.base.BaseActivity
import com.zenbeza.colorimeter.ui.mesh.adapter.EditInputRecordAdapter
import com.zenbeza.colorimeter.ui.widgets.dialog.HintDialog

import kotlinx.android.synthetic.main.activity_edit_input_record.*

import org.simple.eventbus.EventBus

class EditMultiInputRecordActivity : BaseActivity() {
    /**
     * Read from the intent once, on first access; empty when the intent has no list (start()).
     */
    private val cardList: ArrayList<ColorCardModel> by lazy {
        intent.getParcelableArrayListExtra<ColorCardModel>("modelList") ?: ArrayList()
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_edit_input_record
    }

    /**
     * Starts empty; the rows are copied in from cardList at the end of initData, after the adapter
     * is attached to the RecyclerView.
     */
    val adapter = EditInputRecordAdapter(ArrayList())

    /**
     * Flipped only by the select-all button: true means the next press clears the selection
     * instead of filling it.
     */
    var isSelectedAll = false

    override fun initData() {
        setTitleName("\u8272\u5361\u8f93\u5165\u8bb0\u5f55")
        mTvName.text = String.format(getString(R.string.item_selected), 0)
        mTvMeshAll.setOnClickListener {
            // With no list passed in there is nothing to select, so the toggle and the label stay
            // unchanged.
            if (cardList.isNullOrEmpty()) return@setOnClickListener
            if (isSelectedAll) {
                adapter.multiSelected.clear()
                isSelectedAll = !isSelectedAll
            } else {
                adapter.multiSelected.clear()
                // Cleared just before, so each index appears once; for example, 3 rows give
                // multiSelected = [0, 1, 2].
                for (i in adapter.list.indices) {
                    adapter.multiSelected.add(i)
                }
                isSelectedAll = !isSelectedAll
            }
            // A full refresh so every row redraws its checkbox from multiSelected.
            adapter.notifyDataSetChanged()
            mTvName.text =
                String.format(getString(R.string.item_selected), adapter.multiSelected.size)
        }
        mTvMeshDelete.setOnClickListener {
            if (adapter.multiSelected.size > 0) {
                val dialog = HintDialog(this, getString(R.string.delete_hint))
                // Runs only after the user confirms; every removed card is deleted under the
                // folder id of the first removed model.
                dialog.onBtnConfirmClickListener = {
                    val ids = mutableListOf<String>()
                    val models = mutableListOf<ColorCardModel>()
                    // Remove from the highest index down so earlier removals don't shift later ones
                    if (adapter.multiSelected.size > 1) {
                        // For example, selection [1, 3] on 4 rows becomes [3, 1]; removing index 1
                        // first would shift the old row 3 to index 2.
                        adapter.multiSelected.sortDescending()
                    }
                    adapter.multiSelected.forEach { index ->
                        ids.add(adapter.list[index].cardId)
                        models.add(adapter.list[index])
                        // Each removal shortens the list, and the descending order keeps the
                        // remaining indices pointing at the rows that were selected.
                        adapter.list.removeAt(index)
                    }
                    AppDataBase.getDBInstace().getColorCardDao()
                        .deleteMultiple(ids, models.firstOrNull()?.folderId ?: adapter.list[0].folderId)
                    adapter.multiSelected.clear()
                    adapter.notifyDataSetChanged()

                    EventBus.getDefault().post("", "refresh_my_folder")
                    EventBus.getDefault().post(models, "tag_delete_input_record")

                    mTvName.text =
                        String.format(getString(R.string.item_selected), adapter.multiSelected.size)
                }
                // Nothing is removed until the dialog's confirm button runs the lambda above; with
                // no selection the delete button does nothing.
                dialog.show()
            }
        }
        mRvList.layoutManager = LinearLayoutManager(this)
        // A tap toggles the position in multiSelected and sets that row's checkbox directly,
        // without rebinding the adapter.
        mRvList.setOnItemClickListener { view, adapterPosition ->
            run {
                view.findViewById<CheckBox>(R.id.mCb).isChecked =
                    if (adapter.multiSelected.contains(adapterPosition)) {
                        adapter.multiSelected.remove(adapterPosition)
                        false
                    } else {
                        adapter.multiSelected.add(adapterPosition)
                        true
                    }
                mTvName.text =
                    String.format(getString(R.string.item_selected), adapter.multiSelected.size)
            }
        }
        mRvList.adapter = adapter
        // Loaded after the adapter is attached; notifyDataSetChanged makes the rows appear.
        adapter.list.addAll(cardList)
        adapter.notifyDataSetChanged()
    }

    private fun checkDataBeforeClick(): Boolean {
        return !adapter.multiSelected.isNullOrEmpty()
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, EditMultiInputRecordActivity::class.java)
            context.startActivity(intent)
        }
    }
}
