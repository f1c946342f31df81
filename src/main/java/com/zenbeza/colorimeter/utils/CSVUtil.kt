/*
 * Exports stored colorimeter measurements to CSV and then asks the system to open the result.
 * There are two entry points: one writes a reference type against an optional sample, and the
 * other writes a whole project with all its types and samples. Each one launches a coroutine,
 * loads the project row, chooses a destination URI, and opens an output stream to it. It then
 * wraps the stream in a UTF-8 CSVPrinter that prints a title header, writes the project info and
 * measurement rows, flushes, and fires an ACTION_VIEW intent for the file. Colour values come from
 * decoding each row's hex data into a DataModel. They are then passed through
 * SystemData.getColorSpaceParam under the reference's observer angle, light source and colour
 * space.
 */
package com.zenbeza.colorimeter.utils

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.Helper.DeviceHelper
import com.zenbeza.colorimeter.data.AppDataBase
import com.zenbeza.colorimeter.data.test.model.TestSampleModel
import com.zenbeza.colorimeter.data.test.model.TestTypeModel
import com.zenbeza.colorimeter.entity.DataModel

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

import kotlin.ranges.step

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import org.apache.commons.csv.CSVFormat
import org.apache.commons.csv.CSVPrinter

/**
 * Holds no state; each call builds its own MainScope, printer and stream, so exports started one
 * after another do not share anything.
 */
object CSVUtil {
    /**
     * Writes one report: project info, the reference's measuring conditions, a parameter table
     * comparing reference and optional sample, and the spectra. When sampleModel is null, the
     * sample, difference, deviation and result cells are filled with "--" and only the reference
     * spectrum row is written.
     */
    fun writeSingleCSV(
        context: Context,
        testProjectId: Long,
        typeModel: TestTypeModel,
        sampleModel: TestSampleModel? = null,
    ) {
        // The call returns at once and the file is written inside the launched coroutine, so
        // callers get no result and cannot wait for completion.
        MainScope().launch {
            try {
                // The project row supplies both the file name and the three info rows printed
                // first.
                val projectTestModel =
                    AppDataBase.getDBInstace().getProjectTestDao().loadById(testProjectId)//获取项目名称信息
                // Because the format carries a header, CSVPrinter writes this single title string
                // as the first line when it is constructed, before any printRecord call.
                val csvFormat = CSVFormat.DEFAULT.withHeader(context.getString(R.string.pdf_title_1))
                // A millisecond timestamp is appended to the project name below, so exporting the
                // same project twice gives two files, for example "Red_<millis>.csv", instead of
                // one overwriting the other.
                val fileName = projectTestModel.name
                var outputStream: OutputStream?
                val uri = when {
                    // On API 29 and above the file is created as a row in the MediaStore Downloads
                    // collection, and the returned content URI is what gets written to and later
                    // shown.
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
                        val values = ContentValues().apply {
                            put(MediaStore.Downloads.DISPLAY_NAME, "${fileName}_${System.currentTimeMillis()}.csv") //文件名字
                            put(MediaStore.Downloads.MIME_TYPE, "text/csv")  //文件类型
                            put(MediaStore.Downloads.DATE_TAKEN, System.currentTimeMillis())  //生成文件时间
                        }
                        // The !! turns a null insert result into a NullPointerException, which
                        // lands in the catch below, so nothing is written and no viewer is
                        // started.
                        context.contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)!!  //获取存放文件的Uri
                    }
                    else -> {
                        // Below API 29 the target directory is the root of external storage
                        // itself, created first if it does not exist.
                        val downloads =
                            File(Environment.getExternalStorageDirectory().absolutePath).apply {
                                if (!exists()) {
                                    mkdirs()   //创建文件夹
                                }
                            }
                        val path =
                            "${Environment.getExternalStorageDirectory().absolutePath}${File.separator}" +
                                    "${fileName}_${System.currentTimeMillis()}.csv"
                        Uri.fromFile(File(path))
                    }
                }
                //打开OutputStream写文件
                outputStream = when {
                    // This check must pick the same branch as the one above: a content URI can
                    // only be opened through the ContentResolver, and a file URI only by its path.
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
                        context.contentResolver.openOutputStream(uri)
                    } else -> {
                        // For a file URI, path is the absolute file path built above.
                        FileOutputStream(uri.path)
                    }
                }
                // 先保存基准的数据模型，有样本时再替换为样本的数据模型
                var currentDataModel = DataModel(
                    ByteUtils.hexStr2bytes(typeModel.data), typeModel.spectrumStep,
                    typeModel.spectrumStart, typeModel.spectrumEnd
                )
                // Storing the decoded reference on the model lets later blocks reach it through
                // typeModel.dataModel even after currentDataModel is pointed at the sample; this
                // changes the caller's TestTypeModel instance.
                typeModel.dataModel = currentDataModel
                // The writer is buffered, so rows only reach the output stream when flush() is
                // called at the end of the block.
                val csvPrinter = CSVPrinter(outputStream?.writer(charset = Charsets.UTF_8)
                    ?.buffered(), csvFormat)

