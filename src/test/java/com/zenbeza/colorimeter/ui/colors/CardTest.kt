/*
 * These tests cover colour folders and cards in the Colours tab. They make cards from typed Lab
 * values and find them by search. From the edit screen they batch-rename, save into another folder
 * and delete. They also take a card as the Test tab's standard and save it into a favourite
 * folder. Each test first searches for a uniqueKey, so only its own folders match. Every step is
 * checked against the folder and card DAOs, where a folder's number field follows how many cards
 * it holds.
 */
package com.zenbeza.colorimeter.ui.colors

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.zenbeza.colorimeter.AppHarness
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.data.AppDataBase
import com.zenbeza.colorimeter.ui.colors.activity.ColorCardActivity
import com.zenbeza.colorimeter.ui.colors.activity.ColorCardListActivity
import com.zenbeza.colorimeter.ui.colors.activity.EditColorCarListActivity
import com.zenbeza.colorimeter.ui.colors.activity.SavePathActivity
import com.zenbeza.colorimeter.ui.colors.activity.SelectTypeActivity
import com.zenbeza.colorimeter.ui.colors.fragment.MyFolderFragment
import com.zenbeza.colorimeter.ui.test.TestFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CardTest {
    /**
     * Getters, so each use reads the DAO of the database instance current at that moment.
     */
    private val folders get() = AppDataBase.getDBInstace().getColorFolderDao()
    private val cards get() = AppDataBase.getDBInstace().getColorCardDao()

    @Test
    fun aCardIsMadeFromTypedLabSearchedAndOpened() = AppHarness().use { app ->
        val colors = app.colorsTab(app.signIn("cd1"))
        val my = colors.mFragments[0] as MyFolderFragment
        app.connect()
        val key = uniqueKey("cd")
        app.search(colors, key)
        app.newFolder(my, key)
        app.click(app.row(my.requireView().findViewById(R.id.mRvList), key))
        val list = app.follow() as ColorCardListActivity
        app.newCard(list, "coral", "60", "-", "30")
        // A lone "-" is refused, so the entry dialog is still open.
        assertTrue(dialog().isShowing)
        app.type(dialog().findViewById(R.id.mEtA), "5-") // passes the sign check, but is no number
        // Confirm with that value also keeps the dialog open. Cancel then closes it before the
        // valid cards are made.
        app.click(dialog().findViewById(R.id.mBtnConfirm))
        assertTrue(dialog().isShowing)
        app.click(dialog().findViewById(R.id.mBtnCancel))
        app.newCard(list, "coral", "60", "50", "30.5")
        app.newCard(list, "slate", "40", "-2", "-10")
        val rows = list.findViewById<RecyclerView>(R.id.mRvList)
        // Sorted, because only which names appear is checked, not their order.
        assertEquals(listOf("coral", "slate"), app.names(rows).sorted())
        val coral = app.row(rows, "coral")
        // The swatch text is # plus the stored colorHex of the coral card in this folder.
        assertEquals("#" + cards.loadList(folders.loadSearchList(1, key).single().id).single { it.colorName == "coral" }.colorHex,
            coral.findViewById<TextView>(R.id.mTvColor).text)
        val shown = coral.findViewById<TextView>(R.id.mTvContent).text.toString()
        assertTrue(shown, shown.contains("60") && shown.contains("50") && shown.contains("30.5"))
        // Two valid cards give a count of 2; the refused attempts add nothing.
        assertEquals(2, folders.loadSearchList(1, key).single().number)

        // After mImgRight, typing into mEtSearch filters rows by name: "sla" keeps slate and drops
        // coral.
        app.click(list.findViewById(R.id.mImgRight))
        app.type(list.findViewById(R.id.mEtSearch), "sla")
        assertEquals(listOf("slate"), app.names(rows))
        app.click(app.row(rows, "slate"))
        val card = app.follow() as ColorCardActivity
        assertEquals("slate", card.findViewById<TextView>(R.id.mTvName).text)
        assertEquals(key, card.findViewById<TextView>(R.id.mTvFolderName).text)
    }

    @Test
    fun cardsAreSelectedRenamedSavedIntoAnotherFolderAndDeleted() = AppHarness().use { app ->
        val colors = app.colorsTab(app.signIn("cd2"))
        val my = colors.mFragments[0] as MyFolderFragment
        app.connect()
        val key = uniqueKey("cd")
        app.search(colors, key)
        app.newFolder(my, "${key}B")
        // B stays empty. A gets three cards, each given as a name paired with its three
        // comma-separated values.
        app.folderWithCards(my, "${key}A", "c1" to "10,0,0", "c2" to "20,0,0", "c3" to "30,0,0")
        val a = folders.loadSearchList(1, "${key}A").single().id
        val b = folders.loadSearchList(1, "${key}B").single().id
        app.click(app.row(my.requireView().findViewById(R.id.mRvList), "${key}A"))
        app.click(app.follow()!!.findViewById(R.id.mTvEdit))
        val edit = app.follow() as EditColorCarListActivity
        val rows = edit.findViewById<RecyclerView>(R.id.mRvList)

        // All rows selected, a rename with base "batch" numbers the cards by an index suffix from
        // 0: batch0, batch1, batch2.
        app.click(edit.findViewById(R.id.mTvColorListAll))
        app.click(edit.findViewById(R.id.mTvColorListRename))
        app.type(dialog().findViewById(R.id.mEtName), "batch")
        app.click(dialog().findViewById(R.id.mBtnConfirm))
        assertEquals(listOf("batch0", "batch1", "batch2"), cards.loadList(a).map { it.colorName }.sorted())

        // Only batch0 changes with the next rename, which takes the text as is, with no suffix.
        app.click(app.row(rows, "batch0"))
        app.click(edit.findViewById(R.id.mTvColorListRename))
        app.type(dialog().findViewById(R.id.mEtName), "solo")
        app.click(dialog().findViewById(R.id.mBtnConfirm))
        assertEquals(listOf("batch1", "batch2", "solo"), app.names(rows).sorted())

        app.click(app.row(rows, "batch1"))
        app.click(app.row(rows, "batch2"))
        // Saving copies rather than moves: A still holds batch1 and batch2 after the delete below.
        app.click(edit.findViewById(R.id.mTvColorListSave))
        val path = app.follow() as SavePathActivity
        app.click(app.row(path.findViewById(R.id.mRvList), "${key}B"))
        app.back()
        // The toast is matched by its exact Chinese text.
        assertEquals("保存成功", app.lastToast())
        assertEquals(listOf("batch1", "batch2"), cards.loadList(b).map { it.colorName }.sorted())
        assertEquals(2, folders.loadById(b)!!.number)

        app.click(app.row(rows, "solo"))
        // Delete goes through a confirmation. The card leaves both the list and A, whose count
        // drops from 3 to 2.
        app.click(edit.findViewById(R.id.mTvColorListDelete))
        app.click(dialog().findViewById(R.id.mBtnConfirm))
        assertEquals(listOf("batch1", "batch2"), app.names(rows).sorted())
        assertEquals(listOf("batch1", "batch2"), cards.loadList(a).map { it.colorName }.sorted())
        assertEquals(2, folders.loadById(a)!!.number)
    }

    @Test
    fun theTestTabTakesACardAsStandardAndSavesItIntoAPickedFavouriteFolder() = AppHarness().use { app ->
        val main = app.signIn("cd3")
        val colors = app.colorsTab(main)
        val my = colors.mFragments[0] as MyFolderFragment
        app.connect()
        val key = uniqueKey("cd")
        app.search(colors, key)
        app.folderWithCards(my, "${key}A", "olive" to "50,-10,40")
        app.newFolder(my, "${key}Fav")
        // The star icon makes the folder a favourite. The favourites list is what the picker's tab
        // 1 shows further on.
        app.click(app.row(my.requireView().findViewById(R.id.mRvList), "${key}Fav").findViewById(R.id.mIvPentagram))

        val test = main.mFragments[0] as TestFragment
        app.newProject(main)
        app.click(test.requireView().findViewById(R.id.mIvMenu))
        app.click(app.popupItem(R.id.mTvSelectType))
        val picker = app.follow() as SelectTypeActivity
        // The picker's first tab lists the user's folders. Choosing the folder and then olive sets
        // the standard, and two back presses return to the main screen.
        app.click(app.row((picker.mFragments[0] as MyFolderFragment).requireView().findViewById(R.id.mRvList), "${key}A"))
        app.click(app.row(app.follow()!!.findViewById(R.id.mRvList), "olive"))
        app.back()
        app.back()
        assertEquals("olive", test.requireView().findViewById<TextView>(R.id.mTvType).text.toString())

        app.click(test.requireView().findViewById(R.id.mTvType))
        // Tapping the standard's label opens a dialog. Its rename-and-save entry opens a folder
        // picker whose tab 1 holds the favourite folder.
        app.click(dialog().findViewById(R.id.mTvRenameAndSave))
        val folderPicker = app.follow() as SelectTypeActivity
        app.click(folderPicker.findViewById<TabLayout>(R.id.mTab).getTabAt(1)!!.view)
        app.click(app.row(folderPicker.mFragments[1].requireView().findViewById(R.id.mRvList), "${key}Fav"))
        app.back()
        // The Fav folder holds exactly one card, olive.
        assertEquals(listOf("olive"), cards.loadList(folders.loadSearchList(1, "${key}Fav").single().id).map { it.colorName })
    }
}
