/*
 * Tests the colour folders from the Test tab. A measured standard is renamed and saved as a card
 * into a favourite folder, then picked back from that folder as the standard. The folder is
 * inserted straight into the database first, and each list screen gets later(10) to fill before a
 * row is tapped.
 */
package com.zenbeza.colorimeter.ui.test

import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.zenbeza.colorimeter.AppHarness
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.data.AppDataBase
import com.zenbeza.colorimeter.data.folder.model.ColorFolderModel
import com.zenbeza.colorimeter.ui.colors.activity.ColorCardListActivity
import com.zenbeza.colorimeter.ui.colors.activity.SelectTypeActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Test tab and the colour folders: saving the standard into a favourite folder, taking a card as the standard. */
@RunWith(RobolectricTestRunner::class)
class FolderTest {
    /**
     * The screen keeps one fragment per tab. single() fails unless exactly one fragment is
     * visible, and that fragment's list is returned.
     */
    private fun SelectTypeActivity.shownList() =
        mFragments.single { !it.isHidden }.requireView().findViewById<RecyclerView>(R.id.mRvList)

    @Test
    fun standardIntoFavouriteFolderThenCardAsStandard() = AppHarness().use { app ->
        val tab = app.testTab("tt_folder")
        val db = AppDataBase.getDBInstace()
        // The folder must be listed under the Favourites tab opened below.
        db.getColorFolderDao().insert(ColorFolderModel(id = "tt-fav", name = "Fav blues", instrument = "1", favorites = true, isLocalFavorites = true))
        app.measure(tab, R.id.mRbType, ramp(0.2))
        // rename and save, into a folder of the Favourites tab
        app.click(tab.requireView().findViewById(R.id.mTvType))
        dialog().typeInto(R.id.mEtName, "Ochre")
        app.click(dialog().findViewById(R.id.mTvRenameAndSave))
        val select = app.follow() as SelectTypeActivity
        // Tab 1 is the second tab, where the folder is expected.
        app.click(select.findViewById<TabLayout>(R.id.mTab).getTabAt(1)!!.view)
        app.later(10)
        app.tapRow(select.shownList(), "Fav blues")
        app.back()
        // The card keeps the new name and the colour hex of the ramp 0.2 reading.
        assertEquals(listOf("Ochre d7b78f"), db.getColorCardDao().loadList("tt-fav").map { "${it.colorName} ${it.colorHex}" })
        // another standard, then the menu's "standard from library": folder, card
        app.measure(tab, R.id.mRbType, flat(0.5))
        // The tab now holds a different standard at 76.07, so the later 76.20 can only come from
        // the card.
        assertEquals("76.07", tab.text(R.id.mTvTypeParam1))
        app.menu(tab, R.id.mTvSelectType)
        val pick = app.follow() as SelectTypeActivity
        app.later(10)
        app.tapRow(pick.shownList(), "Fav blues")
        val cards = app.follow() as ColorCardListActivity
        app.later(10)
        app.tapRow(cards.findViewById(R.id.mRvList), "Ochre")
        app.back()
        // The first back closes the card list and the second closes the picker.
        app.back()
        assertEquals(listOf("Ochre", "76.20", "#d7b78f"), listOf(R.id.mTvType, R.id.mTvTypeParam1, R.id.mTvTypeColor).map { tab.text(it) })
    }
}
