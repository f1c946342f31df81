/*
 * Shows one stored colour-test project as a list of its test types and, for the selected type, a
 * list of its samples, with a detail panel for whatever is selected. initData loads the project's
 * types from the database, selects the first one, fills the sample list and wires the toolbar
 * actions: search, edit, project info, reports and sending a selection back. Selection state lives
 * in the two adapters' singleSelected fields; a type index is used as valid whenever types exist,
 * while the sample index is -1 when no sample is chosen. setTypeModel must run for a type before
 * setSampleModel, because the sample panel reads the DataModel cached on that type. EventBus
 * subscribers keep both lists in step when records are deleted on other screens.
 */
package com.zenbeza.colorimeter.ui.test.activity

import android.app.Activity
import android.content.Intent
import android.widget.CheckBox
import androidx.recyclerview.widget.LinearLayoutManager
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.data.AppDataBase
import com.zenbeza.colorimeter.data.test.model.ProjectTestModel
import com.zenbeza.colorimeter.data.test.model.TestSampleModel
import com.zenbeza.colorimeter.data.test.model.TestTypeModel
import com.zenbeza.colorimeter.entity.DataModel
import com.zenbeza.colorimeter.ui.base.BaseActivity
import com.zenbeza.colorimeter.ui.test.adapter.NewTypeRecordAdapter
import com.zenbeza.colorimeter.ui.test.adapter.SampleRecordAdapter
import com.zenbeza.colorimeter.utils.ByteUtils
import com.zenbeza.colorimeter.utils.CSVUtil
import com.zenbeza.colorimeter.utils.PDFUtil
import com.zenbeza.colorimeter.utils.SystemData
import com.zenbeza.colorimeter.ui.widgets.dialog.NewTestDialog
import com.zenbeza.colorimeter.ui.widgets.dialog.ShareDialog
import kotlinx.android.synthetic.main.activity_test_record.*
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

/**
 * 描述：测试记录详情
 */
class TestRecordActivity : BaseActivity() {

    companion object {
        /**
         * Passes the project under the same key the lazy projectTestModel reads back, and starts
         * for a result with request code 1 so the caller can receive results this screen forwards
         * from onActivityResult.
         */
        fun start(context: Activity, projectTestModel: ProjectTestModel) {
            val intent = Intent(context, TestRecordActivity::class.java)
            intent.putExtra("projectTestModel", projectTestModel)
            context.startActivityForResult(intent, 1)
        }
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_test_record
    }

    /**
     * Both adapters start empty and are filled by initData; their list and singleSelected fields
     * are the only selection state that every handler below reads.
     */
    private val typeAdapter = NewTypeRecordAdapter(ArrayList())
    private val sampleAdapter = SampleRecordAdapter(ArrayList())


    /**
     * Read lazily from the launching intent and used as non-null; every handler that needs the
     * project id asserts it with !!.
     */
    private val projectTestModel: ProjectTestModel by lazy {
        intent.getParcelableExtra<ProjectTestModel>("projectTestModel")
    }

