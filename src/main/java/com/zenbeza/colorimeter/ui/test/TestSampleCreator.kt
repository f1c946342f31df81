/*
 * Creates and stores a new sample under the given type when invoked with a colour, a text colour
 * and hex data, and makes it the fragment's current sample. The name is the sample prefix from
 * DeviceHelper followed by the fragment's sampleIndex, which is then advanced. With prefix "S" and
 * sampleIndex 3, the sample is named S3 and the next one S4. The project id, the type id and the
 * spectrum step, start and end all come from the type model, so a sample always matches its type's
 * range.
 */
package com.zenbeza.colorimeter.ui.test

import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.Helper.DeviceHelper
import com.zenbeza.colorimeter.data.AppDataBase
import com.zenbeza.colorimeter.data.test.model.TestSampleModel
import com.zenbeza.colorimeter.data.test.model.TestTypeModel
import com.zenbeza.colorimeter.entity.DataModel
import com.zenbeza.colorimeter.entity.DeviceConfig
import com.zenbeza.colorimeter.ui.widgets.DrawableTextView
import com.zenbeza.colorimeter.utils.DataArray

internal class TestSampleCreator(
    private val typeModel: TestTypeModel,
    private val config: DeviceConfig,
    private val dataModel: DataModel,
    private val outerDataHex: String,
    private val testFragment: TestFragment,
    private val frameData: DataArray
) : (String, Int, String) -> Unit {

    override fun invoke(typeColor: String, textColor: Int, dataHex: String) {
        val name = DeviceHelper.getPrefixConfig()?.sample + testFragment.sampleIndex
        testFragment.sampleIndex++
        testFragment.requireView().findViewById<DrawableTextView>(R.id.mTvSample)
            .text = name
        val projectId = typeModel.testId
        val typeId = typeModel.id
        val spectrumStep = typeModel.spectrumStep
        val spectrumStart = typeModel.spectrumStart
        val spectrumEnd = typeModel.spectrumEnd

        testFragment.testSampleModel = TestSampleModel(
            testId = projectId,
            typeId = typeId!!,
            name = name,
            data = dataHex,
            spectrumStep = spectrumStep,
            spectrumStart = spectrumStart,
            spectrumEnd = spectrumEnd,
            color = typeColor,
            textColor = textColor
        )
        // Insert returns the row id, which is written back onto the model before setSampleData, so
        // the fragment shows a sample that carries its database id.
        testFragment.testSampleModel?.apply {
            val id = AppDataBase.getDBInstace().getTestSampleDao()
                .insert(this)
            this.id = id
            testFragment.setSampleData(this, true)
        }
    }
}
