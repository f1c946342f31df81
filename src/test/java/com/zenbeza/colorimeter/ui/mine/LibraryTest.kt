package com.zenbeza.colorimeter.ui.mine

import androidx.recyclerview.widget.RecyclerView
import com.zenbeza.colorimeter.AppHarness
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.ui.colors.activity.ColorCardListActivity
import com.zenbeza.colorimeter.ui.colors.activity.SelectTypeActivity
import com.zenbeza.colorimeter.ui.colors.names
import com.zenbeza.colorimeter.ui.colors.row
import com.zenbeza.colorimeter.ui.mine.activity.LibraryActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LibraryTest {
    @Test
    fun libraryReadsTheSlotsAndWritesACardIntoOne() = AppHarness().use { app ->
        val main = app.signIn("minetab-library")
        app.connect()
        app.folderWithCard("LIB-Folder", "LIB-Card", 0.3)

        app.click(main.findViewById(R.id.mMiInstrument))
        val library = app.follow() as LibraryActivity
        val slots = library.findViewById<RecyclerView>(R.id.mRvList)
        // The slots are read from the instrument after the screen opens, so the test waits for the
        // three names rather than checking at once.
        app.waitUntil("the three slots") { app.names(slots) == listOf("White", "Grey", "Black") }

        // slot 2: pick a card of My colours and write it there
        app.click(app.row(slots, "Grey"))
        val select = app.follow() as SelectTypeActivity
        app.click(app.row(select.findViewById(R.id.mRvList), "LIB-Folder"))
        val cards = app.follow() as ColorCardListActivity
        app.click(app.row(cards.findViewById(R.id.mRvList), "LIB-Card"))
        // Two backs close the card list and the type picker, which brings the library screen back
        // on top.
        app.back()
        app.back()
        // The write is sent as command 0xC9 and lands in the second slot, index 1, which is the
        // Grey row.
        app.waitUntil("the slot written") { app.sent(0xC9).isNotEmpty() && app.instrument.library[1].name == "LIB-Card" }
        assertEquals(listOf("White", "LIB-Card", "Black"), app.instrument.library.map { it.name })
        assertEquals(listOf("White", "LIB-Card", "Black"), app.names(slots))

        // read again, the instrument gives the card back from its slot
        app.back()
        app.click(main.findViewById(R.id.mMiInstrument))
        val again = app.follow() as LibraryActivity
        val reread = again.findViewById<RecyclerView>(R.id.mRvList)
        app.waitUntil("the slots read again") { app.names(reread) == listOf("White", "LIB-Card", "Black") }
    }
}