    override fun initData() {
        setTitleName(projectTestModel.name)

        mImgRight.setImageResource(R.mipmap.ic_search)
        mFLRight.setOnClickListener {
            // The search screen gets mode 1 when no sample is selected and mode 2 when one is; the
            // edit button follows the same rule.
            if (sampleAdapter.singleSelected == -1) {
                SearchRecordActivity.start(this, projectTestModel.id!!, 1)
            } else {
                SearchRecordActivity.start(this, projectTestModel.id!!, 2)
            }
        }
        mTvMore.setOnClickListener {
            if (typeAdapter.list.size == 0) {
                return@setOnClickListener
            }
            val intent = Intent()
            // Reads the selected type without a bounds check; the selected sample is added only
            // when its index is above -1.
            intent.putExtra("testTypeModel", typeAdapter.list[typeAdapter.singleSelected])
            if (sampleAdapter.singleSelected > -1) {
                intent.putExtra("sampleModel", sampleAdapter.list[sampleAdapter.singleSelected])
            }
            EventBus.getDefault().post(
                intent, "test_record_set_data"
            )
            finish()
        }
        mTvEdit.setOnClickListener {
            if (sampleAdapter.singleSelected == -1) {
                EditRecordActivity.start(
                    this,
                    projectTestModel,
                    1
                )
            } else {
                EditRecordActivity.start(
                    this,
                    projectTestModel,
                    2
                )
            }
        }
        mTvSetType.setOnClickListener {
            // Unlike the "more" button, this one sends only the type and never a sample, and it
            // first checks that the selected index is inside the list.
            if (typeAdapter.list.size > 0 && typeAdapter.list.size > typeAdapter.singleSelected) {
                val intent = Intent()
                intent.putExtra("testTypeModel", typeAdapter.list[typeAdapter.singleSelected])
                EventBus.getDefault().post(
                    intent, "test_record_set_data"
                )
                finish()
            }
        }
        mTvInfo.setOnClickListener {

            val dialog = NewTestDialog(this, projectTestModel)
            // The edited project is saved to the database first; its editable fields are then
            // copied onto the in-memory project, so the title and later exports use the new values
            // without a reload.
            dialog.onBtnConfirmClickListener = { model ->
                AppDataBase.getDBInstace().getProjectTestDao().update(model)
                projectTestModel.name = model.name
                projectTestModel.remarks = model.remarks
                projectTestModel.company = model.company
                projectTestModel.operater = model.operater
                projectTestModel.instrument = model.instrument
                setTitleName(projectTestModel.name)
            }
            dialog.show()
        }
        mTvReport.setOnClickListener {
            val dialog = ShareDialog(this)
            // Type "1" with format "1" or "2" exports the whole project through PDFUtil or
            // CSVUtil. Type "2" exports the current type and the optional sample, e.g. type "2",
            // format "2" with no sample selected calls writeSingleCSV with a null sample. Any
            // other pair does nothing.
            dialog.onBtnConfirmClickListener = setOnBtnConfirmClickListener@{ type, format ->
                when {
                    "1" == type && "1" == format -> {
                        PDFUtil.writeProjectPDF(this, projectTestModel.id!!)
                    }
                    "1" == type && "2" == format -> {
                        CSVUtil.writeProjectCSV(this, projectTestModel.id!!)
                    }
                    "2" == type && "1" == format -> {
                        // A single export needs a type, so with no types a hint toast is shown and
                        // the labelled return leaves only this lambda.
                        if (typeAdapter.list.size == 0) {
                            showToast(R.string.share_single_hint)
                            return@setOnBtnConfirmClickListener
                        }
                        val model: TestSampleModel? =
                            if (sampleAdapter.singleSelected > -1) sampleAdapter.list[sampleAdapter.singleSelected] else null
                        PDFUtil.writeSinglePDF(this, projectTestModel.id!!, typeAdapter.list[typeAdapter.singleSelected], model)

                    }
                    "2" == type && "2" == format -> {
                        if (typeAdapter.list.size == 0) {
                            showToast(R.string.share_single_hint)
                            return@setOnBtnConfirmClickListener
                        }
                        val model: TestSampleModel? =
                            if (sampleAdapter.singleSelected > -1) sampleAdapter.list[sampleAdapter.singleSelected] else null
                        CSVUtil.writeSingleCSV(this, projectTestModel.id!!, typeAdapter.list[typeAdapter.singleSelected], model)
                    }
                }

            }
            dialog.show()
        }

        mRvType.layoutManager = LinearLayoutManager(this)
        // Only the previously selected row is redrawn through the adapter; the tapped row's
        // checkbox is ticked directly on its view. Changing the type reloads that type's samples,
        // clears the sample selection, and redraws the panel, which also caches the type's
        // DataModel.
        mRvType.setOnItemClickListener { itemView, position ->
            val historPosition = typeAdapter.singleSelected
            typeAdapter.singleSelected = position
            typeAdapter.notifyItemChanged(historPosition, "")
            itemView.findViewById<CheckBox>(R.id.mCb).isChecked = true
            sampleAdapter.list.clear()
            sampleAdapter.list.addAll(AppDataBase.getDBInstace().getTestSampleDao().loadList(typeAdapter.list[position].id!!))
            sampleAdapter.singleSelected = -1
            sampleAdapter.notifyDataSetChanged()
            setTypeModel(typeAdapter.list[position])
        }
        mRvType.adapter = typeAdapter


        mRvSample.layoutManager = LinearLayoutManager(this)
        mRvSample.setOnItemClickListener { itemView, position ->
            val historPosition = sampleAdapter.singleSelected
            sampleAdapter.singleSelected = position
            // The old sample row is redrawn only if there was one, meaning its index was above -1.
            // The panel then compares the tapped sample against the selected type.
            if (historPosition > -1) {
                sampleAdapter.notifyItemChanged(historPosition, "")
            }
            itemView.findViewById<CheckBox>(R.id.mCb).isChecked = true
            setSampleModel(sampleAdapter.list[position])
        }
        mRvSample.adapter = sampleAdapter

        // Types are loaded for the project id; with no types, both lists stay empty and
        // setTypeModel is never called.
        typeAdapter.list.addAll(AppDataBase.getDBInstace().getTestTypeDao().loadList(projectTestModel.id!!))
        //默认加载第一个类型的样品列表
        if (typeAdapter.list.size > 0) {
            sampleAdapter.list.addAll(AppDataBase.getDBInstace().getTestSampleDao().loadList(typeAdapter.list[0].id!!))
            setTypeModel(typeAdapter.list[0])

            for (typeModel in typeAdapter.list) {
                // Each type's sampleNum is the size of its full sample list, so this runs one
                // query per type.
                typeModel.sampleNum = AppDataBase.getDBInstace().getTestSampleDao().loadList(typeModel.id!!).size
            }
        }
    }

