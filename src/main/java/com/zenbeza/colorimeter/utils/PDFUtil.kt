/*
 * Builds PDF reports of colour measurements with the iText library and then opens each report in a
 * PDF viewer app. Both public writers follow the same path: they load the project record and
 * launch a coroutine that picks an output stream. On Android 10 and later that stream is a
 * MediaStore Downloads entry; on older versions it is a file in the external storage root, exposed
 * through FileProvider. Each writer then stacks bordered sub-tables inside one full-width,
 * single-column main table, adds that table and a signature line, closes the document, and fires a
 * view intent for the saved URI. The private cell and table helpers give every label, value and
 * spacer cell the same height, border and alignment, so rows built separately line up on the page.
 */
package com.zenbeza.colorimeter.utils

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.github.mikephil.charting.charts.LineChart
import com.zenbeza.colorimeter.Helper.DeviceHelper
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.data.AppDataBase
import com.zenbeza.colorimeter.data.test.model.TestSampleModel
import com.zenbeza.colorimeter.data.test.model.TestTypeModel
import com.zenbeza.colorimeter.entity.DataModel
import com.zenbeza.colorimeter.ui.mpchart.LineChartManager
import com.itextpdf.text.BaseColor
import com.itextpdf.text.Chunk
import com.itextpdf.text.Document
import com.itextpdf.text.DocumentException
import com.itextpdf.text.Element
import com.itextpdf.text.Font
import com.itextpdf.text.Image
import com.itextpdf.text.PageSize
import com.itextpdf.text.Paragraph
import com.itextpdf.text.Phrase
import com.itextpdf.text.pdf.BaseFont
import com.itextpdf.text.pdf.PdfPCell
import com.itextpdf.text.pdf.PdfPTable
import com.itextpdf.text.pdf.PdfWriter

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

import kotlin.math.abs

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Holds no state between calls; each writer call creates its own stream, fonts, document and
 * tables.
 */
