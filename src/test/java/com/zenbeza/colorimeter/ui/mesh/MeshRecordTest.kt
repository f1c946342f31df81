/*
 * Drives the Mesh tab's record screens through AppHarness. Two flat-grey readings are taken first.
 * The record list and its preview are checked, and "Use for matching" is shown to send a record
 * back to the tab. The edit screen then selects, renames, deletes and saves records into a colour
 * folder, and the help screen is opened last. Each step is checked both in the mesh DAO and on
 * screen. The later steps depend on the two records made at the start.
 */
package com.zenbeza.colorimeter.ui.mesh

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.zenbeza.colorimeter.AppHarness
import com.zenbeza.colorimeter.Helper.DeviceHelper
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.data.AppDataBase
import com.zenbeza.colorimeter.data.folder.model.ColorFolderModel
import com.zenbeza.colorimeter.ui.mesh.activity.EditMeshRecordActivity
import com.zenbeza.colorimeter.ui.mesh.activity.MeshHelpActivity
import com.zenbeza.colorimeter.ui.mesh.activity.MeshRecordActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The Mesh tab's records: list and preview, one back into the tab, the edit screen, the help. */
@RunWith(RobolectricTestRunner::class)
class MeshRecordTest {
    /**
     * A getter, so each use asks AppDataBase.getDBInstace() again instead of keeping a DAO from
     * construction time.
     */
    private val meshDao get() = AppDataBase.getDBInstace().getMeshDao()

