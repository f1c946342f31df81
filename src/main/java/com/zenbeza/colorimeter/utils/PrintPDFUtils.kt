/*
 * Builds borderless iText tables and cells for PDF layout. getPdfPTable makes a full-width table
 * whose default cell has no border. The getPdfPCell overloads fall through to the two-argument
 * one. getPdfPTableCell wraps a finished table in a centred cell so that tables can be nested.
 */
package com.zenbeza.colorimeter.utils

import android.graphics.Bitmap
import com.itextpdf.text.Element
import com.itextpdf.text.Phrase
import com.itextpdf.text.Rectangle
import com.itextpdf.text.pdf.PdfPCell
import com.itextpdf.text.pdf.PdfPTable
import java.io.ByteArrayOutputStream

object PrintPDFUtils {


    /**
     * 创建一个表格类
     * @param column 列数
     * @param tableWidth 每一列的宽度百分比 eg  intArrayOf(20, 80)
     * @return  PdfPTable
     */
    @Throws(Exception::class)
    fun getPdfPTable(column: Int, tableWidth: IntArray): PdfPTable {
        // tableWidth holds relative widths and needs exactly one entry per column, otherwise
        // setWidths throws.
        val table = PdfPTable(column)
        table.setWidths(tableWidth)
        // The default cell applies to cells the table creates from text or phrases, not to
        // PdfPCell objects passed to addCell.
        val cell = table.defaultCell
        cell.setBorder(Rectangle.NO_BORDER)
        table.widthPercentage = 100f
        return table
    }


    /**
     * 创建表格的单元格
     *
     * @return PdfPCell
     */
    fun getPdfPCell(): PdfPCell {
        return getPdfPCell(null)
    }

    /**
     * 创建表格的单元格
     * @param phrase 文字
     * @return PdfPCell
     */
    fun getPdfPCell(phrase: Phrase?): PdfPCell {
        return getPdfPCell(phrase, null)
    }

    /**
     * 创建表格的单元格
     * @param phrase      文字
     * @param horizontalAlignment Element.ALIGN_LEFT/Element.ALIGN_CENTER
     * Element.ALIGN_RIGHT/Element.ALIGN_JUSTIFIED
     * @return PdfPCell
     */
    fun getPdfPCell(phrase: Phrase?, horizontalAlignment: Int?): PdfPCell {
        val cell: PdfPCell = if (phrase != null) PdfPCell(phrase) else PdfPCell()
        // A null alignment keeps iText's default.
        if (horizontalAlignment != null) {
            cell.horizontalAlignment = horizontalAlignment
        }
        cell.setBorder(Rectangle.NO_BORDER)
        return cell
    }

    /**
     * 将pdfPTable表格作为一个单元格存在
     *
     * @param pdfPTable
     * @return
     */
    @Throws(Exception::class)
    fun getPdfPTableCell(pdfPTable: PdfPTable?): PdfPCell {
        // A null table raises an error instead of producing an empty cell.
        if (pdfPTable == null) {
            throw Exception("pdfPTable不能为空")
        }
        val cell = PdfPCell()
        cell.addElement(pdfPTable) //添加子表格
        cell.setBorder(Rectangle.NO_BORDER)
        cell.horizontalAlignment = Element.ALIGN_CENTER
        return cell
    }

    private fun bitmap2Bytes(bm: Bitmap): ByteArray {
        val baos = ByteArrayOutputStream()
        // PNG is lossless, so the quality value of 100 has no effect.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos)
        return baos.toByteArray()
    }
}
