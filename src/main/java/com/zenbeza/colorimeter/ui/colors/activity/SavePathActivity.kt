/*
 * Lets the user choose a folder from the local database as the place to save color data. The
 * folders can be sorted by name or by time and narrowed by instrument. The caller passes a save
 * type and an instrument through start(). The save type decides what a row tap does: send the
 * folder id and name back as the result, turn mesh records into new color cards in that folder, or
 * copy existing color cards into it. The sort state isAsc is shared by the header click handlers
 * and getDataList, and getDataList reloads the whole list on each change. Saves post EventBus
 * events so that other screens can refresh.
 */
package com.zenbeza.colorimeter.ui.colors.activity

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager

import com.zenbeza.colorimeter.MyApplication
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.data.AppDataBase
import com.zenbeza.colorimeter.data.folder.model.ColorCardModel
import com.zenbeza.colorimeter.data.folder.model.ColorFolderModel
import com.zenbeza.colorimeter.ui.base.BaseActivity
import com.zenbeza.colorimeter.ui.colors.adapter.MyFolderAdapter
import com.zenbeza.colorimeter.ui.mine.activity.BleListActivity
import com.zenbeza.colorimeter.ui.widgets.dialog.HintDialog
import com.zenbeza.colorimeter.ui.widgets.dialog.NewColorFolderDialog
import com.zenbeza.colorimeter.utils.DividerItemDecoration

import java.util.Date

import kotlinx.android.synthetic.main.activity_save_path.*

import org.simple.eventbus.EventBus

class SavePathActivity : BaseActivity() {
    override fun getContentLayout(): Int {
        return R.layout.activity_save_path
    }
    companion object {

        /**
         * Starts the screen for a result. saveType defaults to 257, which is the same fallback the
         * saveType property uses. instrument defaults to an empty string, which getDataList treats
         * as no instrument filter.
         */
        fun start(
            context: Activity, requestCode: Int
            , saveType: Int = 257
            , instrument: String = ""
        ) {
            val intent = Intent(context, SavePathActivity::class.java)
            intent.putExtra("saveType", saveType)
            intent.putExtra("instrument", instrument)
            context.startActivityForResult(intent, requestCode)
        }

    }



    /**
     * Read once, on first use. A missing extra falls back to 257, the branch that returns the
     * chosen folder as the activity result.
     */
    private val saveType: Int by lazy {
        intent.getIntExtra(
            "saveType",
            257
        )
    }
    private val instrument: String? by lazy { intent.getStringExtra("instrument") }
    /**
     * Holds the ids of the records to save for types 259 and 260. A null or empty list makes a row
     * tap do nothing in those branches.
     */
    private val colorCardIdList: ArrayList<String>? by lazy {
        intent.getStringArrayListExtra("colorCardIdList")
    }

    /**
     * Starts with an empty list. getDataList fills that list in place instead of giving the
     * adapter a new one.
     */
    val adapter: MyFolderAdapter by lazy {
        MyFolderAdapter(
            this,
            ArrayList<ColorFolderModel>(), false
        )
    }

    /**
     * Passed straight to loadList as the sort mode. For example, the name header toggles 1 to 2
     * and back to 1, while the time header moves 1 or 2 to 3 and then toggles between 3 and 4.
     */
    var isAsc = 1 // 1/2: sorted by name, 3/4: sorted by time

