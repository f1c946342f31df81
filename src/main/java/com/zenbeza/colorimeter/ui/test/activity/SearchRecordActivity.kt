/*
 * Searches stored test records by name and returns the chosen type, or the type and a sample, to
 * the calling screen. When the search action fires, the database is queried by the typed text and
 * two lists are filled: type records, and the sample records under the selected type. The "type"
 * extra picks the query. A value of 1 matches type names and leaves the sample list empty; any
 * other value matches sample names and lists the types that own them. Choosing a row decodes its
 * hex data into a DataModel and shows its settings. A sample is compared against the type's
 * DataModel, which setTypeModel stores first.
 */
package com.zenbeza.colorimeter.ui.test.activity

import android.app.Activity
import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox

import androidx.recyclerview.widget.LinearLayoutManager

import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.data.AppDataBase
import com.zenbeza.colorimeter.data.test.model.TestSampleModel
import com.zenbeza.colorimeter.data.test.model.TestTypeModel
import com.zenbeza.colorimeter.entity.DataModel
import com.zenbeza.colorimeter.ui.base.BaseActivity
import com.zenbeza.colorimeter.ui.test.adapter.NewTypeRecordAdapter
import com.zenbeza.colorimeter.ui.test.adapter.SampleRecordAdapter
import com.zenbeza.colorimeter.utils.ByteUtils
import com.zenbeza.colorimeter.utils.SystemData
import kotlinx.android.synthetic.main.activity_search_record.*

class SearchRecordActivity : BaseActivity() {

    override fun getContentLayout(): Int {
        return R.layout.activity_search_record
    }

    // Its singleSelected is the index of the chosen type row; each search resets it to 0, so the
    // first row is chosen after every search.
    private val typeAdapter = NewTypeRecordAdapter(arrayListOf())

    // Its singleSelected is -1 while no sample is chosen; mTvMore uses this to decide whether to
    // attach a sample to the result.
    private val sampleAdapter = SampleRecordAdapter(arrayListOf())

    // Falls back to 0 when the intent has no "testId"; start() always supplies both extras.
    private val testId: Long by lazy {
        intent.getLongExtra("testId", 0L)
    }
    private val type: Int by lazy {
        intent.getIntExtra("type", -1)
    }

    // The last submitted query, kept so that a later type click reloads samples with the same
    // filter.
    var searchName = ""

