/*
 * Tests colour packages under Robolectric. A folder is exported from its row menu, or a card from
 * its card screen. The file handed to the share chooser is read back through the content resolver
 * and then imported from the Colours tab menu. Storage is granted first, because both export and
 * import need it and FileProvider must resolve this test's folders.
 */
package com.zenbeza.colorimeter.ui.colors

import android.content.Intent
import android.net.Uri
import androidx.recyclerview.widget.RecyclerView
import com.zenbeza.colorimeter.AppHarness
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.data.AppDataBase
import com.zenbeza.colorimeter.ui.colors.activity.ColorCardActivity
import com.zenbeza.colorimeter.ui.colors.fragment.MyFolderFragment
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Colour packages: a folder or a card exported to a file and shared, and a file imported back. */
@RunWith(RobolectricTestRunner::class)
class TransferTest {
    /**
     * Getters, so each use fetches the DAO from the current database instance.
     */
    private val folders get() = AppDataBase.getDBInstace().getColorFolderDao()
    private val cards get() = AppDataBase.getDBInstace().getColorCardDao()

    @Test
    fun aFolderExportedAsAColourPackageComesBackAsANewFolderWithItsCards() = AppHarness().use { app ->
        val main = app.signIn("tr1")
        val colors = app.colorsTab(main)
        val my = colors.mFragments[0] as MyFolderFragment
        app.connect()
        app.grantStorage()
        val key = uniqueKey("tr")
        app.search(colors, key)
        app.folderWithCards(my, key, "red" to "50,60,40", "blue" to "30,10,-50", "grey" to "50,0,0")
        val original = folders.loadSearchList(1, key).single()
        val list = my.requireView().findViewById<RecyclerView>(R.id.mRvList)
        app.click(app.row(list, key).findViewById(R.id.mIvMenu))
        app.click(app.popupItem(R.id.mTvExport))
        // Waits for the share chooser and returns the stream of the ACTION_SEND intent that the
        // chooser wraps.
        val file = app.sharedFile()
        // The uri is resolved through the content resolver as a FileProvider uri.
        val json = JSONObject(app.app.contentResolver.openInputStream(file)!!.reader().readText())
        assertEquals(key, json.getString("name"))
        assertEquals(3, json.getJSONArray("colorModelList").length())

        app.importFile(main, colors, file)
        // The import makes a second folder with the same name rather than merging into the
        // original.
        assertEquals(listOf(key, key), app.names(list))
        // The imported folder is the one whose id differs from the original's.
        val imported = folders.loadSearchList(1, key).single { it.id != original.id }
        // Cards are compared by name and hex, sorted by name, because their order in the two
        // folders may differ.
        assertEquals(cards.loadList(original.id).map { it.colorName to it.colorHex }.sortedBy { it.first },
            cards.loadList(imported.id).map { it.colorName to it.colorHex }.sortedBy { it.first })
        // The imported folder records its card count of 3.
        assertEquals(3, folders.loadById(imported.id)!!.number)
    }

    @Test
    fun aCardIsExportedAndSharedButItsFileIsNoColourPackage() = AppHarness().use { app ->
        val main = app.signIn("tr2")
        val colors = app.colorsTab(main)
        val my = colors.mFragments[0] as MyFolderFragment
        app.connect()
        app.grantStorage()
        val key = uniqueKey("tr")
        app.search(colors, key)
        app.folderWithCards(my, key, "teal" to "60,-30,-10")
        app.click(app.row(my.requireView().findViewById(R.id.mRvList), key))
        // The folder's row opens its card list, and the card's row in that list opens the card
        // screen.
        app.click(app.row(app.follow()!!.findViewById(R.id.mRvList), "teal"))
        val card = app.follow() as ColorCardActivity
        // The right-hand button of the card screen opens the menu that holds export.
        app.click(card.findViewById(R.id.mFLRight))
        app.click(app.popupItem(R.id.mTvCardExport))
        val file = app.sharedFile()
        val json = JSONObject(app.app.contentResolver.openInputStream(file)!!.reader().readText())
        assertEquals("teal", json.getString("colorName"))
        val data = cards.loadList(folders.loadSearchList(1, key).single().id).single().data
        // The file's colorData is the card's stored data with a comma after every two characters,
        // for example 0a1b becomes 0a,1b,.
        assertEquals(data.chunked(2).joinToString("") { "$it," }, json.getString("colorData"))
        app.back()
        app.back()

        // The import is refused with a toast, and the number of folders stays the same.
        val before = folders.loadList(1).size
        app.importFile(main, colors, file)
        assertEquals("这不是一个色彩包文件", app.lastToast())
        assertEquals(before, folders.loadList(1).size)
    }
}
