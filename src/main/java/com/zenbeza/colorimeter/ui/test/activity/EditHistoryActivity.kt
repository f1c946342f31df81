/*
 * Loads every stored project test into a list where rows can be multi-selected, select-all, and
 * deleted after a confirmation dialog. The adapter's multiSelected holds row positions, and every
 * change to it is followed by a title refresh showing the count. Deleting removes the chosen rows
 * from the adapter list, deletes them from the database by id, and posts the ids on EventBus under
 * the tag "test_delete".
 */
package com.zenbeza.colorimeter.ui.test.activity

import android.app.Activity
import android.content.Intent
import android.util.TypedValue
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager

import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.data.AppDataBase
import com.zenbeza.colorimeter.ui.base.BaseActivity
import com.zenbeza.colorimeter.ui.test.adapter.EditHistoryAdapter
import com.zenbeza.colorimeter.ui.widgets.dialog.HintDialog
import com.yanzhenjie.recyclerview.OnItemClickListener
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration

import kotlinx.android.synthetic.main.activity_edit_history.*

import org.simple.eventbus.EventBus

class EditHistoryActivity : BaseActivity() {
    companion object {
        fun start(activity: Activity) {
            // The activity is started for a result with request code 1, which the caller can match
            // when the result returns.
            activity.startActivityForResult(Intent(activity, EditHistoryActivity::class.java), 1)
        }
    }
    /**
     * Holds both the loaded rows (list) and the selected positions (multiSelected), which the
     * handlers below read and change.
     */
    val adapter= EditHistoryAdapter(mutableListOf())
    override fun getContentLayout(): Int {
        return  R.layout.activity_edit_history
    }

    override fun initData() {
        setTitleName(String.format(getString(R.string.item_selected), 0))
        findViewById<FrameLayout>(R.id.mFLTitleBack).setOnClickListener {
            finish()
        }
        mRvList.apply {

            layoutManager = LinearLayoutManager(this@EditHistoryActivity) // 布局管理器。
            // The divider height is 1sp converted to pixels and truncated; for example, a scaled
            // density of 2.0 gives 2px.
            addItemDecoration(
                DefaultItemDecoration(
                    0, 0, TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_SP, 1f, resources.displayMetrics
                    ).toInt()
                )
            )

        }
        mRvList.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(itemView: View, adapterPosition: Int) {
                val cb= itemView.findViewById<CheckBox>(R.id.mCb)
                // Toggles the tapped position in the selection and sets the checkbox to match, so
                // a second tap deselects the row.
                cb.isChecked=if(adapter.multiSelected.contains(adapterPosition)){
                    adapter.multiSelected.remove(adapterPosition)
                    false
                }else{
                    adapter.multiSelected.add(adapterPosition)
                    true
                }
                setTitleName(String.format(getString(R.string.item_selected), adapter.multiSelected.size),false)


            }
        })
        mRvList.adapter = adapter
        mTvAll.setOnClickListener {
            // The selection is cleared first so that rebuilding it as every index from 0 to size-1
            // adds no duplicates.
            adapter.multiSelected.clear()
            for (index in 0 until adapter.list.size) {
                adapter.multiSelected.add(index)
            }
            adapter.notifyDataSetChanged()
            setTitleName(String.format(getString(R.string.item_selected), adapter.multiSelected.size),false)
        }
        mTvDelete.setOnClickListener {


            HintDialog(this, getString(R.string.delete_hint)).apply {
                onBtnConfirmClickListener = {
                    if(adapter.multiSelected.size!=0){
                        // Remove from the highest position down so earlier indices stay valid
                        adapter.multiSelected.sortDescending()
                        val ids=mutableListOf<Long>()
                        // For example, the selection [0, 2] sorts to [2, 0]: removing index 2
                        // first leaves index 0 still pointing at the same row.
                        for (index in adapter.multiSelected) {
                            // Each selected row must carry an id, because !! throws on null.
                            val id=adapter.list[index].id!!
                            ids.add(id)
                            adapter.list.removeAt(index)
                        }

                        // A single database call deletes every collected id after the in-memory
                        // list has been updated.
                        AppDataBase.getDBInstace().getProjectTestDao().deleteByIds(ids)
                        // The selection is emptied because the stored positions no longer match
                        // the shortened list.
                        adapter. multiSelected.clear()
                        adapter.notifyDataSetChanged()
                        setTitleName(String.format(getString(R.string.item_selected), adapter.multiSelected.size),false)
                        EventBus.getDefault().post(ids,"test_delete")


                    }
                }
            }.show()

        }
        getDataList()

    }
    /**
     * Replaces the adapter rows with the full list from the DAO and redraws the view; the
     * selection is not reset here.
     */
    private fun getDataList(){
        adapter.list.clear()
        adapter.list.addAll(AppDataBase.getDBInstace().getProjectTestDao(). loadList())
        adapter.notifyDataSetChanged()

    }

}
