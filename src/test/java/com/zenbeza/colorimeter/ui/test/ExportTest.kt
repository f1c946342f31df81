/*
 * Tests exporting test reports. A project or a single record is shared as PDF or CSV: the app
 * writes the file through MediaStore Downloads, then hands it out with a view intent that carries
 * a read grant. Downloads is registered under the media authority, so those inserts become files
 * in the cache. share confirms the dialog, checks the outgoing intent and maps its URI back to the
 * written file. pdfText and rows then turn that file into text for the assertions.
 */
package com.zenbeza.colorimeter.ui.test

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import com.itextpdf.text.pdf.PdfReader
import com.itextpdf.text.pdf.parser.PdfTextExtractor
import com.zenbeza.colorimeter.AppHarness
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.ui.test.activity.TestRecordActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Reports of a project or of one record, as PDF and CSV, handed to another app. */
@RunWith(RobolectricTestRunner::class)
class ExportTest {
    /** The phone's MediaStore, which Robolectric lacks: each Downloads entry the app inserts is a file in its cache. */
    class Downloads : ContentProvider() {
        /**
         * Maps each inserted URI to the file holding its content; openFile can only open URIs
         * present here.
         */
        val files = mutableMapOf<Uri, File>()
        override fun onCreate() = true
        /**
         * Ids run 1, 2, … in insert order, so each export gets its own URI. A missing DISPLAY_NAME
         * makes the !! throw.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri = ContentUris.withAppendedId(uri, files.size + 1L)
            .also { files[it] = File(context!!.cacheDir, values!!.getAsString(MediaStore.Downloads.DISPLAY_NAME)) }
        /**
         * getValue throws for a URI that was never inserted; parseMode turns a mode string such as
         * "w" into the matching open flags.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(files.getValue(uri), ParcelFileDescriptor.parseMode(mode))
        /**
         * Queries, updates and deletes do nothing, so only insert and openFile take part in an
         * export.
         */
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
        override fun getType(uri: Uri) = null
        override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
    }

    /** Confirms the share dialog with [scope] and [format] checked; returns the file handed to the viewer. */
    private fun AppHarness.share(downloads: Downloads, scope: Int, format: Int, mime: String): File {
        // Each click looks up its view in whatever dialog is showing at that moment.
        click(dialog().findViewById(scope))
        click(dialog().findViewById(format))
        click(dialog().findViewById(R.id.mBtnConfirm))
        // follow() runs on each poll before the check, until an intent has gone out of the app.
        waitUntil("the report") { follow(); outside.isNotEmpty() }
        // The oldest outgoing intent is removed as it is taken, so a second share in the same test
        // reads the intent it sent itself.
        val view = outside.removeAt(0)
        assertEquals(listOf(Intent.ACTION_VIEW, mime), listOf(view.action, view.type))
        // The same URI must come both as data and as EXTRA_STREAM.
        assertEquals(view.data, view.getParcelableExtra(Intent.EXTRA_STREAM))
        assertTrue(view.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0) // the viewer may read it
        // Returns the file the provider created for that URI, so its name and contents are exactly
        // what the app wrote.
        return downloads.files.getValue(view.data!!)
    }

    /**
     * iText numbers pages from 1, and the text of every page is joined with newlines.
     */
    private fun File.pdfText() = PdfReader(absolutePath).let { r -> (1..r.numberOfPages).joinToString("\n") { PdfTextExtractor.getTextFromPage(r, it) } }

    /**
     * Blank lines are dropped, so CSV row indices count only lines that have content.
     */
    private fun File.rows() = readLines().filter { it.isNotEmpty() }

