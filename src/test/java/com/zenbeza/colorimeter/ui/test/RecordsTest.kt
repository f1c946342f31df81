/*
 * Drives a project's records screens end to end under Robolectric. Each test builds the same
 * project through the Test tab, opens its records, and checks what the list, search and edit
 * screens show, then what the tab shows after going back. The helpers here chain onto those in
 * TestTab.kt: project creates and measures, records opens the screen, search submits a query, and
 * shows reads the tab. The expected L* values follow from the flat greys through L* = 116·∛Y − 16:
 * 0.40 gives 69.47, 0.41 gives 70.18, 0.45 gives 72.89 and 0.60 gives 81.84, with a* and b* zero.
 */
package com.zenbeza.colorimeter.ui.test

import android.app.Activity
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenbeza.colorimeter.AppHarness
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.data.AppDataBase
import com.zenbeza.colorimeter.data.folder.model.ColorFolderModel
import com.zenbeza.colorimeter.ui.colors.activity.SavePathActivity
import com.zenbeza.colorimeter.ui.test.activity.EditRecordActivity
import com.zenbeza.colorimeter.ui.test.activity.SearchRecordActivity
import com.zenbeza.colorimeter.ui.test.activity.TestRecordActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The records of a project (the Test tab's "Records"): list, search, edit, and taking one back to the tab. */
@RunWith(RobolectricTestRunner::class)
class RecordsTest {
    /** A new project: 40 % with samples 41 % and 45 %, then 60 % with a sample 62 %. */
    private fun AppHarness.project(tab: TestFragment, name: String): TestRecordActivity {
        menu(tab, R.id.mTvNew)
        dialog().typeInto(R.id.mEtName, name)
        click(dialog().findViewById(R.id.mBtnConfirm))
        // Each sample belongs to the standard measured before it, so Standard1 gets 0.41 and 0.45
        // and Standard2 gets 0.62; flat curves are neutral greys.
        for ((button, r) in listOf(R.id.mRbType to 0.4, R.id.mRbSample to 0.41, R.id.mRbSample to 0.45, R.id.mRbType to 0.6, R.id.mRbSample to 0.62))
            measure(tab, button, flat(r))
        return records(tab)
    }

    private fun AppHarness.records(tab: TestFragment): TestRecordActivity {
        click(tab.requireView().findViewById(R.id.mTvRecord))
        return follow() as TestRecordActivity
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun AppHarness.search(screen: SearchRecordActivity, name: String) {
        type(screen.findViewById<EditText>(R.id.mEtSearch), name)
        // Submits the query as the keyboard's search key would, after the text is set.
        screen.findViewById<EditText>(R.id.mEtSearch).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        later(10)
    }

    /**
     * The order is standard name, sample name, the first parameter of each (L* here), then the
     * formula line.
     */
    private fun TestFragment.shows() = listOf(R.id.mTvType, R.id.mTvSample, R.id.mTvTypeParam1, R.id.mTvSampleParam1, R.id.mTvFormula).map { text(it) }

    @Test
    fun recordsListStandardsWithSamplesAndApplyOne() = AppHarness().use { app ->
        val tab = app.testTab("tt_records")
        val records = app.project(tab, "Records list")
        assertEquals("Records list", records.text(R.id.mTxtTitle))
        assertEquals(listOf("Standard1", "Standard2"), rows(records.findViewById(R.id.mRvType)))
        // mTvNum holds each standard's sample count: two for Standard1 and one for Standard2.
        assertEquals(listOf("2", "1"), rows(records.findViewById(R.id.mRvType), R.id.mTvNum))
        assertEquals(listOf("Sample1", "Sample2"), rows(records.findViewById(R.id.mRvSample)))
        // Before any tap, the records show the first standard, the 0.40 grey.
        assertEquals("D65/SCI/10°/8mm\nL*:69.47 a*:0.0 b*:0.0", records.text(R.id.mTvContent))
        app.tapRow(records.findViewById(R.id.mRvSample), "Sample2")
        // Both greys are neutral, so ΔE*ab is only the L* gap: 72.89 − 69.47 = 3.42.
        assertEquals(listOf("Standard1 Sample2", "ΔE*ab 3.42"), listOf(records.text(R.id.mTvName), records.text(R.id.mTvFormula)))
        // "use standard and sample": the tab shows both
        app.click(records.findViewById(R.id.mTvMore))
        app.back()
        assertEquals(listOf("Standard1", "Sample2", "69.47", "72.89", "ΔE*ab= 3.42  Fail"), tab.shows())
        // "set as standard": only the standard
        val again = app.records(tab)
        app.tapRow(again.findViewById(R.id.mRvType), "Standard2")
        // Sample numbers restart for each standard, so Standard2's only sample is Sample1.
        assertEquals(listOf("Sample1"), rows(again.findViewById(R.id.mRvSample)))
        app.click(again.findViewById(R.id.mTvSetType))
        app.back()
        // With no sample chosen, the tab keeps the Sample placeholder and leaves the sample value
        // and formula empty.
        assertEquals(listOf("Standard2", "Sample", "81.84", "", ""), tab.shows())
    }

    @Test
    fun searchRecordsByStandardAndBySample() = AppHarness().use { app ->
        val tab = app.testTab("tt_search")
        val records = app.project(tab, "Records search")
        // no sample chosen: the search looks for standards
        app.click(records.findViewById(R.id.mFLRight))
        val byStandard = app.follow() as SearchRecordActivity
        // Of the two standard names, only Standard1 contains "1".
        app.search(byStandard, "1")
        assertEquals(listOf("Standard1"), rows(byStandard.findViewById(R.id.mRvType)))
        app.click(byStandard.findViewById(R.id.mTvSetType))
        app.back()
        // The two backs leave the search screen, then the records.
        app.back()
        assertEquals(listOf("Standard1", "Sample", "69.47", "", ""), tab.shows())
        // a sample chosen: the search looks for samples, with their standards
        val again = app.records(tab)
        app.tapRow(again.findViewById(R.id.mRvSample), "Sample1")
        app.click(again.findViewById(R.id.mFLRight))
        val bySample = app.follow() as SearchRecordActivity
        app.search(bySample, "Sample2")
        // Sample2 exists only under Standard1, so the search returns that standard alone.
        assertEquals(listOf("Standard1"), rows(bySample.findViewById(R.id.mRvType)))
        assertEquals(listOf("Sample2"), rows(bySample.findViewById(R.id.mRvSample)))
        app.tapRow(bySample.findViewById(R.id.mRvSample), "Sample2")
        assertEquals("ΔE*ab 3.42", bySample.text(R.id.mTvFormula))
        app.click(bySample.findViewById(R.id.mTvMore))
        app.back()
        app.back()
        assertEquals(listOf("Standard1", "Sample2", "69.47", "72.89", "ΔE*ab= 3.42  Fail"), tab.shows())
    }

    @Test
    fun editRecordsRenameSaveToFolderAndDelete() = AppHarness().use { app ->
        val tab = app.testTab("tt_edit")
        val db = AppDataBase.getDBInstace()
        // The folder goes in first so the save screen has an Edit folder row to tap.
        db.getColorFolderDao().insert(ColorFolderModel(id = "tt-edit-folder", name = "Edit folder", instrument = "1"))
        val records = app.project(tab, "Records edit")
        // This makes Standard2 the standard the records and the tab show, which the delete below
        // then removes.
        app.tapRow(records.findViewById(R.id.mRvType), "Standard2")
        app.click(records.findViewById(R.id.mTvEdit))
        val edit = app.follow() as EditRecordActivity
        val standards = edit.findViewById<RecyclerView>(R.id.mRvType)
        app.tapRow(standards, "Standard1")
        assertEquals("1 selected", edit.text(R.id.mTvName))
        app.click(edit.findViewById(R.id.mTvRename))
        dialog().typeInto(R.id.mEtName, "Sea green")
        app.click(dialog().findViewById(R.id.mBtnConfirm))
        assertEquals(listOf("Sea green", "Standard2"), rows(standards))
        // save the selected standard as a colour card into a folder
        app.tapRow(standards, "Sea green")
        app.click(edit.findViewById(R.id.mTvSave))
        val folders = app.follow() as SavePathActivity
        app.later(10)
        app.tapRow(folders.findViewById(R.id.mRvList), "Edit folder")
        app.back()
        assertEquals("Saved", app.lastToast())
        assertEquals(listOf("Sea green"), db.getColorCardDao().loadList("tt-edit-folder").map { it.colorName })
        // delete the standard the tab shows: the records and the tab move to the one left
        app.tapRow(standards, "Sea green")
        app.tapRow(standards, "Standard2")
        app.click(edit.findViewById(R.id.mTvDelete))
        app.click(dialog().findViewById(R.id.mBtnConfirm))
        app.later(10)
        assertEquals(listOf("Sea green"), rows(standards))
        assertEquals(1, rows(records.findViewById(R.id.mRvType)).size)
        // the records showed Standard2: they move to the standard left, with its samples
        assertEquals(listOf("Sample1", "Sample2"), rows(records.findViewById(R.id.mRvSample)))
        // take(4) leaves the formula out; 70.18 is Sample1's L* from the 0.41 grey.
        assertEquals(listOf("Sea green", "Sample1", "69.47", "70.18"), tab.shows().take(4))
    }
}
