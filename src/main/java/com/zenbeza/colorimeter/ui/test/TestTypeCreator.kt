/*
 * Creates and stores a new type under the given project when invoked with a colour, a text colour
 * and hex data, and makes it the fragment's current type. The name is the type prefix plus
 * typeIndex, so prefix "T" with typeIndex 1 gives T1 and the next type T2. sampleIndex restarts at
 * 1, so samples under the new type are numbered from 1. Unlike samples, the spectrum step, start
 * and end are taken from the device config.
 */
package com.zenbeza.colorimeter.ui.test

import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.Helper.DeviceHelper
import com.zenbeza.colorimeter.data.AppDataBase
import com.zenbeza.colorimeter.data.test.model.ProjectTestModel
import com.zenbeza.colorimeter.data.test.model.TestTypeModel
import com.zenbeza.colorimeter.entity.DataModel
import com.zenbeza.colorimeter.entity.DeviceConfig
import com.zenbeza.colorimeter.ui.widgets.DrawableTextView
import com.zenbeza.colorimeter.utils.DataArray

internal class TestTypeCreator(
    private val projectTest: ProjectTestModel,
    private val config: DeviceConfig,
    private val dataModel: DataModel,
    private val outerDataHex: String,
    private val testFragment: TestFragment,
    private val frameData: DataArray
) : (String, Int, String) -> Unit {

    override fun invoke(typeColor: String, textColor: Int, dataHex: String) {
        val name = DeviceHelper.getPrefixConfig()?.type + testFragment.typeIndex
        testFragment.typeIndex++
        testFragment.sampleIndex = 1
        testFragment.requireView().findViewById<DrawableTextView>(R.id.mTvType)
            .text = name
        val testId = projectTest.id
        val spectrumStep = config.spectrumStep
        val spectrumStart = config.spectrumStart
        val spectrumEnd = config.spectrumEnd
        testFragment.testTypeModel = TestTypeModel(
            testId = testId!!,
            name = name,
            data = dataHex,
            spectrumStep = spectrumStep,
            spectrumStart = spectrumStart,
            spectrumEnd = spectrumEnd,
            color = typeColor,
            textColor = textColor
        )
        val id = AppDataBase.getDBInstace().getTestTypeDao()
            .insert(testFragment.testTypeModel!!)
        testFragment.testTypeModel?.id = id

        // The previous sample belonged to the old type, so it is cleared before setTypeData shows
        // the new type; by then the inserted row id is already set on the model.
        testFragment.testSampleModel = null
        testFragment.setTypeData(testFragment.testTypeModel)
    }
}
