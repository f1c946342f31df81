/*
 * Tests project handling on the Test tab. It creates a project with its four text fields and edits
 * them from the records screen with the instrument disconnected. It also renames the current
 * standard and sample, saves the sample into a folder, and opens the manual. Checks read both the
 * tab's texts and the rows the DAOs load.
 */
package com.zenbeza.colorimeter.ui.test

import android.widget.TextView
import com.zenbeza.colorimeter.AppHarness
import com.zenbeza.colorimeter.MyApplication
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.data.AppDataBase
import com.zenbeza.colorimeter.data.folder.model.ColorFolderModel
import com.zenbeza.colorimeter.ui.colors.activity.SelectTypeActivity
import com.zenbeza.colorimeter.ui.test.activity.HelpActivity
import com.zenbeza.colorimeter.ui.test.activity.TestRecordActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The project and the names on the Test tab: new project, its info, renaming the standard and the sample; help. */
@RunWith(RobolectricTestRunner::class)
class ProjectTest {
    @Test
    fun newProjectAndItsInfo() = AppHarness().use { app ->
        val tab = app.testTab("tt_project")
        val db = AppDataBase.getDBInstace()
        // A first standard means a project already exists before the new one is created.
        app.measure(tab, R.id.mRbType, flat(0.5))
        app.menu(tab, R.id.mTvNew)
        val new = dialog()
        new.typeInto(R.id.mEtName, "Spring cotton")
        new.typeInto(R.id.mEtRemarks, "lot 7")
        new.typeInto(R.id.mEtCompany, "Zenbeza Dyes")
        new.typeInto(R.id.mEtOperaTer, "Lin")
        app.click(new.findViewById(R.id.mBtnConfirm))
        // The new project has no standard yet, shown by the Standard label and "--".
        assertEquals(listOf("Spring cotton", "Standard", "", "--"),
            listOf(R.id.mTvName, R.id.mTvType, R.id.mTvTypeParam1, R.id.mTvTypeColor).map { tab.text(it) })
        // loadOne("") returns the project just created here.
        val project = db.getProjectTestDao().loadOne("")!!
        assertEquals("Spring cotton lot 7 Zenbeza Dyes Lin", "${project.name} ${project.remarks} ${project.company} ${project.operater}")
        // the new project's first standard is its Standard1
        app.measure(tab, R.id.mRbType, flat(0.3))
        // Numbering restarts in each project, so its first standard is Standard1 again.
        assertEquals("Standard1", tab.text(R.id.mTvType))
        assertEquals(listOf("Standard1"), db.getTestTypeDao().loadList(project.id!!).map { it.name })
        // the project's info, from its records
        app.click(tab.requireView().findViewById(R.id.mTvRecord))
        val records = app.follow() as TestRecordActivity
        app.click(records.findViewById(R.id.mTvInfo))
        val info = dialog()
        // The dialog opens filled with the stored values.
        assertEquals(listOf("Spring cotton", "lot 7", "Zenbeza Dyes", "Lin"),
            listOf(R.id.mEtName, R.id.mEtRemarks, R.id.mEtCompany, R.id.mEtOperaTer).map { info.findViewById<TextView>(it).text.toString() })
        info.typeInto(R.id.mEtName, "Spring cotton B")
        info.typeInto(R.id.mEtOperaTer, "Wu")
        // edited with no instrument connected: the project keeps the instrument it was measured on ("1")
        app.instrument.dropLink()
        // Waits for the app to see that the link is down before saving.
        app.waitUntil("the link down") { !MyApplication.instance.isBleConnected() }
        app.click(info.findViewById(R.id.mBtnConfirm))
        // The records title follows the new name at once.
        assertEquals("Spring cotton B", records.findViewById<TextView>(R.id.mTxtTitle).text)
        val edited = db.getProjectTestDao().loadById(project.id!!)
        // The last field is the instrument, which stays unchanged.
        assertEquals("Spring cotton B lot 7 Zenbeza Dyes Wu 1", "${edited.name} ${edited.remarks} ${edited.company} ${edited.operater} ${edited.instrument}")
    }

    @Test
    fun renameStandardOnlyAndSampleIntoMyFolder() = AppHarness().use { app ->
        val tab = app.testTab("tt_rename")
        val db = AppDataBase.getDBInstace()
        // The folder is inserted without favourite flags; the picker below lists it without
        // switching tabs.
        db.getColorFolderDao().insert(ColorFolderModel(id = "tt-rename-mine", name = "My reds", instrument = "1"))
        app.measure(tab, R.id.mRbType, ramp(0.2))
        app.measure(tab, R.id.mRbSample, ramp(0.22))
        val project = db.getProjectTestDao().loadOne("")!!
        // rename only
        app.click(tab.requireView().findViewById(R.id.mTvType))
        dialog().typeInto(R.id.mEtName, "Brick std")
        app.click(dialog().findViewById(R.id.mTvRenameOnly))
        // Rename only closes the dialog without opening a folder picker.
        assertFalse(dialog().isShowing)
        assertEquals("Brick std", tab.text(R.id.mTvType))
        // last() is the newest standard, the one the tab shows.
        assertEquals("Brick std", db.getTestTypeDao().loadList(project.id!!).last().name)
        // rename and save: the sample goes into a folder picked from My folders
        app.click(tab.requireView().findViewById(R.id.mTvSample))
        dialog().typeInto(R.id.mEtName, "Brick s1")
        app.click(dialog().findViewById(R.id.mTvRenameAndSave))
        val select = app.follow() as SelectTypeActivity
        app.later(10)
        // The later(10) above gives the list time to load before the tap.
        app.tapRow(select.findViewById(R.id.mRvList), "My reds")
        app.back()
        assertEquals("Brick s1", tab.text(R.id.mTvSample))
        // The card stores the new name, the sample's colour hex and the folder's name.
        assertEquals(listOf("Brick s1 daba94 My reds"),
            db.getColorCardDao().loadList("tt-rename-mine").map { "${it.colorName} ${it.colorHex} ${it.folderName}" })
    }

    @Test
    fun helpShowsTheTestManual() = AppHarness().use { app ->
        val tab = app.testTab("tt_help")
        app.menu(tab, R.id.mTvHelp)
        val help = app.follow() as HelpActivity
        // getText keeps styling, so toString compares only the characters with the shown content.
        assertEquals(app.app.getString(R.string.manual), help.findViewById<TextView>(R.id.mTxtTitle).text)
        assertEquals(app.app.getText(R.string.help_content).toString(), help.findViewById<TextView>(R.id.mTvContent).text.toString())
    }
}