    override fun initData() {
        setTitleName(R.string.save_path)
        mImgRight.visibility = View.INVISIBLE
        mTvNew.setOnClickListener {
            // Folder creation is offered only while a device is connected. Otherwise, confirming
            // the hint dialog opens the device list.
            if (MyApplication.instance.isBleConnected()) {
                val dialog = NewColorFolderDialog(this)
                // The dialog hands back the new folder. The row id returned by insert becomes its
                // string id, and then the list is reloaded with the current sort.
                dialog.OnBtnConfirmClickListener = {
                    val id = AppDataBase.getDBInstace().getColorFolderDao().insert(it)
                    it.id = id.toString()
                    adapter.list.add(it)
                    adapter.notifyItemChanged(adapter.list.size)
                    getDataList()
                }
                dialog.show()
            } else {
                val hintDailog =
                    HintDialog(this@SavePathActivity, getString(R.string.test_hint))
                hintDailog.show()
                hintDailog.onBtnConfirmClickListener = {
                    BleListActivity.start(this@SavePathActivity)
                }
            }

        }
        mLlName.setOnClickListener {
            // Any time sort (3 or 4) resets to name ascending and swaps which arrow is shown. Only
            // a tap while already at 1 flips the arrow to descending.
            when (isAsc) {
                1 -> {
                    isAsc = 2
                    mIvName.rotation = 180F
                }
                2, 3, 4 -> {
                    isAsc = 1
                    mIvName.rotation = 0F
                    mIvName.visibility = View.VISIBLE
                    mIvTime.visibility = View.GONE
                }
            }
            getDataList()
        }
        mLlTime.setOnClickListener {
            // The else branch is reached only if isAsc holds a value outside 1 to 4, which these
            // handlers never set; it simply reloads the list.
            when (isAsc) {
                1, 2 -> {
                    isAsc = 3
                    mIvTime.rotation = 0F
                    mIvName.visibility = View.GONE
                    mIvTime.visibility = View.VISIBLE
                    getDataList()
                }
                3 -> {
                    isAsc = 4
                    mIvTime.rotation = 180F
                    getDataList()
                }
                4 -> {
                    isAsc = 3
                    mIvTime.rotation = 0F
                    mIvName.visibility = View.GONE
                    mIvTime.visibility = View.VISIBLE
                    getDataList()
                }
                else -> {
                    getDataList()
                }
            }
        }
        mRvList.layoutManager = LinearLayoutManager(this)
        // The divider height is 1sp converted to pixels for the current display.
        mRvList.addItemDecoration(
            DividerItemDecoration(
                this, LinearLayoutManager.VERTICAL, TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP, 1f,
                    resources.displayMetrics
                ).toInt(), R.color.lint
            )
        )
        // The save type picks the action for the tapped row, and the folder's id and name are read
        // from adapter.list at the given position.
        mRvList.setOnItemClickListener { view, adapterPosition ->
            when (saveType) {
                257 -> {
                    val intent = Intent()
                    intent.putExtra("folderId", adapter.list[adapterPosition].id)
                    intent.putExtra("folderName", adapter.list[adapterPosition].name)
                    // 257 serves as both the result code and the save type, so the caller can
                    // match on either.
                    setResult(257, intent)
                    finish()
                }
                259 -> {
                    if (colorCardIdList.isNullOrEmpty()) {
                        return@setOnItemClickListener
                    }
                    // Each id creates one new card in the chosen folder.
                    colorCardIdList?.forEach {
                        transferMeshColorModel2ColorCardModel(
                            adapter.list[adapterPosition].id, adapter.list[adapterPosition].name
                            , it
                        )
                    }
                    finish()
                }
                260 -> {
                    if (colorCardIdList.isNullOrEmpty()) {
                        return@setOnItemClickListener
                    }
                    colorCardIdList?.forEach {
                        newColorCardModel(
                            adapter.list[adapterPosition].id, adapter.list[adapterPosition].name
                            , it
                        )
                    }
                    setResult(260)
                    finish()
                }
            }

        }
        mRvList.addHeaderView(LinearLayout(this))
        mRvList.adapter = adapter
        // Posting runs the first load on a later pass of the main thread, after the adapter has
        // been attached.
        mRvList.post {
            getDataList()
        }
    }

    private fun transferMeshColorModel2ColorCardModel(
        folderId: String,
        folderName: String,
        meshColorId: String
    ) {
        // The mesh record looked up here by id supplies the new card's color, spectrum and device
        // fields.
        val meshModel = AppDataBase.getDBInstace().getMeshDao().loadById(meshColorId)
        // cardId is a new time id. The folder fields come from the clicked row and the rest from
        // the mesh record.
        val model = ColorCardModel(
            Date().time.toString(),
            folderId,
            meshModel.colorName,
            meshModel.data,
            meshModel.spectrumStep,
            meshModel.spectrumStart,
            meshModel.spectrumEnd,
            null, null, null, null, null, meshModel.colorHex, meshModel.textColor
            , meshModel.testTime
            , folderName, deviceType = meshModel.deviceType, deviceSn = meshModel.deviceSn
            , isLocalData = true, isSpectrum = meshModel.isSpectrum
        )
        Log.d(TAG, "保存 mesh过来的色卡=" + model.toString())
        AppDataBase.getDBInstace().getColorCardDao().insert(model)
        // Two events go out, one for the mesh record screen and one for the folder list.
        EventBus.getDefault().post("refresh", "update_mesh_record")
        EventBus.getDefault().post("refresh_my_folder", "refresh_my_folder")
    }

    private fun newColorCardModel(
        folderId: String,
        folderName: String,
        colorId: String
    ) {
        // A copy of the stored card is moved to the target before insert: it gets a new cardId
        // from the current time and the chosen folder's id and name.
        val model = AppDataBase.getDBInstace().getColorCardDao().loadById(colorId).copy()
        Log.d(TAG, "保存 色卡列表过来的色卡=" + model.toString())
        model.cardId = Date().time.toString()
        model.folderId = folderId
        model.folderName = folderName
        AppDataBase.getDBInstace().getColorCardDao().insert(model)

        EventBus.getDefault().post("refresh_my_folder", "refresh_my_folder")
    }

    /**
     * Rebuilds the adapter's list from the database using isAsc as the sort mode. A null or empty
     * instrument loads through the one-argument query; otherwise the instrument is passed as well.
     * notifyDataSetChanged then redraws every row.
     */
    fun getDataList() {
        adapter.list.clear()
        adapter.list.addAll(
            if (TextUtils.isEmpty(instrument))
                AppDataBase.getDBInstace().getColorFolderDao().loadList(isAsc)
            else
                AppDataBase.getDBInstace().getColorFolderDao().loadList(isAsc, instrument!!)
        )
        adapter.notifyDataSetChanged()
    }

}
