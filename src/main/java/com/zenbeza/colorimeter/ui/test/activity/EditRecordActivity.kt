/*
 * Shows one project's test records as two lists, test types and the samples of one type, and lets
 * the user select rows, delete them, rename them, or save them as color cards into a chosen
 * folder. The "type" extra picks the mode: 1 makes every button act on the type list, 2 makes them
 * act on the sample list and turns the type list into a single choice that loads its samples. All
 * handlers share the positions stored in each adapter's multiSelected list and the isSelectedAll
 * toggle. Changes go straight to the database DAOs, and deletes and saves are announced over
 * EventBus. Saving is a round trip through SavePathActivity with request code 10001, answered with
 * result code 257 in onActivityResult.
 */
package com.zenbeza.colorimeter.ui.test.activity

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.data.AppDataBase
import com.zenbeza.colorimeter.data.test.model.ProjectTestModel
import com.zenbeza.colorimeter.ui.base.BaseActivity
import com.zenbeza.colorimeter.ui.colors.activity.SavePathActivity
import com.zenbeza.colorimeter.ui.test.adapter.EditSampleRecordAdapter
import com.zenbeza.colorimeter.ui.test.adapter.TypeRecordAdapter
import com.zenbeza.colorimeter.ui.widgets.dialog.ColorCardRenameDialog
import com.zenbeza.colorimeter.ui.widgets.dialog.HintDialog
import com.zenbeza.colorimeter.utils.CardTransferUtils
import com.yanzhenjie.recyclerview.SwipeRecyclerView

import org.simple.eventbus.EventBus