                // Inside this block every printRecord call goes to csvPrinter, and each call
                // produces exactly one CSV row.
                csvPrinter.run {
                    //添加检测信息1
                    printRecord(
                        context.getString(R.string.test_name),
                        projectTestModel.name,
                        context.getString(R.string.company),
                        projectTestModel.company ?: ""
                    )

                    // Each info row is two label and value pairs in four columns, with null
                    // company, remarks or operator printed as empty cells.
                    printRecord(
                        context.getString(R.string.remarks),
                        projectTestModel.remarks ?: "",
                        context.getString(R.string.operater),
                        projectTestModel.operater ?: ""
                    )

                    // The instrument and the project's saveTime, passed through DateUtil.getToday,
                    // form the third info row.
                    printRecord(
                        context.getString(R.string.instrument),
                        projectTestModel.instrument,
                        context.getString(R.string.test_time),
                        DateUtil.getToday(projectTestModel.saveTime)
                    )

                    //添加检测信息2
                    printRecord(
                        context.getString(R.string.light),
                        context.getString(R.string.geometric),
                        context.getString(R.string.color_space),
                        context.getString(R.string.pdf_formula),
                        context.getString(R.string.observer),
                        context.getString(R.string.calibre),
                        context.getString(R.string.mode),
                        context.getString(R.string.test_times)
                    )
                    // Geometry is printed for fixed index 0; everything else comes from the
                    // standard's measurement, under which the values below are computed.
                    typeModel.dataModel?.run {
                        // The values must stay in the same order as the eight labels just printed:
                        // light, geometry, colour space, formula, observer, calibre, mode,
                        // measurement count.
                        printRecord(
                            SystemData.queryLightSource(lightSource1),
                            SystemData.queryGeometric(0),
                            SystemData.queryColorSpace(context, colorSpace),
                            SystemData.queryColorDifference(colorDifference),
                            SystemData.queryAngle(angle1),
                            SystemData.queryCalibre(caliber),
                            SystemData.queryLightMode(lightMode),
                            "${avgTimes}"
                        )
                    }


                    //添加颜色参数
                    printRecord(
                        "",
                        typeModel.name,
                        sampleModel?.name ?: "--",
                        context.getString(R.string.difference),
                        context.getString(R.string.deviation),
                        context.getString(R.string.outcome)
                    )

                    // These are read now, while currentDataModel still holds the reference; after
                    // the sample block below they would return the sample's data instead.
                    val colorType = currentDataModel.colorType
                    val colorSpaceData = currentDataModel.colorSpaceData
                    // The standard's angle, light source and colour space, also passed to
                    // queryColorSpaceParam below, so parameter names and typeValues line up index
                    // by index. typeValues needs at least as many entries as there are names.
                    val standard = typeModel.dataModel!!
                    // Reference values, one per parameter name, in the order that
                    // queryColorSpaceParam returns the names.
                    val typeValues = SystemData.getColorSpaceParam(
                        colorType,
                        standard.angle1, standard.lightSource1, standard.colorSpace, colorSpaceData
                    )
                    // Left null when there is no sample; the table loop uses this to choose
                    // between real sample columns and "--" placeholders.
                    var sampleValues: DoubleArray? = null
                    // Replaces currentDataModel with the sample's decoded data, which the final
                    // spectrum row reads.
                    sampleModel?.run {
                        currentDataModel = DataModel(
                            ByteUtils.hexStr2bytes(sampleModel.data),
                            sampleModel.spectrumStep,
                            sampleModel.spectrumStart, sampleModel.spectrumEnd
                        )
                        // The sample's own colour type and space data are combined with the
                        // standard's conditions below.
                        val sampleColorSpaceData = currentDataModel.colorSpaceData
                        val sampleColorType = currentDataModel.colorType
                        // The sample is evaluated under the standard's angle, light source and
                        // colour space rather than its own, so both value sets describe the same
                        // conditions and can be subtracted index by index.
                        sampleValues = SystemData.getColorSpaceParam(
                            sampleColorType, standard.angle1,
                            standard.lightSource1, standard.colorSpace, sampleColorSpaceData
                        )
                    }
                    // The tolerance falls back to 2.0 when there is no device config or when its
                    // tolerance is null.
                    val deviceConfig = DeviceHelper.getDeviceConfig()
                    val mTolerance = deviceConfig?.colorDifferenceTolerance ?: 2.0

                    // The loop below is driven by the size of this list, so it sets the number of
                    // parameter rows.
                    val colorParamCreateList = SystemData.queryColorSpaceParam(standard.colorSpace)
                    // One list is reused for every row; printRecord writes the values out straight
                    // away, so clearing the list for the next row is fine.
                    val dataList: MutableList<String> = mutableListOf()
                    // Each row has six cells matching the header just printed: name, reference,
                    // then either sample, difference, deviation and result, or four "--"
                    // placeholders.
                    for (i in 0 until colorParamCreateList.size) {
                        dataList.clear()
                        dataList.add(colorParamCreateList[i])//数据名
                        dataList.add(
                            SystemData.stringFormat(typeValues[i])
                        )//基准值

                        sampleValues?.run {
                            dataList.add(SystemData.stringFormat(get(i)))//样本值
                            // The difference is sample minus reference, so a reference of 60.00
                            // with a sample of 59.25 gives -0.75 before stringFormat.
                            dataList.add(SystemData.stringFormat(get(i) - typeValues[i]))//差异值
                            dataList.add("--")   //偏差
                            // The verdict text comes from SystemData.getDiffResultDes, which
                            // receives the parameter index, the signed difference and the
                            // tolerance.
                            dataList.add(SystemData.getDiffResultDes(i, get(i) - typeValues[i], mTolerance))//结果
                        } ?: kotlin.run {
                            // 0..3 is inclusive, which gives four placeholders and keeps the row
                            // at six cells, the same width as the sample branch.
                            for (k in 0..3) {
                                dataList.add("--")
                            }
                        }

                        printRecord(dataList)
                    }

                    // Writes a row holding one empty field, which separates the parameter table
                    // from the spectrum block.
                    printRecord("")

                    // This reads the reference through typeModel.dataModel, because
                    // currentDataModel may already hold the sample.
                    val dataModel = typeModel.dataModel
                    dataModel?.run {
                        dataList.clear()
                        dataList.add(context.getString(R.string.wave))
                        // Wavelengths run from start to end inclusive in steps of spectrumStep;
                        // for example 400..700 with step 10 gives 31 columns from 400nm to 700nm.
                        // A step that is not positive makes Kotlin throw IllegalArgumentException,
                        // which ends the export.
                        for (wave in (typeModel.spectrumStart..typeModel.spectrumEnd)
                            .step(typeModel.spectrumStep)) {
                            dataList.add("${wave}nm")
                        }

                        printRecord(dataList)

                        dataList.clear()
                        dataList.add(typeModel.name)
                        // Each spectral value is multiplied by 100 and printed with plain
                        // toString, so 0.5 becomes 50.0, with no stringFormat rounding.
                        for (spectrum in sciSpectrumData.dataList) {
                            dataList.add((spectrum * 100).toString())
                        }
                        printRecord(dataList)
                    }

                    // The sample spectrum is laid out under the reference's wavelength row, so its
                    // cells line up only when the sample was measured over the same range and
                    // step.
                    sampleModel?.run {
                        dataList.clear()
                        dataList.add(sampleModel.name)
                        // currentDataModel holds the sample here because the sample block above
                        // replaced it.
                        for (spectrum in currentDataModel.sciSpectrumData.dataList) {
                            dataList.add((spectrum * 100).toString())
                        }
                        printRecord(dataList)
                    }
                    // Pushes the buffered rows through to the stream before the viewer is started,
                    // so the viewer sees the complete file.
                    flush()
                }