    @Test
    fun exportProjectAsPdfAndCsv() = AppHarness().use { app ->
        val downloads = Robolectric.setupContentProvider(Downloads::class.java, "media")
        val tab = app.testTab("tt_export")
        app.menu(tab, R.id.mTvNew)
        dialog().typeInto(R.id.mEtName, "Export project")
        dialog().typeInto(R.id.mEtCompany, "Zenbeza Dyes")
        app.click(dialog().findViewById(R.id.mBtnConfirm))
        // A standard at 50 % and samples at 52 % and 55 % give L* 76.07, 77.28 and 79.04. That
        // makes ΔE*ab 1.21 and 2.97 against the tolerance 2.00, so the first sample passes and the
        // second fails.
        for ((button, r) in listOf(R.id.mRbType to 0.5, R.id.mRbSample to 0.52, R.id.mRbSample to 0.55)) app.measure(tab, button, flat(r))
        app.menu(tab, R.id.mTvShare)
        val pdf = app.share(downloads, R.id.mRbProject, R.id.mRbPdf, "application/pdf")
        assertTrue(pdf.name.startsWith("Export project_"))
        val text = pdf.pdfText()
        for (seen in listOf("Export project Zenbeza Dyes", "CIE-Lab D65 10° d/8 8mm SCI 1 76.07 0.0 0.0",
                "Sample1 ΔE*ab 1.21 0.0 0.0 1.21 2.00 Pass 77.28 0.0 0.0", "Sample2 ΔE*ab 2.97 0.0 0.0 2.97 2.00 Fail 79.04 0.0 0.0"))
            assertTrue("$seen in $text", text.contains(seen))
        app.menu(tab, R.id.mTvShare)
        val csv = app.share(downloads, R.id.mRbProject, R.id.mRbCsv, "text/csv").rows()
        // Only rows 1, 5, 7 and 8 of the non-blank rows are checked. The CSV writes the tolerance
        // as 2.0 where the PDF shows 2.00.
        assertEquals(listOf("Test name,Export project,Company,Zenbeza Dyes",
            "Standard1,CIE-Lab,D65,10°,d/8,8mm,SCI,1,76.07,0.0,0.0",
            "Sample1,ΔE*ab,1.21,0.0,0.0,1.21,2.0,Pass,77.28,0.0,0.0",
            "Sample2,ΔE*ab,2.97,0.0,0.0,2.97,2.0,Fail,79.04,0.0,0.0"), listOf(csv[1], csv[5], csv[7], csv[8]))
    }

    @Test
    fun exportSingleRecordFromRecords() = AppHarness().use { app ->
        val downloads = Robolectric.setupContentProvider(Downloads::class.java, "media")
        val tab = app.testTab("tt_export1")
        app.menu(tab, R.id.mTvNew)
        dialog().typeInto(R.id.mEtName, "Export single")
        app.click(dialog().findViewById(R.id.mBtnConfirm))
        app.measure(tab, R.id.mRbType, ramp(0.2))
        app.measure(tab, R.id.mRbSample, ramp(0.22))
        app.click(tab.requireView().findViewById(R.id.mTvRecord))
        val records = app.follow() as TestRecordActivity
        // The selected record is Sample1, so the single report compares it with Standard1.
        app.tapRow(records.findViewById(R.id.mRvSample), "Sample1")
        app.click(records.findViewById(R.id.mTvReport))
        val text = app.share(downloads, R.id.mRbSingle, R.id.mRbPdf, "application/pdf").pdfText()
        // With the ramp readings, L* goes from 76.20 to 77.41, a difference of 1.21, and ΔE*ab is
        // 1.46.
        for (seen in listOf("Export single", "Standard1", "Sample1", "L* 76.20 77.41 1.21 -- Pass", "ΔE*ab = 1.46 Pass"))
            assertTrue("$seen in $text", text.contains(seen))
        // The report button opens the dialog again, this time for the CSV.
        app.click(records.findViewById(R.id.mTvReport))
        val csv = app.share(downloads, R.id.mRbSingle, R.id.mRbCsv, "text/csv").rows()
        // Rows 5 to 9 hold the conditions line, the column header, and one line each for L*, a*
        // and b*. Differences are sample minus standard, for example 77.41 − 76.20 = 1.21.
        assertEquals(listOf("D65,d/8,CIE-Lab,ΔE*ab,10°,8mm,SCI,1", "\"\",Standard1,Sample1,Difference,Deviation,Result",
            "L*,76.20,77.41,1.21,--,Pass", "a*,6.35,6.19,-0.16,--,Pass", "b*,24.34,23.55,-0.80,--,Pass"), csv.subList(5, 10))
        assertTrue(csv.last().startsWith("Sample1,22.0,24.0,"))
    }
}