    override fun initData() {
        mIvClose.setOnClickListener {
            finish()
        }
        // Returning true consumes the search action; any other action returns false and keeps its
        // default handling.
        mEtSearch.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchName = mEtSearch.text.toString().trim()
                mTvName.text = ""
                mTvContent.text = ""
                mTvFormula.text = ""
                // Selections are reset before reloading, since old indices could point past the
                // new, shorter lists.
                typeAdapter.singleSelected = 0
                sampleAdapter.singleSelected = -1
                sampleAdapter.list.clear()
                // Mode 1 matches type names only. sampleNum counts every sample of a type,
                // unfiltered; for example, a type with 3 samples shows 3 even if none matches the
                // text.
                if (type == 1) {
                    typeAdapter.list.clear()
                    typeAdapter.list.addAll(AppDataBase.getDBInstace().getTestTypeDao().loadList(testId, searchName))
                    if (typeAdapter.list.size > 0) {
                        for (typeModel in typeAdapter.list) {
                            typeModel.sampleNum = AppDataBase.getDBInstace().getTestSampleDao().loadList(typeModel.id!!).size
                        }
                        setTypeModel(typeAdapter.list[0])
                    }
                    typeAdapter.notifyDataSetChanged()
                } else {
                    // Other modes first collect the ids of types owning matching samples, then
                    // load those types and only the matching samples of the first one.
                    val idLong = AppDataBase.getDBInstace().getTestSampleDao().loadTypeIdList(testId, searchName)
                    typeAdapter.list.clear()
                    // When no sample matched, the type query is skipped and both lists stay empty.
                    if (idLong.size > 0) {
                        typeAdapter.list.addAll(AppDataBase.getDBInstace().getTestTypeDao().loadList(idLong))
                        if (typeAdapter.list.size > 0) {
                            sampleAdapter.list.addAll(AppDataBase.getDBInstace().getTestSampleDao().loadList(typeAdapter.list[0].id!!, searchName))
                            for (typeModel in typeAdapter.list) {
                                typeModel.sampleNum = AppDataBase.getDBInstace().getTestSampleDao().loadList(typeModel.id!!).size
                            }
                            setTypeModel(typeAdapter.list[0])
                        }
                    }
                    typeAdapter.notifyDataSetChanged()
                }
                sampleAdapter.notifyDataSetChanged()

                true
            } else {
                false
            }
        }
        mTvMore.setOnClickListener {
            // Before a search has found a type there is nothing to return.
            if (typeAdapter.list.size == 0) {
                return@setOnClickListener
            }
            val intent = Intent()
            intent.putExtra("testTypeModel", typeAdapter.list[typeAdapter.singleSelected])
            if (sampleAdapter.singleSelected > -1) {
                intent.putExtra("sampleModel", sampleAdapter.list[sampleAdapter.singleSelected])
            }
            // Result code 4 carries the type and, only when a sample is selected, that sample as
            // well.
            setResult(4, intent)
            finish()
        }
        mTvSetType.setOnClickListener {
            if (typeAdapter.list.size > 0) {
                // Guards the selected index against the list size; result code 3 carries the type
                // alone.
                if (typeAdapter.list.size > typeAdapter.singleSelected) {
                    val intent = Intent()
                    intent.putExtra("testTypeModel", typeAdapter.list[typeAdapter.singleSelected])
                    setResult(3, intent)
                    finish()
                }
            }
        }
        mRvType.layoutManager = LinearLayoutManager(this)

        // In mode 1 type clicks are ignored, so the first type stays selected and the sample list
        // stays empty.
        mRvType.setOnItemClickListener { itemView, position ->
            if (typeAdapter.singleSelected != position && type != 1) {
                val oldSingleSelected = typeAdapter.singleSelected
                typeAdapter.singleSelected = position
                // Only the old row is rebound; the new row's checkbox is ticked directly on the
                // clicked view.
                typeAdapter.notifyItemChanged(oldSingleSelected, "")

                val checkBox = itemView.findViewById<CheckBox>(R.id.mCb)
                checkBox.isChecked = true

                sampleAdapter.list.clear()
                // The samples are reloaded for the clicked type with the same filter, and the
                // sample selection is cleared because its index belonged to the old list.
                sampleAdapter.list.addAll(AppDataBase.getDBInstace().getTestSampleDao().loadList(typeAdapter.list[position].id!!, searchName))
                sampleAdapter.singleSelected = -1
                sampleAdapter.notifyDataSetChanged()
                setTypeModel(typeAdapter.list[position])
            }
        }
        mRvType.adapter = typeAdapter

        mRvSample.layoutManager = LinearLayoutManager(this)
        mRvSample.setOnItemClickListener { itemView, position ->
            if (sampleAdapter.singleSelected == position) {
                return@setOnItemClickListener
            }
            val oldSingleSelected = sampleAdapter.singleSelected
            sampleAdapter.singleSelected = position
            // -1 means no earlier row exists to uncheck.
            if (oldSingleSelected > -1) {
                sampleAdapter.notifyItemChanged(oldSingleSelected, "")
            }
            val checkBox = itemView.findViewById<CheckBox>(R.id.mCb)
            checkBox.isChecked = true
            setSampleModel(sampleAdapter.list[position])
        }
        mRvSample.adapter = sampleAdapter
    }

    // Builds the DataModel from the hex data and the type's spectrum step, start and end. The
    // content line shows light source, mode, angle and caliber, then the color space values, and
    // the formula is cleared. The model is saved on the type for setSampleModel to compare
    // against.
    private fun setTypeModel(typeModel: TestTypeModel) {
        val dataModel = DataModel(ByteUtils.hexStr2bytes(typeModel.data), typeModel.spectrumStep, typeModel.spectrumStart, typeModel.spectrumEnd)
        mTvName.text = typeModel.name
        mTvContent.text =
            "${SystemData.queryLightSource(dataModel.lightSource1)}/" +
                    "${SystemData.queryLightMode(dataModel.lightMode)}/" +
                    "${SystemData.queryAngle(dataModel.angle1)}/" +
                    "${SystemData.queryCalibre(dataModel.caliber)}\n" +
                    SystemData.getColorSpaceParamString(dataModel.colorType, dataModel.angle1, dataModel.lightSource1, dataModel.colorSpace, dataModel.colorSpaceData)
        mTvFormula.text = ""
        typeModel.dataModel = dataModel

    }

    private fun setSampleModel(sampleModel: TestSampleModel) {
        val dataModel = DataModel(ByteUtils.hexStr2bytes(sampleModel.data), sampleModel.spectrumStep, sampleModel.spectrumStart, sampleModel.spectrumEnd)
        // This type's dataModel was set by setTypeModel when it became selected, either after a
        // search or on a type click; the !! below relies on that.
        val parentTypeModel = typeAdapter.list[typeAdapter.singleSelected]
        mTvName.text = parentTypeModel.name + " " + sampleModel.name
        mTvContent.text =
            "${SystemData.queryLightSource(dataModel.lightSource1)}/" +
                    "${SystemData.queryLightMode(dataModel.lightMode)}/" +
                    "${SystemData.queryAngle(dataModel.angle1)}/" +
                    "${SystemData.queryCalibre(dataModel.caliber)}\n" +
                    SystemData.getColorSpaceParamString(dataModel.colorType, dataModel.angle1, dataModel.lightSource1, dataModel.colorSpace, dataModel.colorSpaceData)
        // Shows the color difference name, then the aberration between the type's and the sample's
        // color space data. It uses the sample's angle, light source and difference setting.
        mTvFormula.text =
            "${SystemData.queryColorDifference(dataModel.colorDifference)} " +
                    "${SystemData.getTypeAndSampleColorAberration(parentTypeModel.dataModel!!.colorSpaceData, parentTypeModel.dataModel!!.colorType, dataModel.colorSpaceData, dataModel.colorType, dataModel.angle1, dataModel.lightSource1, dataModel.colorDifference)}"

    }


    companion object {
        /**
         * Started for result with request code 1; the caller gets result code 3 (type only) or 4
         * (type, plus a sample if one was chosen).
         */
        fun start(context: Activity, testId: Long, type: Int) {
            val intent = Intent(context, SearchRecordActivity::class.java)
            intent.putExtra("testId", testId)
            intent.putExtra("type", type)
            context.startActivityForResult(intent, 1)
        }
    }
}