object PDFUtil {
    /**
     * 单个试验PDF
     */
    fun writeSinglePDF(
        context: Context, testProjectId: Long, typeModel: TestTypeModel,
        sampleModel: TestSampleModel? = null
    ) {
        // Declared outside the coroutine so the finally block can flush and close whichever stream
        // a branch opened; it stays null if the code fails before a stream is opened, hence the ?.
        // calls.
        var fos: OutputStream? = null
        // The project is loaded on the calling thread before the coroutine starts; its name goes
        // into the file name and its fields fill the info rows.
        val projectModel = AppDataBase.getDBInstace().getProjectTestDao().loadById(testProjectId)
        // MainScope dispatches to the main thread, so inflating and drawing the chart view and
        // calling startActivity happen there, and this function returns before the PDF is written.
        MainScope().launch {
            try {
                val path: String
                //创建当前pdf保存所有赋给outputStream
                var fileUri: Uri;
                // Both branches leave fileUri pointing at the new PDF so the viewer intent at the
                // end can open it, and fos pointing at the stream the writer fills.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val contentValues = ContentValues()
                    // The display name is "<project name>_<current millis>.pdf", so two exports of
                    // the same project get different names.
                    contentValues.put(
                        MediaStore.Downloads.DISPLAY_NAME,
                        "${projectModel.name}_${System.currentTimeMillis()}.pdf"
                    )
                    contentValues.put(MediaStore.Downloads.MIME_TYPE, "application/pdf")
                    contentValues.put(MediaStore.Downloads.DATE_TAKEN, System.currentTimeMillis())
                    // A null result from insert is turned into a NullPointerException by !!.
                    fileUri = context.contentResolver.insert(
                        MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                        contentValues
                    )!!
                    // The stream writes straight into the Downloads entry created above.
                    fos = context.contentResolver.openOutputStream(fileUri)
                } else {
                    val dest: File
                    val pdfDir: File =
                        File(Environment.getExternalStorageDirectory().absolutePath)
                    // The directory is the external storage root itself and is created only if it
                    // does not exist yet.
                    if (!pdfDir.exists()) {
                        pdfDir.mkdirs()
                    }
                    path = Environment.getExternalStorageDirectory().absolutePath +
                            File.separator + projectModel.name +
                            "_${System.currentTimeMillis()}" + ".pdf"
                    dest = File(path)
                    // The authority string must match a FileProvider declared by the app, and the
                    // file must lie under one of its configured paths, or getUriForFile throws
                    // IllegalArgumentException.
                    fileUri = FileProvider.getUriForFile(context, "com.zenbeza.colorimeter.fileProvider", dest)
                    // An unopenable path raises FileNotFoundException, which the first catch block
                    // handles.
                    fos = FileOutputStream(path)
                }

                //设置字体时对各种语言进行适配，后面所有设置文字的方法都要用这个字体
                val bfChinese = BaseFont.createFont(
                    "assets/simhei.ttf",
                    BaseFont.IDENTITY_H,
                    BaseFont.NOT_EMBEDDED
                )
                // All four fonts share the one Unicode base font and differ only in size: 21 for
                // the main title, 15 for labels and table text, 12 for settings values, and 10 for
                // placeholders.
                val bigTitleFont =
                    Font(bfChinese, 21f, Font.NORMAL) //大标题文字
                val titleFont =
                    Font(bfChinese, 15f, Font.NORMAL) //标题文字
                val contentFont = //内容文字,对于一般内容文字建议使用文档提供的Font
                    Font(bfChinese, 12f, Font.NORMAL)
                val formulaFont = Font(bfChinese, 10f, Font.NORMAL)

                //创建document对象，指明大小
                val rect = PageSize.A4
                // The next statement binds a PdfWriter to this document and fos; open() must run
                // before any add(), and close() is what completes the file.
                val doc = Document(rect)

                //建立一个writer与document对应，用以写到document到磁盘上
                PdfWriter.getInstance(doc, fos)
                //打开文档
                doc.open()
                // Light grey background used for every label cell in the report.
                val headColor = BaseColor(220, 220, 220)
                val leftColor =
                    BaseColor(241, 241, 241)


                //第一部分
                val dataStream = ByteUtils.hexStr2bytes(typeModel.data)
                val dataLength = typeModel.spectrumStep
                val dataStart = typeModel.spectrumStart
                val dataEnd = typeModel.spectrumEnd
                // model is a var because it is reassigned to the sample's DataModel further down;
                // after that block it refers to the sample when one is given and to the type
                // otherwise.
                var model = DataModel(dataStream, dataLength, dataStart, dataEnd)
                // Later code reads the type's values through this property, including the !! reads
                // in the result row and the chart.
                typeModel.dataModel = model
                // One-column title block: a blank spacer cell, the borderless centred title with
                // 20 points of padding beneath it, then another spacer.
                var firstTab = getPdfPTable(1, intArrayOf(1))
                val bigTitleStr = context.getString(R.string.pdf_title_1)
                val bigTitle = getPdfPCell(Phrase(bigTitleStr, bigTitleFont), false)
                bigTitle.verticalAlignment = Element.ALIGN_MIDDLE
                bigTitle.horizontalAlignment = Element.ALIGN_CENTER
                bigTitle.paddingBottom = 20f
                firstTab.addCell(getPdfPCell())
                firstTab.addCell(bigTitle)
                firstTab.addCell(getPdfPCell())
                //文件目录
                var infoTab = getPdfPTable(4, intArrayOf(1, 3, 1, 3))
                val testNameStr =
                    context.getString(R.string.test_name)
                // Cells fill each row left to right as pairs of a grey centred label and a
                // left-aligned value; widths 1,3,1,3 give each label 1/8 of the row and each value
                // 3/8.
                infoTab.addCell(getPdfPCellCentre(Phrase(testNameStr, titleFont), headColor))
                infoTab.addCell(getPdfPCellLeft(Phrase(projectModel.name, titleFont)))
                val compStr =
                    context.getString(R.string.company)
                infoTab.addCell(getPdfPCellCentre(Phrase(compStr, titleFont), headColor))
                // A null company prints as an empty value cell, so the row still gets its four
                // cells.
                infoTab.addCell(getPdfPCellLeft(Phrase(projectModel.company ?: "", titleFont)))
                var remarkTab = getPdfPTable(4, intArrayOf(1, 3, 1, 3))
                val remarksStr = context.getString(R.string.remarks)
                remarkTab.addCell(getPdfPCellCentre(Phrase(remarksStr, titleFont), headColor))
                remarkTab.addCell(getPdfPCellLeft(Phrase(projectModel.remarks ?: "", titleFont)))
                val operaterStr =
                    context.getString(R.string.operater)
                remarkTab.addCell(getPdfPCellCentre(Phrase(operaterStr, titleFont), headColor))
                remarkTab.addCell(getPdfPCellLeft(Phrase(projectModel.operater ?: "", titleFont)))
                var instrumentTab = getPdfPTable(4, intArrayOf(1, 3, 1, 3))
                val instrumentStr = context.getString(R.string.instrument)
                instrumentTab.addCell(getPdfPCellCentre(Phrase(instrumentStr, titleFont), headColor))
                instrumentTab.addCell(getPdfPCellLeft(Phrase(projectModel.instrument, titleFont)))
                val testTimeStr = context.getString(R.string.test_time)
                instrumentTab.addCell(getPdfPCellCentre(Phrase(testTimeStr, titleFont), headColor))
                // The test time cell shows the project's save time as formatted by
                // DateUtil.getToday.
                instrumentTab.addCell(
                    getPdfPCellLeft(
                        Phrase(
                            DateUtil.getToday(projectModel.saveTime),
                            titleFont
                        )
                    )
                )
                //环境数据
                var dataTitleTab = getPdfPTable(8, intArrayOf(1, 1, 1, 1, 1, 1, 1, 1))

                // Header order is light, geometric, colour space, formula, observer, calibre,
                // mode, test times; the data row below must add its values in this same order to
                // sit under the right labels.
                val lightStr = context.getString(R.string.light)
                dataTitleTab.addCell(getPdfPCellCentre(Phrase(lightStr, titleFont), headColor))
                val geometricStr = context.getString(R.string.geometric)
                dataTitleTab.addCell(getPdfPCellCentre(Phrase(geometricStr, titleFont), headColor))
                val colorSpaceStr = context.getString(R.string.color_space)
                dataTitleTab.addCell(getPdfPCellCentre(Phrase(colorSpaceStr, titleFont), headColor))
                val colorFormularStr = context.getString(R.string.pdf_formula)
                dataTitleTab.addCell(
                    getPdfPCellCentre(
                        Phrase(colorFormularStr, titleFont),
                        headColor
                    )
                )
                val observerStr = context.getString(R.string.observer)
                dataTitleTab.addCell(
                    getPdfPCellCentre(
                        Phrase(observerStr, titleFont),
                        headColor
                    )
                )
                val calibreStr = context.getString(R.string.calibre)
                dataTitleTab.addCell(
                    getPdfPCellCentre(
                        Phrase(calibreStr, titleFont),
                        headColor
                    )
                )
                val lightModeStr = context.getString(R.string.mode)
                dataTitleTab.addCell(
                    getPdfPCellCentre(
                        Phrase(lightModeStr, titleFont),
                        headColor
                    )
                )
                val avgStr = context.getString(R.string.test_times)
                dataTitleTab.addCell(getPdfPCellCentre(Phrase(avgStr, titleFont), headColor))

                // Eight equal columns, matching the header table above.
                var dataTab = getPdfPTable(8, intArrayOf(1, 1, 1, 1, 1, 1, 1, 1))

                // These three settings come from the type measurement and are reused for the
                // sample, so the type and sample values are both converted with the same angle,
                // light source and colour space.
                val diffAngle: Int
                val diffLightSource: Int
                val diffColorSpace: Int
                // Without a data model the row is filled with "--" placeholders, and all three
                // settings fall back to 0.
                if (typeModel.dataModel == null) {
                    for (i in 0..8) {
                        dataTab.addCell(getPdfPCellCentre(Phrase("--", formulaFont), headColor))
                    }
                    diffAngle = 0
                    diffLightSource = 0
                    diffColorSpace = 0
                } else {
                    val typeDataModel = typeModel.dataModel
                    if (typeDataModel != null) {
                        diffAngle = typeDataModel.angle1
                        diffLightSource = typeDataModel.lightSource1
                        diffColorSpace = typeDataModel.colorSpace
                        dataTab.addCell(
                            getPdfPCellCentre(
                                Phrase(
                                    SystemData.queryLightSource(typeDataModel.lightSource1),
                                    contentFont
                                )
                            )
                        )
                        // The geometry cell passes a fixed 0 rather than a value read from the
                        // data model.
                        dataTab.addCell(
                            getPdfPCellCentre(
                                Phrase(
                                    SystemData.queryGeometric(0),
                                    contentFont
                                )
                            )
                        )
                        dataTab.addCell(
                            getPdfPCellCentre(
                                Phrase(
                                    SystemData.queryColorSpace(
                                        context,
                                        typeDataModel.colorSpace
                                    ), contentFont
                                )
                            )
                        )
                        // The column labelled as the formula shows the name of the data model's
                        // colour difference setting.
                        dataTab.addCell(
                            getPdfPCellCentre(
                                Phrase(
                                    SystemData.queryColorDifference(
                                        typeDataModel.colorDifference
                                    ), contentFont
                                )
                            )
                        )
                        // The observer column shows angle1 as rendered by queryAngle.
                        dataTab.addCell(
                            getPdfPCellCentre(
                                Phrase(
                                    SystemData.queryAngle(
                                        typeDataModel.angle1
                                    ), contentFont
                                )
                            )
                        )
                        dataTab.addCell(
                            getPdfPCellCentre(
                                Phrase(
                                    SystemData.queryCalibre(
                                        typeDataModel.caliber
                                    ), contentFont
                                )
                            )
                        )
                        dataTab.addCell(
                            getPdfPCellCentre(
                                Phrase(
                                    SystemData.queryLightMode(
                                        typeDataModel.lightMode
                                    ), contentFont
                                )
                            )
                        )
                        // The averaging count is printed as a plain integer.
                        dataTab.addCell(getPdfPCellCentre(Phrase(typeDataModel.avgTimes.toString(), contentFont)))
                    } else {
                        diffAngle = 0
                        diffLightSource = 0
                        diffColorSpace = 0
                    }
                }

                //第二部分
                var secondTab = getPdfPTable(6, intArrayOf(2, 3, 3, 3, 4, 3))
                // Header of the comparison block: a blank corner, the type name, the sample name
                // or "--", then the difference, deviation and outcome labels; widths 2,3,3,3,4,3
                // are repeated by colsWidth so every parameter row lines up.
                secondTab.addCell(getPdfPCellCentre(Phrase("", titleFont), headColor))
                secondTab.addCell(
                    getPdfPCellCentre(
                        Phrase(
                            typeModel.name,
                            titleFont
                        ), headColor
                    )
                )
                secondTab.addCell(
                    getPdfPCellCentre(
                        Phrase(
                            sampleModel?.name ?: "--",
                            titleFont
                        ), headColor
                    )
                )
                secondTab.addCell(
                    getPdfPCellCentre(
                        Phrase(
                            context.getString(R.string.difference),
                            titleFont
                        ), headColor
                    )
                )
                secondTab.addCell(
                    getPdfPCellCentre(
                        Phrase(
                            context.getString(R.string.deviation),
                            titleFont
                        ), headColor
                    )
                )
                secondTab.addCell(
                    getPdfPCellCentre(
                        Phrase(
                            context.getString(R.string.outcome),
                            titleFont
                        ), headColor
                    )
                )

                // The main table has one column at full page width; each sub-table goes in as one
                // cell, so tables with different column counts stack vertically in the order
                // added.
                var mainTab = PdfPTable(1)
                mainTab.widthPercentage = 100f
                // A single borderless cell 40 points tall, added between sections as a vertical
                // gap.
                var separatorTab = getPdfPTable(1, intArrayOf(1))
                var separator = getPdfPCell()
                separator.setFixedHeight(40f)
                separatorTab.addCell(separator)


                mainTab.addCell(getPdfPTableCell(firstTab))
                mainTab.addCell(getPdfPTableCell(infoTab))
                mainTab.addCell(getPdfPTableCell(remarkTab))
                mainTab.addCell(getPdfPTableCell(instrumentTab))
                mainTab.addCell(getPdfPTableCell(separatorTab))
                mainTab.addCell(getPdfPTableCell(dataTitleTab))
                mainTab.addCell(getPdfPTableCell(dataTab))
                mainTab.addCell(getPdfPTableCell(separatorTab))
                mainTab.addCell(getPdfPTableCell(secondTab))

                val colsWidth = intArrayOf(2, 3, 3, 3, 4, 3)

                // model is still the type's DataModel here, so typeColorSpace holds the type's
                // values, indexed like listColorSpaceParam below.
                val colorType = model.colorType
                val colorSpaceData = model.colorSpaceData
                val typeColorSpace = SystemData.getColorSpaceParam(
                    colorType,
                    diffAngle,
                    diffLightSource,
                    diffColorSpace,
                    colorSpaceData
                )

                // sampleColorSpace stays null when there is no sample; otherwise it holds the
                // sample's values, indexed the same way as typeColorSpace.
                var sampleColorSpace: DoubleArray? = null
                sampleModel?.let {
                    val dataStream = ByteUtils.hexStr2bytes(it.data)
                    val dataLength = it.spectrumStep
                    val dataStart = it.spectrumStart
                    val dataEnd = it.spectrumEnd
                    // From this point model is the sample's DataModel, so the result row and the
                    // second chart line below read the sample's data.
                    model = DataModel(dataStream, dataLength, dataStart, dataEnd)
                    val colorType = model.colorType
                    val colorSpaceData = model.colorSpaceData
                    // The type's angle, light source and colour space are passed here, not the
                    // sample's own settings.
                    sampleColorSpace = SystemData.getColorSpaceParam(
                        colorType,
                        diffAngle,
                        diffLightSource,
                        diffColorSpace,
                        colorSpaceData
                    )
                }

                // The tolerance comes from the device config and falls back to 2.0 when the config
                // or its tolerance is null.
                val tolerrance = DeviceHelper.getDeviceConfig()?.colorDifferenceTolerance ?: 2.0

                // The parameter names decide how many rows follow and which index each row reads
                // from the value arrays.
                val listColorSpaceParam =
                    SystemData.queryColorSpaceParam(diffColorSpace)

                // Each parameter gets its own six-column row: name, type value, sample value,
                // sample minus type, a "--" deviation cell, and an outcome. For example, type 1.20
                // and sample 0.80 give a difference of -0.40, which getDiffResultDes receives
                // along with the index and the tolerance.
                for (i in listColorSpaceParam.indices) {
                    val sampleTab = getPdfPTable(6, colsWidth)
                    val typeParam = listColorSpaceParam[i]
                    sampleTab.addCell(getPdfPCellCentre(Phrase(typeParam, titleFont), headColor))
                    val typeValue = SystemData.stringFormat(typeColorSpace[i])
                    sampleTab.addCell(getPdfPCellCentre(Phrase(typeValue, titleFont)))
                    // Without a sample, four "--" cells fill columns three to six so the row still
                    // has six cells.
                    if (sampleModel == null) {
                        for (i in 0..3)
                            sampleTab.addCell(getPdfPCellCentre(Phrase("--", formulaFont)))
                    } else {
                        // sampleColorSpace is set whenever sampleModel is non-null, so this block
                        // runs in that case.
                        sampleColorSpace?.let {
                            sampleTab.addCell(
                                getPdfPCellCentre(
                                    Phrase(
                                        SystemData.stringFormat(
                                            it[i]
                                        ), titleFont
                                    )
                                )
                            )
                            sampleTab.addCell(
                                getPdfPCellCentre(
                                    Phrase(
                                        SystemData.stringFormat(
                                            it[i] - typeColorSpace[i]
                                        ), titleFont
                                    )
                                )
                            )
                            // The deviation column always shows "--", even when a sample is
                            // present.
                            sampleTab.addCell(
                                getPdfPCellCentre(
                                    Phrase(
                                        "--",
                                        titleFont
                                    )
                                )
                            )
                            // getDiffResultDes receives the 0-based parameter index, the signed
                            // sample-minus-type difference and the tolerance.
                            sampleTab.addCell(
                                getPdfPCellCentre(
                                    Phrase(
                                        SystemData.getDiffResultDes(
                                            i,
                                            it[i] - typeColorSpace[i],
                                            tolerrance
                                        ), titleFont
                                    )
                                )
                            )
                        }
                    }

                    mainTab.addCell(getPdfPTableCell(sampleTab))
                }


                // Result row with four columns: the tolerance label, "<formula> ≤ tolerance", the
                // measured "<formula> = value" (or "--"), and pass or fail (or "--").
                val resultTab = getPdfPTable(4, intArrayOf(2, 6, 7, 3))
                resultTab.addCell(
                    getPdfPCellCentre(
                        Phrase(
                            context.getString(R.string.tolerrance),
                            titleFont
                        ), headColor
                    )
                )

                //容差
                val resultTolerrance = DeviceHelper.getDeviceConfig()?.colorDifferenceTolerance ?: 2.0
                // model.colorDifference here is the sample's setting when a sample exists,
                // otherwise the type's. With the default tolerance the text reads "<formula> ≤
                // 2.0".
                resultTab.addCell(
                    getPdfPCellCentre(
                        Phrase(
                            "${SystemData.queryColorDifference(model.colorDifference)} ≤ $resultTolerrance",
                            titleFont
                        )
                    )
                )

                // Without a sample, the measured-value and verdict cells both show "--".
                if (sampleModel == null) {
                    resultTab.addCell(getPdfPCellCentre(Phrase("--", titleFont)))
                    resultTab.addCell(getPdfPCellCentre(Phrase("--", titleFont)))
                } else {
                    // Colour data and colour type are passed for both type and sample, together
                    // with the shared angle and light source and the sample's colour difference
                    // setting; the result is text that is printed and then parsed as a number.
                    val typeAndSampleValue = SystemData.getTypeAndSampleColorAberration(
                        typeModel.dataModel!!.colorSpaceData,
                        typeModel.dataModel!!.colorType,
                        model.colorSpaceData, model.colorType,
                        diffAngle,
                        diffLightSource,
                        model.colorDifference
                    )
                    resultTab.addCell(
                        getPdfPCellCentre(
                            Phrase(
                                "${SystemData.queryColorDifference(model.colorDifference)} = ${typeAndSampleValue}",
                                titleFont
                            )
                        )
                    )
                    // The verdict compares the magnitude, inclusive of the limit: with tolerance
                    // 2.0, "-1.50" and "2.00" both pass and "2.01" fails.
                    if (abs(typeAndSampleValue.toDouble()) <= resultTolerrance)
                    //通过
                        resultTab.addCell(
                            getPdfPCellCentre(
                                Phrase(
                                    context.getString(R.string.pass),
                                    titleFont
                                )
                            )
                        )
                    else
                    //不通过
                        resultTab.addCell(
                            getPdfPCellCentre(
                                Phrase(
                                    context.getString(R.string.fail),
                                    titleFont
                                )
                            )
                        )
                }

                // The result row goes below the parameter rows and above the chart.
                mainTab.addCell(getPdfPTableCell(resultTab))

                //图表
                var bodyTable = getPdfPTable(1, intArrayOf(1))
                //绘制图表
                val chartView = LayoutInflater.from(context).inflate(R.layout.pdf_table, null, false)
                // The inflated view is never attached to a window, so it is measured and laid out
                // by hand at 520 by 400 pixels; without this its width and height stay 0 and the
                // bitmap cannot be created.
                layoutView(chartView, 520, 400)
                // The pdf_table layout must contain a LineChart with the id lineChart.
                val mLineChart = chartView.findViewById<LineChart>(R.id.lineChart)
                val chartManager = LineChartManager(mLineChart)
                // The type's spectrum is drawn first as the base line; a sample, if present, is
                // added as a second line in its own colour.
                chartManager.showPdfLineChart(
                    SystemData.getWaveList(typeModel.dataModel!!.sciSpectrumData.dataList),
                    context.getString(R.string.type),
                    ContextCompat.getColor(context, R.color.bg_test_wave)
                )
                // model is the sample's DataModel at this point, because it was reassigned in the
                // sample block above.
                sampleModel?.let {
                    chartManager.addLine(
                        SystemData.getWaveList(
                            model.sciSpectrumData.dataList
                        ),
                        context.getString(R.string.sample),
                        ContextCompat.getColor(context, R.color.bg_sample_wave)
                    )
                }
                //将view变为bitmap
                val bitmap = loadBitmapFromView(chartView)
                // The chart goes view → bitmap → PNG bytes → iText Image in a borderless cell; the
                // wrapping contentCell keeps PdfPCell's default border, unlike the wrappers made
                // by getPdfPTableCell.
                val image = Image.getInstance(bitmap2Bytes(bitmap))
                val cell = PdfPCell(image)
                cell.border = PdfPCell.NO_BORDER
                bodyTable.addCell(cell)
                var contentCell = PdfPCell()
                contentCell.addElement(bodyTable)
                mainTab.addCell(contentCell)


                //写入文档并关闭
                doc.add(mainTab)
                // The signature line is a run of spaces with an underline, appended to the label
                // paragraph after the main table.
                val sigLine: Chunk = Chunk("             ")
                sigLine.setUnderline(0.1f, -2f) //0.1 thick, -2 y-location
                val signatureTitle = Paragraph("签名：", titleFont)
                signatureTitle.add(sigLine)
                doc.add(signatureTitle)

                // close() finishes the PDF structure; it must happen before the viewer is asked to
                // open the file.
                doc.close()

                //打开PDF文件
                val intent = Intent(Intent.ACTION_VIEW)
                // NEW_TASK lets a non-Activity context start the viewer, and the read grant lets
                // the viewer open the content or FileProvider URI.
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.putExtra(Intent.EXTRA_STREAM, fileUri)

                intent.setDataAndType(fileUri, "application/pdf")
                context.startActivity(intent)

            } catch (e: FileNotFoundException) {
                // Each caught failure is only printed; the coroutine ends without opening a
                // viewer.
                e.printStackTrace()
            } catch (e: DocumentException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                // Runs after success or a caught exception; fos is null if the failure came before
                // a stream was opened.
                fos?.flush()
                fos?.close()
            }
        }
    }

    /**
     * 项目试验大标题
     */
    fun writeProjectPDF(context: Context, testProjectId: Long) {
        // Same stream handling as writeSinglePDF: declared here so the finally block can close it.
        var fos: OutputStream? = null
        // The project name is used for the file name and the info rows, as in the single-test
        // report.
        val projectModel = AppDataBase.getDBInstace().getProjectTestDao().loadById(testProjectId)
        // The whole report, including all database list loads inside the loop, runs in this
        // main-thread coroutine after the function returns.
        MainScope().launch {
            try {
                val path: String
                //创建当前pdf保存所有赋给outputStream
                var fileUri: Uri
                // Same destination choice as writeSinglePDF: a MediaStore Downloads entry on
                // Android 10 and later, otherwise a file in the external storage root shared
                // through FileProvider.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val contentValues = ContentValues()
                    contentValues.put(
                        MediaStore.Downloads.DISPLAY_NAME,
                        "${projectModel.name}_${System.currentTimeMillis()}.pdf"
                    )
                    contentValues.put(MediaStore.Downloads.MIME_TYPE, "application/pdf")
                    contentValues.put(MediaStore.Downloads.DATE_TAKEN, System.currentTimeMillis())
                    // A null insert result becomes a NullPointerException through !!.
                    fileUri = context.contentResolver.insert(
                        MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                        contentValues
                    )!!
                    fos = context.contentResolver.openOutputStream(fileUri)
                } else {
                    val dest: File
                    val pdfDir: File =
                        File(Environment.getExternalStorageDirectory().absolutePath)
                    if (!pdfDir.exists()) {
                        pdfDir.mkdirs()
                    }
                    path = Environment.getExternalStorageDirectory().absolutePath +
                            File.separator + projectModel.name +
                            "_${System.currentTimeMillis()}" + ".pdf"
                    dest = File(path)
                    // The authority must match the app's FileProvider declaration for the URI to
                    // be built.
                    fileUri = FileProvider.getUriForFile(context, "com.zenbeza.colorimeter.fileProvider", dest)
                    fos = FileOutputStream(path)
                }

                //设置字体时对各种语言进行适配，后面所有设置文字的方法都要用这个字体
                val bfChinese = BaseFont.createFont(
                    "assets/simhei.ttf",
                    BaseFont.IDENTITY_H,
                    BaseFont.NOT_EMBEDDED
                )
                // Same four font sizes as the single-test report, all from the one Unicode base
                // font.
                val bigTitleFont =
                    Font(bfChinese, 21f, Font.NORMAL) //大标题文字
                val titleFont =
                    Font(bfChinese, 15f, Font.NORMAL) //标题文字
                val contentFont = //内容文字,对于一般内容文字建议使用文档提供的Font
                    Font(bfChinese, 12f, Font.NORMAL)
                val formulaFont = Font(bfChinese, 10f, Font.NORMAL)

                //创建document对象，指明大小
                val rect = PageSize.A4
                // The document must be opened after the writer is bound and before anything is
                // added.
                val doc = Document(rect)

                //建立一个writer与document对应，用以写到document到磁盘上
                PdfWriter.getInstance(doc, fos)
                //打开文档
                doc.open()
                // In this report leftColor is the background of the per-type sample comparison
                // header.
                val headColor = BaseColor(220, 220, 220)
                val leftColor =
                    BaseColor(241, 241, 241)

                var firstTab = getPdfPTable(1, intArrayOf(1))
                // The title uses pdf_title, a different string from the single-test report's
                // pdf_title_1.
                val bigTitleStr = context.getString(R.string.pdf_title)
                val bigTitle = getPdfPCell(Phrase(bigTitleStr, bigTitleFont), false)
                bigTitle.verticalAlignment = Element.ALIGN_MIDDLE
                bigTitle.horizontalAlignment = Element.ALIGN_CENTER
                bigTitle.paddingBottom = 20f
                firstTab.addCell(getPdfPCell())
                firstTab.addCell(bigTitle)
                firstTab.addCell(getPdfPCell())

                //第二部分
                var infoTab = getPdfPTable(4, intArrayOf(1, 3, 1, 3))
                val testNameStr =
                    context.getString(R.string.test_name)
                infoTab.addCell(getPdfPCellCentre(Phrase(testNameStr, titleFont), headColor))
                infoTab.addCell(getPdfPCellLeft(Phrase(projectModel.name, titleFont)))
                val compStr =
                    context.getString(R.string.company)
                infoTab.addCell(getPdfPCellCentre(Phrase(compStr, titleFont), headColor))
                infoTab.addCell(getPdfPCellLeft(Phrase(projectModel.company ?: "", titleFont)))
                var remarkTab = getPdfPTable(4, intArrayOf(1, 3, 1, 3))
                val remarksStr = context.getString(R.string.remarks)
                remarkTab.addCell(getPdfPCellCentre(Phrase(remarksStr, titleFont), headColor))
                remarkTab.addCell(getPdfPCellLeft(Phrase(projectModel.remarks ?: "", titleFont)))
                val operaterStr =
                    context.getString(R.string.operater)
                remarkTab.addCell(getPdfPCellCentre(Phrase(operaterStr, titleFont), headColor))
                remarkTab.addCell(getPdfPCellLeft(Phrase(projectModel.operater ?: "", titleFont)))
                var instrumentTab = getPdfPTable(4, intArrayOf(1, 3, 1, 3))
                val instrumentStr = context.getString(R.string.instrument)
                instrumentTab.addCell(getPdfPCellCentre(Phrase(instrumentStr, titleFont), headColor))
                instrumentTab.addCell(getPdfPCellLeft(Phrase(projectModel.instrument, titleFont)))
                val testTimeStr = context.getString(R.string.test_time)
                instrumentTab.addCell(getPdfPCellCentre(Phrase(testTimeStr, titleFont), headColor))
                instrumentTab.addCell(
                    getPdfPCellLeft(
                        Phrase(
                            DateUtil.getToday(projectModel.saveTime),
                            titleFont
                        )
                    )
                )

                // Full-width single-column container; every section below is added as one wrapped
                // cell in page order.
                var mainTab = PdfPTable(1)
                mainTab.widthPercentage = 100f
                // One 40-point borderless spacer table, added before each test type's block.
                var separatorTab = getPdfPTable(1, intArrayOf(1))
                var separator = getPdfPCell()
                separator.setFixedHeight(40f)
                separatorTab.addCell(separator)

                mainTab.addCell(getPdfPTableCell(firstTab))
                mainTab.addCell(getPdfPTableCell(infoTab))
                mainTab.addCell(getPdfPTableCell(remarkTab))
                mainTab.addCell(getPdfPTableCell(instrumentTab))

                // Every test type of the project adds a block: a spacer, a settings header, a
                // settings and values row, a comparison header, and one row per sample. With no
                // types, the report holds only the title and project info.
                AppDataBase.getDBInstace().getTestTypeDao().loadList(testProjectId).forEach {
                    mainTab.addCell(getPdfPTableCell(separatorTab))
                    //添加说明
                    val dataStream = ByteUtils.hexStr2bytes(it.data)
                    val dataLength = it.spectrumStep
                    val dataStart = it.spectrumStart
                    val dataEnd = it.spectrumEnd
                    // The data model is stored on each loaded entity so the !! reads just below
                    // and in the sample loop find it set.
                    it.dataModel = DataModel(dataStream, dataLength, dataStart, dataEnd)

                    val diffAngle = it.dataModel!!.angle1
                    val diffLightSource = it.dataModel!!.lightSource1
                    val diffColorSpace = it.dataModel!!.colorSpace

                    // The number of parameter names sets the width of both tables built for this
                    // type.
                    val listColorSpaceParam =
                        SystemData.queryColorSpaceParam(diffColorSpace)

                    // Eight settings columns plus one per parameter, all of equal width; for
                    // example three parameters give 11 columns.
                    var listWidth = mutableListOf<Int>()
                    repeat(8 + listColorSpaceParam.size) {
                        listWidth.add(1)
                    }
                    var dealTab = getPdfPTable(listWidth.size, listWidth.toIntArray())
                    var typeStr =
                        context.getString(R.string.type)
                    // Header order: type, colour space, light, observer, geometric, calibre, mode,
                    // test times, then the parameter names; the values row below follows this same
                    // order.
                    dealTab.addCell(getPdfPCellCentre(Phrase(typeStr, formulaFont), headColor))
                    var colorSpaceStr =
                        context.getString(R.string.color_space)
                    dealTab.addCell(getPdfPCellCentre(Phrase(colorSpaceStr, formulaFont), headColor))
                    var lightSourceStr =
                        context.getString(R.string.light)
                    dealTab.addCell(getPdfPCellCentre(Phrase(lightSourceStr, formulaFont), headColor))
                    var observerStr =
                        context.getString(R.string.observer)
                    dealTab.addCell(getPdfPCellCentre(Phrase(observerStr, formulaFont), headColor))
                    var geometricStr =
                        context.getString(R.string.geometric)
                    dealTab.addCell(getPdfPCellCentre(Phrase(geometricStr, formulaFont), headColor))
                    var calibreStr =
                        context.getString(R.string.calibre)
                    dealTab.addCell(getPdfPCellCentre(Phrase(calibreStr, formulaFont), headColor))
                    var modeStr =
                        context.getString(R.string.mode)
                    dealTab.addCell(getPdfPCellCentre(Phrase(modeStr, formulaFont), headColor))
                    var testTimesStr =
                        context.getString(R.string.test_times)
                    dealTab.addCell(getPdfPCellCentre(Phrase(testTimesStr, formulaFont), headColor))
                    for (i in listColorSpaceParam) {
                        dealTab.addCell(getPdfPCellCentre(Phrase(i, formulaFont), headColor))
                    }
                    mainTab.addCell(getPdfPTableCell(dealTab))


                    // A fresh table with the same widths holds the type's own values under the
                    // header just added.
                    dealTab = getPdfPTable(listWidth.size, listWidth.toIntArray())
                    dealTab.addCell(getPdfPCellCentre(Phrase(it.name, formulaFont)))

                    // Starts empty and is filled inside the let block; the sample rows below index
                    // into it for their differences.
                    var colorSpace = arrayListOf<Double>().toDoubleArray()
                    // Inside this block `it` is the type's DataModel, not the entity, so caliber,
                    // lightMode, avgTimes, colorType and colorSpaceData come from the parsed data.
                    it.dataModel?.let {
                        val colorSpaceValue = SystemData.queryColorSpace(context, diffColorSpace)
                        dealTab.addCell(getPdfPCellCentre(Phrase(colorSpaceValue, formulaFont)))
                        dealTab.addCell(
                            getPdfPCellCentre(
                                Phrase(
                                    SystemData.queryLightSource(
                                        diffLightSource
                                    ), formulaFont
                                )
                            )
                        )
                        dealTab.addCell(getPdfPCellCentre(Phrase(SystemData.queryAngle(diffAngle),
                            formulaFont)))
                        // As in the single report, the geometry cell uses a fixed 0.
                        dealTab.addCell(getPdfPCellCentre(Phrase(SystemData.queryGeometric(0),
                            formulaFont)))
                        dealTab.addCell(getPdfPCellCentre(Phrase(SystemData.queryCalibre(
                            it.caliber), formulaFont)))
                        dealTab.addCell(getPdfPCellCentre(Phrase(SystemData.queryLightMode(
                            it.lightMode), formulaFont)))
                        dealTab.addCell(getPdfPCellCentre(Phrase(it.avgTimes.toString(), formulaFont)))

                        // The type's values are computed once here and reused as the baseline for
                        // every sample of this type.
                        colorSpace = SystemData.getColorSpaceParam(
                            it.colorType,
                            diffAngle,
                            diffLightSource,
                            diffColorSpace,
                            it.colorSpaceData
                        )
                        // paramFormat receives a 1-based parameter index together with the colour
                        // space and the value.
                        for (i in listColorSpaceParam.indices) {
                            val result = SystemData.paramFormat(
                                i + 1,
                                diffColorSpace,
                                colorSpace[i]
                            )
                            dealTab.addCell(getPdfPCellCentre(Phrase(result, formulaFont)))
                        }
                    }
                    mainTab.addCell(getPdfPTableCell(dealTab))

                    //添加样本标题
                    var compWidth = mutableListOf<Int>()
                    // Columns: sample, formula, one delta per parameter, ΔE, tolerance, judge,
                    // then one sample value per parameter, so 2n+5 columns; for example three
                    // parameters give 11.
                    repeat(listColorSpaceParam.size * 2 + 5) {
                        compWidth.add(1)
                    }
                    var compTab = getPdfPTable(compWidth.size, compWidth.toIntArray())
                    val compSampleStr =
                        context.getString(R.string.sample)
                    compTab.addCell(getPdfPCellCentre(Phrase(compSampleStr, formulaFont), leftColor))
                    val compFormulaStr =
                        context.getString(R.string.pdf_formula)
                    compTab.addCell(
                        getPdfPCellCentre(
                            Phrase(compFormulaStr, formulaFont),
                            leftColor
                        )
                    )
                    // Delta headers are the parameter names with a Δ prefix, in the same order as
                    // the values computed below.
                    listColorSpaceParam.forEach { paramName ->
                        compTab.addCell(
                            getPdfPCellCentre(
                                Phrase("Δ$paramName", formulaFont),
                                leftColor
                            )
                        )
                    }
                    compTab.addCell(getPdfPCellCentre(Phrase("ΔE", formulaFont), leftColor))
                    compTab.addCell(getPdfPCellCentre(Phrase(
                        context.getString(R.string.tolerrance),
                        formulaFont),
                        leftColor))
                    compTab.addCell(getPdfPCellCentre(Phrase(
                        context.getString(R.string.pdf_judge),
                        formulaFont),
                        leftColor))
                    // The last n headers repeat the plain parameter names over the sample's own
                    // values.
                    listColorSpaceParam.forEach { paramName ->
                        compTab.addCell(
                            getPdfPCellCentre(
                                Phrase(paramName, formulaFont),
                                leftColor
                            )
                        )
                    }

                    mainTab.addCell(getPdfPTableCell(compTab))

                    // Tolerance from the device config, or 2.0 when the config or its tolerance is
                    // null, read once per type.
                    val tolerrance = DeviceHelper.getDeviceConfig()?.colorDifferenceTolerance ?: 2.0
                    // Samples are loaded by the type's id, which !! requires to be non-null.
                    val sampleModels =
                        AppDataBase.getDBInstace().getTestSampleDao().loadList(it.id!!)

                    // Each sample is parsed into its own DataModel but converted with the type's
                    // angle, light source and colour space so its values line up with colorSpace.
                    sampleModels.forEach { sampleModel ->
                        val dataStream = ByteUtils.hexStr2bytes(sampleModel.data)
                        val dataLength = sampleModel.spectrumStep
                        val dataStart = sampleModel.spectrumStart
                        val dataEnd = sampleModel.spectrumEnd
                        var sampleDataModel =
                            DataModel(dataStream, dataLength, dataStart, dataEnd)

                        val dataTab = getPdfPTable(compWidth.size, compWidth.toIntArray())
                        dataTab.addCell(getPdfPCellCentre(Phrase(sampleModel.name, formulaFont)))
                        // The formula column shows the sample's own colour difference setting.
                        val colorDiff = SystemData.queryColorDifference(sampleDataModel.colorDifference)
                        dataTab.addCell(getPdfPCellCentre(Phrase(colorDiff, formulaFont)))

                        val diffColorSpaceParam = SystemData.getColorSpaceParam(
                            sampleDataModel.colorType,
                            diffAngle,
                            diffLightSource,
                            diffColorSpace,
                            sampleDataModel.colorSpaceData
                        )
                        for (i in listColorSpaceParam.indices) {
                            // The sign here is sample minus type. For example, type L 50.00 and
                            // sample L 52.30 give 2.30.
                            dataTab.addCell(
                                getPdfPCellCentre(
                                    Phrase(
                                        SystemData.stringFormat(
                                            diffColorSpaceParam[i] - colorSpace[i]
                                        ), formulaFont
                                    )
                                )
                            )
                        }
                        // ΔE comes back as text; it is printed as-is and also parsed for the
                        // verdict.
                        val typeAndSampleValue = SystemData.getTypeAndSampleColorAberration(
                            it.dataModel!!.colorSpaceData,
                            it.dataModel!!.colorType,
                            sampleDataModel.colorSpaceData,
                            sampleDataModel.colorType,
                            diffAngle,
                            diffLightSource,
                            sampleDataModel.colorDifference
                        )
                        // After ΔE come the tolerance at two decimals (2.0 prints as "2.00") and
                        // the verdict. The verdict fails only when ΔE is strictly above the
                        // tolerance, so "2.00" against 2.0 passes; unlike the single-test report,
                        // the sign is not removed first.
                        dataTab.addCell(getPdfPCellCentre(Phrase(typeAndSampleValue, formulaFont)))
                        //容差
                        dataTab.addCell(
                            getPdfPCellCentre(
                                Phrase(
                                    String.format("%.2f", tolerrance),
                                    formulaFont
                                )
                            )
                        )
                        //是否合格
                        val judge = if (typeAndSampleValue.toDouble() > tolerrance)
                            context.getString(R.string.fail)
                        else context.getString(R.string.pass)
                        dataTab.addCell(
                            getPdfPCellCentre(
                                Phrase(
                                    judge,
                                    formulaFont
                                )
                            )
                        )
                        // These columns print the sample's own values.
                        for (i in listColorSpaceParam.indices) {
                            // Uses the same 1-based paramFormat indexing as the type's values row.
                            val result = SystemData.paramFormat(
                                i + 1,
                                diffColorSpace,
                                diffColorSpaceParam[i]
                            )
                            dataTab.addCell(getPdfPCellCentre(Phrase(result, formulaFont)))
                        }
                        // Each sample's row is stacked directly under the comparison header of its
                        // type.
                        mainTab.addCell(getPdfPTableCell(dataTab))
                    }
                }



                //写入文档并关闭
                doc.add(mainTab)
                // Same underlined blank signature line as the single-test report.
                val sigLine: Chunk = Chunk("             ")
                sigLine.setUnderline(0.1f, -2f) //0.1 thick, -2 y-location
                val signatureTitle = Paragraph("签名：", titleFont)
                signatureTitle.add(sigLine)
                doc.add(signatureTitle)

                // Must complete before the viewer intent below tries to read the file.
                doc.close()

                //打开PDF文件
                val intent = Intent(Intent.ACTION_VIEW)
                // NEW_TASK allows launching from a non-Activity context; the read grant covers the
                // content or FileProvider URI.
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.putExtra(Intent.EXTRA_STREAM, fileUri)

                intent.setDataAndType(fileUri, "application/pdf")
                context.startActivity(intent)

            } catch (e: FileNotFoundException) {
                // Failures are printed and swallowed, so no viewer opens.
                e.printStackTrace()
            } catch (e: DocumentException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                // Runs on both success and caught failure; fos is null when no stream was ever
                // opened.
                fos?.flush()
                fos?.close()
            }
        }
    }

    /**
     * PNG is lossless, so the quality value of 100 has no effect; the bytes feed
     * Image.getInstance.
     */
    private fun bitmap2Bytes(bm: Bitmap): ByteArray {
        val baos = ByteArrayOutputStream()
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos)
        return baos.toByteArray()
    }

    /**
     * Uses the view's current size, so the view must already be laid out (see layoutView); a width
     * or height of 0 makes createBitmap throw.
     */
    private fun loadBitmapFromView(v: View): Bitmap {
        val w = v.width
        val h = v.height
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)
        c.drawColor(Color.WHITE)
        /** 如果不设置canvas画布为白色，则生成透明  */


        v.layout(0, 0, w, h)
        // The view is drawn over the white background at its laid-out size.
        v.draw(c)
        return bmp
    }

    /**
     * @param view
     * @param width  指view的宽度
     * @param height 指view的高度
     */
    private fun layoutView(view: View, width: Int, height: Int) {
        // 整个View的大小 参数是左上角 和右下角的坐标
        view.layout(0, 0, width, height)
        // EXACTLY specs make the measured size equal the requested size; measuring lets the
        // children size themselves before the second layout call positions them.
        val measuredWidth: Int = View.MeasureSpec.makeMeasureSpec(
            width,
            View.MeasureSpec.EXACTLY
        )
        val measuredHeight: Int = View.MeasureSpec.makeMeasureSpec(
            height,
            View.MeasureSpec.EXACTLY
        )
        view.measure(measuredWidth, measuredHeight)
        //这两个在定位，view的左上角和右下角的位置
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
    }

    /**
     * The length of tableWidth must equal column, or setWidths throws; the widths are relative
     * shares of a table at 100% page width. The borderless default cell applies only to content
     * added as text or phrases; cells passed in as PdfPCell keep their own borders.
     */
    fun getPdfPTable(column: Int, tableWidth: IntArray): PdfPTable {
        val table = PdfPTable(column)
        table.setWidths(tableWidth)

        table.defaultCell.border = PdfPCell.NO_BORDER

        table.widthPercentage = 100f

        return table
    }

    /**
     * Blank, borderless cell used as vertical spacing around the title.
     */
    fun getPdfPCell(): PdfPCell {
        return getPdfPCell(null, null, false)
    }

    /**
     * 无边框
     * 水平居中
     */
    fun getPdfPCellCenter(
        phrase: Phrase?
    ): PdfPCell {
        // Borderless cell with centred horizontal alignment and the default vertical alignment.
        val cell = getPdfPCell(phrase, null, false)
        cell.horizontalAlignment = Element.ALIGN_CENTER
        return cell
    }

    /**
     * 有边框
     */
    private fun getPdfPCell(
        phrase: Phrase?,
        border: Boolean = true
    ): PdfPCell {
        // border defaults to true; the title cell passes false, and this two-argument call
        // resolves to this overload.
        return getPdfPCell(phrase, null, border)
    }

    /**
     * 有边框
     */
    private fun getPdfPCellHeight(
        phrase: Phrase?
    ): PdfPCell {
        // Bordered cell at a fixed height of 40 points; both label and value cells in the tables
        // build on this height.
        val cell = getPdfPCell(phrase, null, true)
        cell.setFixedHeight(40f)
        return cell
    }

    /**
     * 单元格有边框
     * 固定高度
     * 左边留白
     * 水平居左
     */
    private fun getPdfPCellLeft(
        phrase: Phrase?
    ): PdfPCell {
        // Used for value cells: bordered, 40 points tall, 10 points of left padding and vertically
        // centred, with horizontal alignment left at its default.
        val cell = getPdfPCell(phrase, null, true)
        cell.setFixedHeight(40f)
        cell.paddingLeft = 10f
        cell.verticalAlignment = Element.ALIGN_MIDDLE
        return cell
    }

    /**
     * 单元格有边框
     * 固定高度
     * 底色
     * 水平垂直居中
     */
    private fun getPdfPCellCentre(
        phrase: Phrase?,
        bg: BaseColor? = null
    ): PdfPCell {
        // A null bg leaves the cell without a background; label cells pass headColor or leftColor,
        // and value cells pass nothing.
        val cell = getPdfPCellHeight(phrase)
        if (bg != null)
            cell.backgroundColor = bg

        cell.verticalAlignment = Element.ALIGN_MIDDLE
        cell.horizontalAlignment = Element.ALIGN_CENTER
        return cell
    }

    private fun getPdfPCell(
        phrase: Phrase?,
        horizontalAlignment: Int?,
        border: Boolean
    ): PdfPCell {
        // A null phrase gives an empty cell; alignment is set only when given; border false
        // removes every border, while true keeps PdfPCell's default border.
        val cell = phrase?.let { PdfPCell(it) } ?: PdfPCell()
        horizontalAlignment?.let { cell.horizontalAlignment = it }
        if (!border)
            cell.border = PdfPCell.NO_BORDER
        return cell
    }

    /**
     * A null table raises a plain Exception; zero padding and no border let the nested table fill
     * the cell edge to edge, so stacked sub-tables read as one grid.
     */
    fun getPdfPTableCell(pdfPTable: PdfPTable?): PdfPCell {
        if (pdfPTable == null) {
            throw Exception("pdfPTable不能为空")
        }
        val cell = PdfPCell()
        cell.addElement(pdfPTable)
        cell.border = PdfPCell.NO_BORDER
        cell.setPadding(0f)
        cell.horizontalAlignment = Element.ALIGN_CENTER
        return cell
    }

}