class EditRecordActivity: BaseActivity() {
    companion object{
         /**
          * @param whichType 查看Type -> 1 查看 Sample -> 2
          */
         fun start(context: Activity, model: ProjectTestModel, whichType : Int){
             val intent = Intent(context, EditRecordActivity::class.java)
             // These extra keys must match the ones read by the testType and projectTestModel lazy
             // properties. A whichType other than 1 or 2 leaves every button without effect,
             // because each handler only checks those two values.
             intent.putExtra("projectTestModel", model)
             intent.putExtra("type", whichType)
             context.startActivity(intent)
         }
    }
    private lateinit var typeAdapter : TypeRecordAdapter
    private lateinit var sampleAdapter : EditSampleRecordAdapter
    /**
     * Read lazily from the launching intent, defaulting to 1 (type mode) when the extra is
     * missing.
     */
    val testType : Int by lazy {
        intent.getIntExtra("type", 1)
    }
    private val projectTestModel : ProjectTestModel by lazy {
        intent.getParcelableExtra<ProjectTestModel>("projectTestModel")
    }
    override fun getContentLayout(): Int {
        return R.layout.activity_edit_test_record
    }
    /**
     * Flipped by every mTvAll tap and not by single row taps. When it is false the next tap
     * selects every row, and when it is true the next tap clears the selection.
     */
    var isSelectedAll : Boolean = false
    override fun initData() {
        // The flag passed in is true only for the adapter that matches the current mode.
        typeAdapter = TypeRecordAdapter(arrayListOf(), testType == 1)
        sampleAdapter = EditSampleRecordAdapter(arrayListOf(), testType == 2)
        setTitleName(projectTestModel.name)
        // The counter starts at zero. Every handler below rewrites it from the current mode's
        // multiSelected size.
        findViewById<TextView>(R.id.mTvName).text = String.format(getString(R.string.item_selected), 0)
        findViewById<TextView>(R.id.mTvAll).setOnClickListener {
            if (testType == 1){
                // The list is cleared first so selecting all never stores a position twice. With 3
                // rows and nothing selected, it becomes [0,1,2] and the counter shows 3. The next
                // tap leaves it empty and shows 0.
                typeAdapter.multiSelected.clear()
                if (!isSelectedAll){
                    for (i in typeAdapter.list.indices){
                        typeAdapter.multiSelected.add(i)
                    }
                }
                isSelectedAll = !isSelectedAll
                typeAdapter.notifyDataSetChanged()
                findViewById<TextView>(R.id.mTvName).text = String.format(getString(R.string.item_selected), typeAdapter.multiSelected.size)
            }else if (testType == 2){
                sampleAdapter.multiSelected.clear()
                if (!isSelectedAll){
                    for (i in sampleAdapter.list.indices){
                        sampleAdapter.multiSelected.add(i)
                    }
                }
                isSelectedAll = !isSelectedAll
                sampleAdapter.notifyDataSetChanged()
                findViewById<TextView>(R.id.mTvName).text = String.format(getString(R.string.item_selected), sampleAdapter.multiSelected.size)
            }
        }
        findViewById<TextView>(R.id.mTvDelete).setOnClickListener {
            if (testType == 1){
                if (typeAdapter.multiSelected.size > 0){//selected item
                    val hintDialog = HintDialog(this, getString(R.string.delete_hint))
                    hintDialog.onBtnConfirmClickListener = {
                        val ids = arrayListOf<Long>()
                        if (typeAdapter.multiSelected.size > 1){
                            // Rows are removed from the highest position down so each removeAt
                            // leaves the lower positions still pointing at the right rows. For
                            // example, selected [1,3] removes 3 and then 1. In ascending order,
                            // removing 1 first would shift the old row 3 to position 2.
                            typeAdapter.multiSelected.sortByDescending {
                                it
                            }
                        }
                        typeAdapter.multiSelected.forEach {
                            // Ids are collected before each row is removed, so the DAO delete and
                            // the posted event carry exactly the removed rows. Each row needs a
                            // non-null id.
                            val id = typeAdapter.list[it].id!!
                            ids.add(id)
                            typeAdapter.list.removeAt(it)
                        }
                        AppDataBase.getDBInstace().getTestTypeDao().deleteByIds(ids)
                        typeAdapter.multiSelected.clear()
                        typeAdapter.notifyDataSetChanged()
                        findViewById<TextView>(R.id.mTvName).text = String.format(getString(R.string.item_selected), typeAdapter.multiSelected.size)
                        EventBus.getDefault().post(ids, "test_type_data_delete")
                    }
                    hintDialog.show()
                }
            }else if (testType == 2){
                if (sampleAdapter.multiSelected.size > 0){//selected item
                    val hintDialog = HintDialog(this, getString(R.string.delete_hint))
                    hintDialog.onBtnConfirmClickListener = {
                        val ids = arrayListOf<Long>()
                        if (sampleAdapter.multiSelected.size > 1){
                            sampleAdapter.multiSelected.sortByDescending {
                                it
                            }
                        }
                        sampleAdapter.multiSelected.forEach {
                            // Same descending-order removal as the type branch, applied to
                            // samples.
                            val id = sampleAdapter.list[it].id!!
                            ids.add(id)
                            sampleAdapter.list.removeAt(it)
                        }
                        AppDataBase.getDBInstace().getTestSampleDao().deleteByIds(ids)
                        sampleAdapter.multiSelected.clear()
                        sampleAdapter.notifyDataSetChanged()
                        findViewById<TextView>(R.id.mTvName).text = String.format(getString(R.string.item_selected), sampleAdapter.multiSelected.size)
                        EventBus.getDefault().post(ids, "test_sample_data_delete")
                    }
                    hintDialog.show()
                }
            }
        }
        findViewById<TextView>(R.id.mTvRename).setOnClickListener {
            // Renaming needs at least one selected row in the list the current mode edits.
            if (checkDataBeforeClick()){
                if (testType == 1){
                    showTypeRenameDialog()
                }else if (testType == 2){
                    showSampleRenameDialog()
                }
            }

        }
        findViewById<TextView>(R.id.mTvSave).setOnClickListener {
            // Only opens the folder picker when the current mode's list has a selection. The codes
            // 10001 and 257 are the pair onActivityResult checks for.
            if ((testType == 1 && typeAdapter.multiSelected.size > 0) || ((testType == 2 && sampleAdapter.multiSelected.size > 0))) {
                SavePathActivity.start(
                    this,
                    10001,
                    257,
                    projectTestModel.instrument
                )
            }
        }
        findViewById<SwipeRecyclerView>(R.id.mRvType).layoutManager = LinearLayoutManager(this)
        // In type mode a tap toggles the row in multiSelected and sets the tapped row's checkbox
        // directly, without rebinding the list.
        findViewById<SwipeRecyclerView>(R.id.mRvType).setOnItemClickListener { itemView, position ->
            if (testType == 1){
                val checkBox = itemView.findViewById<CheckBox>(R.id.mCb)
                if (typeAdapter.multiSelected.contains(position)){
                    typeAdapter.multiSelected.remove(position)
                    checkBox.isChecked = false
                }else{
                    typeAdapter.multiSelected.add(position)
                    checkBox.isChecked = true
                }
                findViewById<TextView>(R.id.mTvName).text = String.format(getString(R.string.item_selected), typeAdapter.multiSelected.size)
            }else if (testType == 2){
                // In sample mode the type list is single-select. The previously chosen row is
                // rebound with a payload so it can drop its check, and the new position is stored
                // before that rebind.
                var oldPosition = typeAdapter.singleSelected
                typeAdapter.singleSelected = position
                typeAdapter.notifyItemChanged(oldPosition, "")
                val checkBox = itemView.findViewById<CheckBox>(R.id.mCb)
                checkBox.isChecked = true
                // Loading the new type's samples clears the sample selection, so the counter shown
                // next is always 0.
                updateSampleData(position)
                findViewById<TextView>(R.id.mTvName).text = String.format(getString(R.string.item_selected), sampleAdapter.multiSelected.size)
            }

        }
        findViewById<SwipeRecyclerView>(R.id.mRvType).adapter = typeAdapter
        findViewById<SwipeRecyclerView>(R.id.mRvSample).layoutManager = LinearLayoutManager(this)
        // Sample rows toggle their selection in either mode. Only in sample mode do the buttons
        // then act on them.
        findViewById<SwipeRecyclerView>(R.id.mRvSample).setOnItemClickListener { itemView, position ->
            val checkBox = itemView.findViewById<CheckBox>(R.id.mCb)
            if (sampleAdapter.multiSelected.contains(position)){
                sampleAdapter.multiSelected.remove(position)
                checkBox.isChecked = false
            }else{
                sampleAdapter.multiSelected.add(position)
                checkBox.isChecked = true
            }
            findViewById<TextView>(R.id.mTvName).text = String.format(getString(R.string.item_selected), sampleAdapter.multiSelected.size)

        }
        findViewById<SwipeRecyclerView>(R.id.mRvSample).adapter = sampleAdapter


        // On open, all types of the project are loaded, plus the samples of the first type only.
        // When there are no types, the sample list stays empty.
        typeAdapter.list.addAll(AppDataBase.getDBInstace().getTestTypeDao().loadList(projectTestModel.id!!))
        if (typeAdapter.list.size > 0){
            sampleAdapter.list.addAll(AppDataBase.getDBInstace().getTestSampleDao().loadList(typeAdapter.list[0].id!!))
        }
    }