    @Test
    fun recordsArePreviewedPickedBackRenamedDeletedAndSavedIntoAFolder() = AppHarness().use { app ->
        meshDao.deleteCardsByIds(meshDao.loadList().map { it.cardId })
        val main = app.signIn("mesh-records")
        app.connect()
        val saved = ColorFolderModel(name = "Saved matches", instrument = DeviceHelper.getInstrument())
        AppDataBase.getDBInstace().getColorFolderDao().insert(saved)
        // The tab bar is the only TabLayout among the siblings of the fragment container; single()
        // fails the test if there is none or more than one.
        val bar = main.findViewById<View>(R.id.mFrameLayout).parent as ViewGroup
        app.click((0 until bar.childCount).map { bar.getChildAt(it) }.filterIsInstance<TabLayout>().single().getTabAt(1)!!.view)
        val mesh = main.mFragments[1].requireView()
        // Each pass points the simulated instrument at a flat 31-value curve and waits until the
        // DAO holds n records, so the second reading never starts before the first is stored.
        for ((n, reflectance) in listOf(1 to 0.5, 2 to 0.2)) {
            app.instrument.pointAt(DoubleArray(31) { reflectance })
            app.click(mesh.findViewById(R.id.mTvStartMesh))
            app.waitUntil("sample $n") { meshDao.loadList().size == n }
        }

        // newest first, previewed on top; a tap previews another; "Use for matching" takes it back
        app.click(mesh.findViewById(R.id.mTvRecord))
        val records = app.follow() as MeshRecordActivity
        val list = records.findViewById<RecyclerView>(R.id.mRvList)
        assertEquals(listOf("Match2", "Match1"), rows(app, list) { it.text(R.id.mTvMeshItemName) })
        // The preview shows the newest record, the 0.2 reading: L* = 116·0.2^(1/3) − 16 =
        // 116·0.585 − 16 = 51.84, with a* and b* zero for a flat curve.
        assertEquals("Match2 L*:51.84 a*:0.0 b*:0.0", records.window.decorView.run { "${text(R.id.mTvMeshRecordName)} ${text(R.id.mTvMeshRecordLabDes)}" })
        // rows scrolls to each row before reading it, so the click lands on Match1 wherever that
        // row sits.
        rows(app, list) { if (it.text(R.id.mTvMeshItemName) == "Match1") app.click(it) }
        assertEquals("Match1 L*:76.07 a*:0.0 b*:0.0", records.window.decorView.run { "${text(R.id.mTvMeshRecordName)} ${text(R.id.mTvMeshRecordLabDes)}" })
        app.click(records.findViewById(R.id.mTvMeshRecordMore))
        app.back()
        // The expected label has two spaces between b* and the hex value.
        assertEquals("Match1 L*:76.07 a*:0.0 b*:0.0  #bcbcbc", "${mesh.text(R.id.mTvMeshName)} ${mesh.text(R.id.mTvMeshLabDes)}")

        app.click(mesh.findViewById(R.id.mTvRecord))
        val again = app.follow() as MeshRecordActivity
        // The edit screen is opened over a second record list, which stays underneath and is
        // checked again after each edit.
        app.click(again.findViewById(R.id.mTvEdit))
        val edit = app.follow() as EditMeshRecordActivity
        val editList = edit.findViewById<RecyclerView>(R.id.mRvList)
        // Select-all toggles: the first tap checks both rows and shows the count, and the second
        // tap clears every box.
        app.click(edit.findViewById(R.id.mTvMeshAll))
        assertEquals("2 selected" to listOf(true, true), edit.text(R.id.mTvName) to rows(app, editList) { it.findViewById<CheckBox>(R.id.mCb).isChecked })
        app.click(edit.findViewById(R.id.mTvMeshAll))
        assertEquals("0 selected", edit.text(R.id.mTvName))

        // rename Match2: an empty name is refused, "Dark grey" is stored and listed
        rows(app, editList) { if (it.text(R.id.mTvName) == "Match2") app.click(it) }
        app.click(edit.findViewById(R.id.mTvMeshRename))
        val rename = ShadowDialog.getLatestDialog()
        assertEquals("Match2", rename.findViewById<TextView>(R.id.mTvDefaultName).text.toString())
        // A name of one space is refused like an empty one: the toast appears and the dialog stays
        // open.
        app.type(rename.findViewById(R.id.mEtName), " ")
        app.click(rename.findViewById(R.id.mBtnConfirm))
        assertEquals(app.app.getString(R.string.please_input_name), app.lastToast())
        assertTrue(rename.isShowing)
        app.type(rename.findViewById(R.id.mEtName), "Dark grey")
        app.click(rename.findViewById(R.id.mBtnConfirm))
        // The renamed record keeps its place, first in DAO order and first in the list behind the
        // edit screen.
        assertEquals(listOf("Dark grey", "Match1"), meshDao.loadList().map { it.colorName })
        assertEquals(listOf("Dark grey", "Match1"), rows(app, again.findViewById(R.id.mRvList)) { it.text(R.id.mTvMeshItemName) })

        // delete Dark grey
        rows(app, editList) { if (it.text(R.id.mTvName) == "Dark grey") app.click(it) }
        app.click(edit.findViewById(R.id.mTvMeshDelete))
        app.click(ShadowDialog.getLatestDialog().findViewById(R.id.mBtnConfirm))
        assertEquals(listOf("Match1"), meshDao.loadList().map { it.colorName })
        assertEquals(listOf("Match1"), rows(app, editList) { it.text(R.id.mTvName) })
        assertEquals(listOf("Match1"), rows(app, again.findViewById(R.id.mRvList)) { it.text(R.id.mTvMeshItemName) })

        // save what is left into a folder: a colour card of the same reading
        app.click(edit.findViewById(R.id.mTvMeshAll))
        app.click(edit.findViewById(R.id.mTvMeshSave))
        // Save opens a folder picker, and tapping a folder row returns to the edit screen, as
        // back() then reports.
        val path = app.follow()!!
        rows(app, path.findViewById(R.id.mRvList)) { if (it.text(R.id.mTvName) == "Saved matches") app.click(it) }
        assertTrue(app.back() is EditMeshRecordActivity)
        // The folder must hold exactly one card, with the same name and reading data as the
        // remaining mesh record.
        val card = AppDataBase.getDBInstace().getColorCardDao().loadList(saved.id).single()
        assertEquals(listOf("Match1", meshDao.loadOne()!!.data), listOf(card.colorName, card.data))
        app.back(); app.back()

        app.click(mesh.findViewById(R.id.mIvHelp))
        val help = app.follow() as MeshHelpActivity
        assertEquals(app.app.getString(R.string.manual), help.text(R.id.mTxtTitle))
        assertEquals(app.app.getString(R.string.mesh_help_content), help.text(R.id.mTvContent))
    }

    /**
     * Both helpers return null when the id is absent, so a missing view fails an assertEquals
     * instead of throwing.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id)?.text?.toString()
    private fun android.app.Activity.text(id: Int) = findViewById<TextView>(id)?.text?.toString()
}
