/*
 * Tests the project history reached from the Test tab's menu. Three projects are created, and the
 * history list is read newest first and filtered by a typed search. A second screen then selects
 * and deletes one project, and tapping a row makes that project the tab's current one. Assertions
 * compare the list rows, the database and the tab's texts.
 */
package com.zenbeza.colorimeter.ui.test

import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenbeza.colorimeter.AppHarness
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.data.AppDataBase
import com.zenbeza.colorimeter.ui.test.activity.EditHistoryActivity
import com.zenbeza.colorimeter.ui.test.activity.HistoryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The project history of the Test tab's menu. */
@RunWith(RobolectricTestRunner::class)
class HistoryTest {
    @Test
    fun historyListsSearchesDeletesAndOpensProjects() = AppHarness().use { app ->
        val tab = app.testTab("tt_history")
        for (name in listOf("Alpha batch", "Beta batch", "Gamma lot")) {
            app.menu(tab, R.id.mTvNew)
            dialog().typeInto(R.id.mEtName, name)
            app.click(dialog().findViewById(R.id.mBtnConfirm))
        }
        // The standard goes into the last created project, which is the current one.
        app.measure(tab, R.id.mRbType, flat(0.3))
        app.menu(tab, R.id.mTvHistory)
        val history = app.follow() as HistoryActivity
        val list = history.findViewById<RecyclerView>(R.id.mRvList)
        // The list is newest first; take(3) lets older projects follow without failing the check.
        assertEquals(listOf("Gamma lot", "Beta batch", "Alpha batch"), rows(list).take(3))
        // live search, as the user types
        app.click(history.findViewById(R.id.mImgRight))
        // The filter runs as text is typed; later(10) gives the list time to update.
        app.type(history.findViewById<EditText>(R.id.mEtSearch), "batch")
        app.later(10)
        // Only names containing "batch" remain, and they keep their order.
        assertEquals(listOf("Beta batch", "Alpha batch"), rows(list))
        app.click(history.findViewById(R.id.mIvClearSearch))
        app.later(10)
        assertEquals(listOf("Gamma lot", "Beta batch", "Alpha batch"), rows(list).take(3))
        // edit: select one project and delete it
        app.click(history.findViewById(R.id.mTvEdit))
        val edit = app.follow() as EditHistoryActivity
        val editList = edit.findViewById<RecyclerView>(R.id.mRvList)
        // Tapping a row in the edit screen selects it, as the count in the title shows.
        app.tapRow(editList, "Beta batch")
        assertEquals("1 selected", edit.findViewById<TextView>(R.id.mTxtTitle).text)
        app.click(edit.findViewById(R.id.mTvDelete))
        app.click(dialog().findViewById(R.id.mBtnConfirm))
        app.later(10)
        assertEquals(listOf("Gamma lot", "Alpha batch"), rows(editList).take(2))
        // The deleted project must be gone from both the edit list and the history list underneath
        // it.
        assertEquals(listOf("Gamma lot", "Alpha batch"), rows(list).take(2))
        // The database is checked as well, not only the lists.
        assertFalse(AppDataBase.getDBInstace().getProjectTestDao().loadList("").any { it.name == "Beta batch" })
        // open another project: the tab shows it
        app.back()
        app.tapRow(list, "Alpha batch")
        app.back()
        // Alpha batch has no standard yet, so the tab shows the Standard label and "--".
        assertEquals(listOf("Alpha batch", "Standard", "--"), listOf(R.id.mTvName, R.id.mTvType, R.id.mTvTypeColor).map { tab.text(it) })
    }
}