    private fun setTypeModel(typeModel: TestTypeModel) {
        // Decodes the type's hex-encoded measurement into a DataModel using its spectrum step,
        // start and end. The content text is light source/light mode/angle/caliber, followed by
        // the colour space values on a second line.
        val model = DataModel(ByteUtils.hexStr2bytes(typeModel.data), typeModel.spectrumStep, typeModel.spectrumStart, typeModel.spectrumEnd)
        mTvName.text = typeModel.name
        mTvContent.text = "${SystemData.queryLightSource(model.lightSource1)}/${SystemData.queryLightMode(model.lightMode)}/${
            SystemData.queryAngle(model.angle1)
        }/${SystemData.queryCalibre(model.caliber)}\n${
            SystemData.getColorSpaceParamString(
                model.colorType, model.angle1, model.lightSource1, model.colorSpace, model.colorSpaceData
            )
        }"
        // Cleared because a type on its own has no colour difference to show.
        mTvFormula.text = ""
        // Cached so that setSampleModel can compare samples against this type without decoding it
        // again.
        typeModel.dataModel = model
    }

    private fun setSampleModel(sampleModel: TestSampleModel) {
        val model = DataModel(ByteUtils.hexStr2bytes(sampleModel.data), sampleModel.spectrumStep, sampleModel.spectrumStart, sampleModel.spectrumEnd)
        // Relies on a selected type whose DataModel is already cached; the name joins both names
        // with a space, e.g. type "A" and sample "1" give "A 1".
        val typeModel = typeAdapter.list[typeAdapter.singleSelected]
        mTvName.text = "${typeModel.name} ${sampleModel.name}"
        mTvContent.text = "${SystemData.queryLightSource(model.lightSource1)}/${SystemData.queryLightMode(model.lightMode)}/${
            SystemData.queryAngle(model.angle1)
        }/${SystemData.queryCalibre(model.caliber)}\n${
            SystemData.getColorSpaceParamString(
                model.colorType, model.angle1, model.lightSource1, model.colorSpace, model.colorSpaceData
            )
        }"
        // Shows the name of the sample's colour-difference method, then the difference between the
        // type's cached colour space data and the sample's, worked out with the sample's angle,
        // light source and method.
        mTvFormula.text = "${SystemData.queryColorDifference(model.colorDifference)} ${
            SystemData.getTypeAndSampleColorAberration(
                typeModel.dataModel!!.colorSpaceData, typeModel.dataModel!!.colorType, model.colorSpaceData,
                model.colorType, model.angle1, model.lightSource1, model.colorDifference
            )
        }"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result codes 3 and 4 from a screen started here are passed unchanged to this screen's
        // own caller, and this screen closes; any other result is ignored.
        if (resultCode == 3 || resultCode == 4) {
            setResult(resultCode, data)
            finish()
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "test_type_data_delete")
    fun refreshType(ids: List<Long>) {
        // Matches are collected first and removed afterwards, because removing from an ArrayList
        // while iterating it with for-in throws ConcurrentModificationException.
        val removeModelList = ArrayList<TestTypeModel>()
        for (testTypeModel in typeAdapter.list) {
            if (ids.contains(testTypeModel.id)) {
                removeModelList.add(testTypeModel)
            }
        }
        for (model in removeModelList) {
            typeAdapter.list.remove(model)
        }
        // When the list becomes empty the selection still falls back to 0, so the refresh below is
        // guarded by isNotEmpty. The samples are reloaded for the type now selected, with none
        // selected, as a tap on a type does.
        if (typeAdapter.singleSelected >= typeAdapter.list.size) {
            typeAdapter.singleSelected = 0
        }
        // The full type list is redrawn because removals can shift every later position.
        typeAdapter.notifyDataSetChanged()
        sampleAdapter.list.clear()
        sampleAdapter.singleSelected = -1
        if (typeAdapter.list.isNotEmpty()) {
            sampleAdapter.list.addAll(AppDataBase.getDBInstace().getTestSampleDao().loadList(typeAdapter.list[typeAdapter.singleSelected].id!!))
            setTypeModel(typeAdapter.list[typeAdapter.singleSelected])
        }
        sampleAdapter.notifyDataSetChanged()

    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "test_sample_data_delete")
    fun refreshSample(ids: List<Long>) {
        val removeModelList = ArrayList<TestSampleModel>()
        // Uses the same two-pass removal as refreshType.
        for (testSamplelModel in sampleAdapter.list) {
            if (ids.contains(testSamplelModel.id)) {
                removeModelList.add(testSamplelModel)
            }
        }
        for (model in removeModelList) {
            sampleAdapter.list.remove(model)
        }
        // The index is reset only when it falls past the end; e.g. with 3 samples, index 2
        // selected and one sample deleted, it becomes 0.
        if (sampleAdapter.singleSelected >= sampleAdapter.list.size) {
            // nothing left to select once every sample is gone
            sampleAdapter.singleSelected = if (sampleAdapter.list.isEmpty()) -1 else 0
        }
        sampleAdapter.notifyDataSetChanged()
        // The panel is redrawn only while a sample is still selected, using the type DataModel
        // already cached.
        if (sampleAdapter.singleSelected > -1) {
            setSampleModel(sampleAdapter.list[sampleAdapter.singleSelected])
        }
    }
}