    //点击Type item 的rename按钮
    private fun showTypeRenameDialog(){
        // The dialog is prefilled with the current name only when exactly one row is selected.
        // Otherwise it opens blank.
        val dialog =  if (typeAdapter.multiSelected.size == 1){
            ColorCardRenameDialog(this@EditRecordActivity, typeAdapter.list[typeAdapter.multiSelected[0]].name)
        }else{
            ColorCardRenameDialog(this@EditRecordActivity, "")
        }
        dialog.onBtnConfirmClickListener = {name->
            if (typeAdapter.multiSelected.size == 1){
                val position = typeAdapter.multiSelected[0]
                typeAdapter.list[position].name = name
                AppDataBase.getDBInstace().getTestTypeDao().update(typeAdapter.list[position])
            }else{
                typeAdapter.multiSelected.forEach {
                    // With several rows selected, each row gets the entered name plus its list
                    // position. For example, "A" with positions [0,2] gives "A0" and "A2".
                    typeAdapter.list[it].name = name + it
                    AppDataBase.getDBInstace().getTestTypeDao().update(typeAdapter.list[it])
                }
            }
            typeAdapter.multiSelected.clear()
            typeAdapter.notifyDataSetChanged()

        }
        dialog.show()
    }

    //点击Sample item 的rename按钮
    private fun showSampleRenameDialog(){
        // Same flow as showTypeRenameDialog, applied to the sample list and the sample DAO.
        val dialog =  if (sampleAdapter.multiSelected.size == 1){
            ColorCardRenameDialog(this@EditRecordActivity, sampleAdapter.list[sampleAdapter.multiSelected[0]].name)
        }else{
            ColorCardRenameDialog(this@EditRecordActivity, "")
        }
        dialog.onBtnConfirmClickListener = {name->
            if (sampleAdapter.multiSelected.size == 1){
                val position = sampleAdapter.multiSelected[0]
                sampleAdapter.list[position].name = name
                AppDataBase.getDBInstace().getTestSampleDao().update(sampleAdapter.list[position])
            }else{
                sampleAdapter.multiSelected.forEach {
                    // Several selected samples get the entered name suffixed with their position,
                    // as with types.
                    sampleAdapter.list[it].name = name + it
                    AppDataBase.getDBInstace().getTestSampleDao().update(sampleAdapter.list[it])
                }
            }
            sampleAdapter.multiSelected.clear()
            sampleAdapter.notifyDataSetChanged()

        }
        dialog.show()
    }