                // FLAG_ACTIVITY_NEW_TASK allows starting from a non-Activity context. The read
                // grant lets the chosen app open the content URI created on API 29 and above.
                val findFile = Intent(Intent.ACTION_VIEW)
                    .addCategory(Intent.CATEGORY_DEFAULT)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    .putExtra(Intent.EXTRA_STREAM, uri)
                    .setDataAndType(uri, "text/csv")
                // If no app can handle text/csv, startActivity throws; the catch takes that
                // exception, and the file stays written.
                context.startActivity(findFile)
            } catch (e: Exception) {

            }
        }
    }

    /**
     * Writes every type of a project. Each type gets its own section: a header row, its values
     * row, a sample header row, one row per sample, and a blank line.
     */
    fun writeProjectCSV(
        context: Context,
        testProjectId: Long,
    ) {
        // Runs detached from the caller in the same way as writeSingleCSV; the function returns
        // before any row is written.
        MainScope().launch {
            try {
                val projectTestModel =
                    AppDataBase.getDBInstace().getProjectTestDao().loadById(testProjectId)//获取项目名称信息
                // Uses a different title resource from the single export, written as the header
                // line when the printer is created.
                val csvFormat = CSVFormat.DEFAULT.withHeader(context.getString(R.string.pdf_title))
                val fileName = projectTestModel.name
                var outputStream: OutputStream?
                val uri = when {
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
                        val values = ContentValues().apply {
                            put(MediaStore.Downloads.DISPLAY_NAME, "${fileName}_${System.currentTimeMillis()}.csv") //文件名字
                            put(MediaStore.Downloads.MIME_TYPE, "text/csv")  //文件类型
                            put(MediaStore.Downloads.DATE_TAKEN, System.currentTimeMillis())  //生成文件时间
                        }
                        context.contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)!!  //获取存放文件的Uri
                    }
                    else -> {
                        val downloads =
                            File(Environment.getExternalStorageDirectory().absolutePath).apply {
                                if (!exists()) {
                                    mkdirs()   //创建文件夹
                                }
                            }
                        val path =
                            "${Environment.getExternalStorageDirectory().absolutePath}${File.separator}" +
                                    "${fileName}_${System.currentTimeMillis()}.csv"
                        Uri.fromFile(File(path))
                    }
                }
                //打开OutputStream写文件
                outputStream = when {
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
                        context.contentResolver.openOutputStream(uri)
                    } else -> {
                        FileOutputStream(uri.path)
                    }
                }

                // Buffered UTF-8 output; nothing reaches the stream until flush() after the last
                // type.
                val csvPrinter = CSVPrinter(outputStream?.writer(charset = Charsets.UTF_8)
                    ?.buffered(), csvFormat)

                csvPrinter.run {
                    // These three info rows have the same layout as in writeSingleCSV.
                    printRecord(
                        context.getString(R.string.test_name),
                        projectTestModel.name,
                        context.getString(R.string.company),
                        projectTestModel.company ?: ""
                    )

                    printRecord(
                        context.getString(R.string.remarks),
                        projectTestModel.remarks ?: "",
                        context.getString(R.string.operater),
                        projectTestModel.operater ?: ""
                    )

                    printRecord(
                        context.getString(R.string.instrument),
                        projectTestModel.instrument,
                        context.getString(R.string.test_time),
                        DateUtil.getToday(projectTestModel.saveTime)
                    )

                    // With no arguments this writes an empty line between the project info and the
                    // first type section.
                    printRecord()

                    // The tolerance is read once and applied to every sample of every type,
                    // defaulting to 2.0 as in writeSingleCSV.
                    val deviceConfig = DeviceHelper.getDeviceConfig()
                    val mTolerance = deviceConfig?.colorDifferenceTolerance ?: 2.0

                    // With an empty list, the file holds only the title, the info rows and the
                    // blank line.
                    val typeModels =
                        AppDataBase.getDBInstace().getTestTypeDao().loadList(testProjectId) //通过项目id获取项目的全部类型
                    for (typeModel in typeModels) {
                        // Each type is decoded and evaluated under its own angle, light source and
                        // colour space, so sections for different types may list different
                        // parameters.
                        typeModel.dataModel = DataModel(
                            ByteUtils.hexStr2bytes(typeModel.data), typeModel.spectrumStep,
                            typeModel.spectrumStart, typeModel.spectrumEnd
                        )

                        val dataModel = typeModel.dataModel

                        val angle1 = dataModel!!.angle1
                        val lightSource1 = dataModel.lightSource1
                        val colorSpace = dataModel.colorSpace
                        // Only sizes 1 to 5 have a branch in the header, value and sample when
                        // blocks. For any other size, the type's rows are left out and only the
                        // blank separator line is printed.
                        val colorParamCreateList = SystemData.queryColorSpaceParam(colorSpace)

                        //标题栏：测试类型，测试项，光源，观察角，几何条件，孔径，测量模式，平均次数
                        when (colorParamCreateList.size) {
                            // Eight fixed label columns are followed by one column per parameter
                            // name, so three parameters give an eleven-column header.
                            1 -> printRecord(
                                context.getString(R.string.type),
                                context.getString(R.string.color_space),
                                context.getString(R.string.light),
                                context.getString(R.string.observer),
                                context.getString(R.string.geometric),
                                context.getString(R.string.calibre),
                                context.getString(R.string.mode),
                                context.getString(R.string.test_times),
                                colorParamCreateList[0]
                            )

                            2 -> printRecord(
                                context.getString(R.string.type),
                                context.getString(R.string.color_space),
                                context.getString(R.string.light),
                                context.getString(R.string.observer),
                                context.getString(R.string.geometric),
                                context.getString(R.string.calibre),
                                context.getString(R.string.mode),
                                context.getString(R.string.test_times),
                                colorParamCreateList[0],
                                colorParamCreateList[1]
                            )

                            3 -> printRecord(
                                context.getString(R.string.type),
                                context.getString(R.string.color_space),
                                context.getString(R.string.light),
                                context.getString(R.string.observer),
                                context.getString(R.string.geometric),
                                context.getString(R.string.calibre),
                                context.getString(R.string.mode),
                                context.getString(R.string.test_times),
                                colorParamCreateList[0],
                                colorParamCreateList[1],
                                colorParamCreateList[2]
                            )

                            4 -> printRecord(
                                context.getString(R.string.type),
                                context.getString(R.string.color_space),
                                context.getString(R.string.light),
                                context.getString(R.string.observer),
                                context.getString(R.string.geometric),
                                context.getString(R.string.calibre),
                                context.getString(R.string.mode),
                                context.getString(R.string.test_times),
                                colorParamCreateList[0],
                                colorParamCreateList[1],
                                colorParamCreateList[2],
                                colorParamCreateList[3]
                            )

                            5 -> printRecord(
                                context.getString(R.string.type),
                                context.getString(R.string.color_space),
                                context.getString(R.string.light),
                                context.getString(R.string.observer),
                                context.getString(R.string.geometric),
                                context.getString(R.string.calibre),
                                context.getString(R.string.mode),
                                context.getString(R.string.test_times),
                                colorParamCreateList[0],
                                colorParamCreateList[1],
                                colorParamCreateList[2],
                                colorParamCreateList[3],
                                colorParamCreateList[4]
                            )

                        }

                        // This empty array is replaced right away inside the run block; the sample
                        // rows below read it as the reference values.
                        var colorValues: DoubleArray = ArrayList<Double>().toDoubleArray()
                        // Inside run, colorType, colorSpaceData, caliber, lightMode and avgTimes
                        // refer to this type's DataModel.
                        dataModel.run {
                            //基准值
                            colorValues = SystemData.getColorSpaceParam(
                                colorType, angle1,
                                lightSource1, colorSpace, colorSpaceData
                            )
                            when (colorParamCreateList.size) {
                                // The value cells follow the header just printed: name, colour
                                // space, light, observer, geometry, calibre, mode, count, then one
                                // formatted value per parameter.
                                1 -> printRecord(
                                    typeModel.name,
                                    SystemData.queryColorSpace(context, colorSpace),
                                    SystemData.queryLightSource(lightSource1),
                                    SystemData.queryAngle(angle1),
                                    SystemData.queryGeometric(0),
                                    SystemData.queryCalibre(caliber),
                                    SystemData.queryLightMode(lightMode),
                                    "${avgTimes}",
                                    SystemData.stringFormat(colorValues[0])
                                )

                                2 -> printRecord(
                                    typeModel.name,
                                    SystemData.queryColorSpace(context, colorSpace),
                                    SystemData.queryLightSource(lightSource1),
                                    SystemData.queryAngle(angle1),
                                    SystemData.queryGeometric(0),
                                    SystemData.queryCalibre(caliber),
                                    SystemData.queryLightMode(lightMode),
                                    "${avgTimes}",
                                    SystemData.stringFormat(colorValues[0]),
                                    SystemData.stringFormat(colorValues[1])
                                )

                                3 -> printRecord(
                                    typeModel.name,
                                    SystemData.queryColorSpace(context, colorSpace),
                                    SystemData.queryLightSource(lightSource1),
                                    SystemData.queryAngle(angle1),
                                    SystemData.queryGeometric(0),
                                    SystemData.queryCalibre(caliber),
                                    SystemData.queryLightMode(lightMode),
                                    "${avgTimes}",
                                    SystemData.stringFormat(colorValues[0]),
                                    SystemData.stringFormat(colorValues[1]),
                                    SystemData.stringFormat(colorValues[2])
                                )

                                4 -> printRecord(
                                    typeModel.name,
                                    SystemData.queryColorSpace(context, colorSpace),
                                    SystemData.queryLightSource(lightSource1),
                                    SystemData.queryAngle(angle1),
                                    SystemData.queryGeometric(0),
                                    SystemData.queryCalibre(caliber),
                                    SystemData.queryLightMode(lightMode),
                                    "${avgTimes}",
                                    SystemData.stringFormat(colorValues[0]),
                                    SystemData.stringFormat(colorValues[1]),
                                    SystemData.stringFormat(colorValues[2]),
                                    SystemData.stringFormat(colorValues[3])
                                )

                                5 -> printRecord(
                                    typeModel.name,
                                    SystemData.queryColorSpace(context, colorSpace),
                                    SystemData.queryLightSource(lightSource1),
                                    SystemData.queryAngle(angle1),
                                    SystemData.queryGeometric(0),
                                    SystemData.queryCalibre(caliber),
                                    SystemData.queryLightMode(lightMode),
                                    "${avgTimes}",
                                    SystemData.stringFormat(colorValues[0]),
                                    SystemData.stringFormat(colorValues[1]),
                                    SystemData.stringFormat(colorValues[2]),
                                    SystemData.stringFormat(colorValues[3]),
                                    SystemData.stringFormat(colorValues[4])
                                )


                            }
                        }


                        // The sample header has 5 + 2n columns for n parameters: sample, formula,
                        // n deltas, ΔE, tolerance and verdict, then the n parameter names for the
                        // raw sample values. Three parameters therefore give eleven columns.
                        when (colorParamCreateList.size) {
                            1 -> printRecord(
                                context.getString(R.string.sample),
                                context.getString(R.string.pdf_formula),
                                "\u0394${colorParamCreateList[0]}",
                                "\u0394E",
                                context.getString(R.string.tolerrance),
                                context.getString(R.string.pdf_judge),
                                colorParamCreateList[0]
                            )

                            2 -> printRecord(
                                context.getString(R.string.sample),
                                context.getString(R.string.pdf_formula),
                                "\u0394${colorParamCreateList[0]}",
                                "\u0394${colorParamCreateList[1]}",
                                "\u0394E",
                                context.getString(R.string.tolerrance),
                                context.getString(R.string.pdf_judge),
                                colorParamCreateList[0],
                                colorParamCreateList[1]
                            )

                            3 -> printRecord(
                                context.getString(R.string.sample),
                                context.getString(R.string.pdf_formula),
                                "\u0394${colorParamCreateList[0]}",
                                "\u0394${colorParamCreateList[1]}",
                                "\u0394${colorParamCreateList[2]}",
                                "\u0394E",
                                context.getString(R.string.tolerrance),
                                context.getString(R.string.pdf_judge),
                                colorParamCreateList[0],
                                colorParamCreateList[1],
                                colorParamCreateList[2]
                            )

                            4 -> printRecord(
                                context.getString(R.string.sample),
                                context.getString(R.string.pdf_formula),
                                "\u0394${colorParamCreateList[0]}",
                                "\u0394${colorParamCreateList[1]}",
                                "\u0394${colorParamCreateList[2]}",
                                "\u0394${colorParamCreateList[3]}",
                                "\u0394E",
                                context.getString(R.string.tolerrance),
                                context.getString(R.string.pdf_judge),
                                colorParamCreateList[0],
                                colorParamCreateList[1],
                                colorParamCreateList[2],
                                colorParamCreateList[3]
                            )

                            5 -> printRecord(
                                context.getString(R.string.sample),
                                context.getString(R.string.pdf_formula),
                                "\u0394${colorParamCreateList[0]}",
                                "\u0394${colorParamCreateList[1]}",
                                "\u0394${colorParamCreateList[2]}",
                                "\u0394${colorParamCreateList[3]}",
                                "\u0394${colorParamCreateList[4]}",
                                "\u0394E",
                                context.getString(R.string.tolerrance),
                                context.getString(R.string.pdf_judge),
                                colorParamCreateList[0],
                                colorParamCreateList[1],
                                colorParamCreateList[2],
                                colorParamCreateList[3],
                                colorParamCreateList[4]
                            )
                        }

                        //样本数据
                        val sampleModels =
                            AppDataBase.getDBInstace().getTestSampleDao().loadList(typeModel.id!!) //通过类型id获取该类型的全部样本
                        // Each sample of this type is decoded and evaluated under the type's
                        // conditions, and it gets one row.
                        for (sampleModel in sampleModels) {
                            val sampleDataModel = DataModel(
                                ByteUtils.hexStr2bytes(sampleModel.data),
                                sampleModel.spectrumStep, sampleModel.spectrumStart,
                                sampleModel.spectrumEnd
                            )
                            // The angle, light source and colour space belong to the reference
                            // type, so these values line up index by index with colorValues.
                            val sampleValues = SystemData.getColorSpaceParam(
                                sampleDataModel.colorType, angle1,
                                lightSource1, colorSpace, sampleDataModel.colorSpaceData
                            )
                            val typeAndSampleColorAberration =
                                SystemData.getTypeAndSampleColorAberration(
                                    dataModel.colorSpaceData, dataModel.colorType,
                                    sampleDataModel.colorSpaceData, sampleDataModel.colorType,
                                    angle1, lightSource1, sampleDataModel.colorDifference
                                )

                            when (colorParamCreateList.size) {
                                // Each difference is sample minus reference. A reference of 50.00
                                // against a sample of 52.30 gives 2.30. The verdict is fail only
                                // when ΔE is strictly above the tolerance, so with 2.0 a ΔE of
                                // exactly 2.0 passes.
                                1 -> printRecord(
                                    sampleModel.name,
                                    SystemData.queryColorDifference(sampleDataModel.colorDifference),
                                    SystemData.stringFormat(sampleValues[0] - colorValues[0]),
                                    typeAndSampleColorAberration,
                                    mTolerance,
                                    if (typeAndSampleColorAberration.toDouble() > mTolerance)
                                        context.getString(R.string.fail)
                                    else context.getString(R.string.pass),
                                    SystemData.stringFormat(sampleValues[0])
                                )

                                // The tolerance cell is printed as the raw Double, so the default
                                // shows as 2.0, while the deltas and sample values go through
                                // stringFormat.
                                2 -> printRecord(
                                    sampleModel.name,
                                    SystemData.queryColorDifference(sampleDataModel.colorDifference),
                                    SystemData.stringFormat(sampleValues[0] - colorValues[0]),
                                    SystemData.stringFormat(sampleValues[1] - colorValues[1]),
                                    typeAndSampleColorAberration,
                                    mTolerance,
                                    if (typeAndSampleColorAberration.toDouble() > mTolerance)
                                        context.getString(R.string.fail)
                                    else context.getString(R.string.pass),
                                    SystemData.stringFormat(sampleValues[0]),
                                    SystemData.stringFormat(sampleValues[1])
                                )

                                3 -> printRecord(
                                    sampleModel.name,
                                    SystemData.queryColorDifference(sampleDataModel.colorDifference),
                                    SystemData.stringFormat(sampleValues[0] - colorValues[0]),
                                    SystemData.stringFormat(sampleValues[1] - colorValues[1]),
                                    SystemData.stringFormat(sampleValues[2] - colorValues[2]),
                                    typeAndSampleColorAberration,
                                    mTolerance,
                                    if (typeAndSampleColorAberration.toDouble() > mTolerance)
                                        context.getString(R.string.fail)
                                    else context.getString(R.string.pass),
                                    SystemData.stringFormat(sampleValues[0]),
                                    SystemData.stringFormat(sampleValues[1]),
                                    SystemData.stringFormat(sampleValues[2])
                                )

                                4 -> printRecord(
                                    sampleModel.name,
                                    SystemData.queryColorDifference(sampleDataModel.colorDifference),
                                    SystemData.stringFormat(sampleValues[0] - colorValues[0]),
                                    SystemData.stringFormat(sampleValues[1] - colorValues[1]),
                                    SystemData.stringFormat(sampleValues[2] - colorValues[2]),
                                    SystemData.stringFormat(sampleValues[3] - colorValues[3]),
                                    typeAndSampleColorAberration,
                                    mTolerance,
                                    if (typeAndSampleColorAberration.toDouble() > mTolerance)
                                        context.getString(R.string.fail)
                                    else context.getString(R.string.pass),
                                    SystemData.stringFormat(sampleValues[0]),
                                    SystemData.stringFormat(sampleValues[1]),
                                    SystemData.stringFormat(sampleValues[2]),
                                    SystemData.stringFormat(sampleValues[3])
                                )

                                5 -> printRecord(
                                    sampleModel.name,
                                    SystemData.queryColorDifference(sampleDataModel.colorDifference),
                                    SystemData.stringFormat(sampleValues[0] - colorValues[0]),
                                    SystemData.stringFormat(sampleValues[1] - colorValues[1]),
                                    SystemData.stringFormat(sampleValues[2] - colorValues[2]),
                                    SystemData.stringFormat(sampleValues[3] - colorValues[3]),
                                    SystemData.stringFormat(sampleValues[4] - colorValues[4]),
                                    typeAndSampleColorAberration,
                                    mTolerance,
                                    if (typeAndSampleColorAberration.toDouble() > mTolerance)
                                        context.getString(R.string.fail)
                                    else context.getString(R.string.pass),
                                    SystemData.stringFormat(sampleValues[0]),
                                    SystemData.stringFormat(sampleValues[1]),
                                    SystemData.stringFormat(sampleValues[2]),
                                    SystemData.stringFormat(sampleValues[3]),
                                    SystemData.stringFormat(sampleValues[4])
                                )

                            }
                        }
                        // A blank line after each type's sample rows separates one type section
                        // from the next.
                        printRecord()
                    }

                    // A single flush after all types writes the whole buffered report to the
                    // stream.
                    flush()
                }



                // The file is opened with the same viewer intent as the single export, only after
                // every section has been flushed.
                val findFile = Intent(Intent.ACTION_VIEW)
                    .addCategory(Intent.CATEGORY_DEFAULT)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    .putExtra(Intent.EXTRA_STREAM, uri)
                    .setDataAndType(uri, "text/csv")
                context.startActivity(findFile)
            } catch (e: Exception) {

            }
        }
    }
}