    /**
     * Replaces the whole sample list with the samples of the type at adapterPosition and drops any
     * sample selection, since old positions would not match the new rows.
     */
    private fun updateSampleData(adapterPosition: Int){
        sampleAdapter.multiSelected.clear()
        sampleAdapter.list.clear()
        sampleAdapter.list.addAll(AppDataBase.getDBInstace().getTestSampleDao().loadList(typeAdapter.list[adapterPosition].id!!))
        sampleAdapter.notifyDataSetChanged()
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 10001 && resultCode == 257){//选择关联的文件夹
            // A missing folder id or name becomes an empty string. An empty folderId ends the
            // handler with nothing saved and no toast.
            val folderId = data?.getStringExtra("folderId")?:""
            val folderName = data?.getStringExtra("folderName")?:""
            if (TextUtils.isEmpty(folderId))return
            if (testType == 1){
                if (typeAdapter.multiSelected.size > 0){
                    // Each selected type row is converted into a color card carrying the chosen
                    // folder id and name, then inserted. The selection is kept afterwards.
                    typeAdapter.multiSelected.forEach {
                        val oldModel = typeAdapter.list[it]
                        val model = CardTransferUtils.transferTypeModel2ColorCard(oldModel!!, folderId, folderName)
                        AppDataBase.getDBInstace().getColorCardDao().insert(model)
                    }
                }
            }else if (testType == 2){
                if (sampleAdapter.multiSelected.size > 0){
                    sampleAdapter.multiSelected.forEach {
                        val oldModel = sampleAdapter.list[it]
                        // Selected sample rows go through the sample conversion into the same
                        // color card table.
                        val model = CardTransferUtils.transferSampleModel2ColorCard(oldModel!!, folderId, folderName)
                        AppDataBase.getDBInstace().getColorCardDao().insert(model)
                    }
                }
            }
            // The toast and the "refresh_my_folder" event run whenever a folder id came back, even
            // if no row was still selected.
            showToast(R.string.save_success)
            EventBus.getDefault().post("","refresh_my_folder")
        }
    }
    /**
     * Returns false for any mode other than 1 or 2, so renaming stays disabled there.
     */
    private fun checkDataBeforeClick(): Boolean{
        if (testType == 1){
            return typeAdapter.multiSelected.isNotEmpty()
        }else if (testType == 2){
            return sampleAdapter.multiSelected.isNotEmpty()
        }
        return false
    }
}
