/*
 * Drives the colour-card input screen opened from the Mine tab. inputInto signs in, optionally
 * sets a name prefix in the test settings, creates a folder and picks it. measure points the
 * instrument at a curve and waits until the folder's cards change. The first test covers naming,
 * with typed names, prefix plus number and names read from a text file, along with replacing the
 * previous card and cancelling a name list. The second covers a photo attached to one card only,
 * deleting on the input-record screen, and help. After each step the cards are read back from the
 * DAO in id order.
 */
package com.zenbeza.colorimeter.ui.mine

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.donkingliang.imageselector.ImageSelectorActivity
import com.zenbeza.colorimeter.AppHarness
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.data.AppDataBase
import com.zenbeza.colorimeter.data.folder.model.ColorCardModel
import com.zenbeza.colorimeter.data.folder.model.ColorFolderModel
import com.zenbeza.colorimeter.ui.colors.activity.SavePathActivity
import com.zenbeza.colorimeter.ui.colors.dialog
import com.zenbeza.colorimeter.ui.colors.row
import com.zenbeza.colorimeter.ui.mesh.activity.EditMultiInputRecordActivity
import com.zenbeza.colorimeter.ui.mine.activity.ColorCardInputActivity
import com.zenbeza.colorimeter.ui.mine.activity.TestSettingActivity
import com.zenbeza.colorimeter.ui.test.activity.HelpActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CardInputTest {
    /**
     * Sorted by cardId as a number; as strings, ids of different lengths would fall out of order.
     */
    private fun cards(folder: ColorFolderModel): List<ColorCardModel> = AppDataBase.getDBInstace().getColorCardDao().loadList(folder.id).sortedBy { it.cardId.toLong() }

    /**
     * Signed in, connected, [cardPrefix] (if given) set as the colour-card name prefix in the settings,
     * on the colour-card input screen with [folder] chosen through the folder picker.
     */
    private fun AppHarness.inputInto(user: String, folder: String, cardPrefix: String? = null): Pair<ColorCardInputActivity, ColorFolderModel> {
        val main = signIn(user)
        connect()
        // The prefix is typed into mEtCardStart on settings tab 3 before the input screen is
        // opened.
        cardPrefix?.let {
            click(main.findViewById(R.id.mMiTestSetting))
            val settings = follow() as TestSettingActivity
            tab(settings, 3)
            type(settings.findViewById(R.id.mEtCardStart), it)
            back()
        }
        val f = newFolder(folder)
        click(main.findViewById(R.id.mMiColorCard))
        val input = follow() as ColorCardInputActivity
        // measuring needs a folder first
        click(input.findViewById(R.id.mTvTestAndSave))
        assertEquals("请选择要保存的文件夹", lastToast())
        click(input.findViewById(R.id.mTvSaveFolder))
        val path = follow() as SavePathActivity
        // The folder row is chosen on the save-path screen; back returns to the input screen,
        // whose label then shows the folder name.
        click(row(path.findViewById(R.id.mRvList), folder))
        back()
        assertEquals(folder, input.findViewById<TextView>(R.id.mTvSaveFolder).text.toString())
        return input to f
    }

    private fun AppHarness.measure(input: ColorCardInputActivity, folder: ColorFolderModel, r: Double) {
        instrument.pointAt(curve(r))
        // Counts the commands with code 0xC7 sent so far, as a baseline for the wait.
        val sent = sent(0xC7).size
        val before = cards(folder).map { it.data }
        click(input.findViewById(R.id.mTvTestAndSave))
        // Waits for one more such command and for a change in the folder's data list; comparing
        // data rather than size also catches a reading that replaces an existing card.
        waitUntil("the reading") { sent(0xC7).size > sent && cards(folder).map { it.data } != before }
    }

    /**
     * Unlike the nullable text helpers of the Mesh tests, this one throws when the view is
     * missing.
     */
    private fun ColorCardInputActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun measuresASeriesOfNamedCardsIntoTheChosenFolder() = AppHarness().use { app ->
        val (input, folder) = app.inputInto("minetab-cards", "IN-Series", "Tile")

        app.type(input.findViewById(R.id.mEtName), "Brick")
        app.measure(input, folder, 0.5)
        assertEquals("Brick", input.text(R.id.mTvColorName))
        // a flat 50 % reflectance: L* = 116·0.5^(1/3) − 16
        assertTrue(input.text(R.id.mTvColorLabDes), input.text(R.id.mTvColorLabDes).startsWith("L*:76.07 a*:0.0 b*:0.0"))
        // With the name cleared, the card takes the prefix with a number; Tile2 is expected for
        // the second card.
        app.type(input.findViewById(R.id.mEtName), "")
        app.measure(input, folder, 0.4)
        assertEquals(listOf("Brick", "Tile2"), cards(folder).map { it.colorName })

        // modify the previous one: the next reading replaces Tile2
        val old = cards(folder)
        app.click(input.findViewById(R.id.mTvModifyPrevious))
        assertEquals("Tile2", input.text(R.id.mEtName))
        // Modify-previous loads the last card, Tile2, with its L* of 116·0.4^(1/3) − 16 = 85.47 −
        // 16 = 69.47.
        assertTrue(input.text(R.id.mTvColorLabDes).startsWith("L*:69.47"))
        app.measure(input, folder, 0.6)
        val now = cards(folder)
        // Ids and names stay the same; only the second card's data changes, and the first card's
        // data is untouched.
        assertEquals(old.map { it.cardId to it.colorName }, now.map { it.cardId to it.colorName })
        assertTrue(old[1].data != now[1].data && old[0].data == now[0].data)

        // names one a line from a .txt file, until they are used up
        val names = File(app.app.cacheDir, "names.txt").apply { writeText("Red\nGreen") }
        app.click(input.findViewById(R.id.mTvBatchInput))
        app.follow()
        // receiveResult delivers the file's URI as the result of the last intent recorded in
        // app.outside.
        shadowOf(input).receiveResult(app.outside.last(), Activity.RESULT_OK, Intent().setData(Uri.fromFile(names)))
        assertEquals("Red", input.text(R.id.mEtName))
        assertTrue(input.findViewById<View>(R.id.mTvCancelMultiTest).isEnabled)
        // Red and Green go to these two readings; the third tap then only shows the toast that
        // this measurement is complete, and adds no card.
        app.measure(input, folder, 0.3)
        app.measure(input, folder, 0.5)
        app.click(input.findViewById(R.id.mTvTestAndSave))
        assertEquals("本次测量已完成", app.lastToast())
        assertEquals(listOf("Brick", "Tile2", "Red", "Green"), cards(folder).map { it.colorName })

        // a second list, cancelled: back to numbered names
        names.writeText("Blue\nWhite")
        app.click(input.findViewById(R.id.mTvBatchInput))
        app.follow()
        shadowOf(input).receiveResult(app.outside.last(), Activity.RESULT_OK, Intent().setData(Uri.fromFile(names)))
        // Cancelling the name list goes through a confirm dialog, after which the cancel control
        // is disabled.
        app.click(input.findViewById(R.id.mTvCancelMultiTest))
        app.click(dialog().findViewById(R.id.mBtnConfirm))
        assertFalse(input.findViewById<View>(R.id.mTvCancelMultiTest).isEnabled)
        app.measure(input, folder, 0.7)
        // Naming falls back to the prefix and continues at Tile3.
        assertEquals("Tile3", cards(folder).last().colorName)
    }

    @Test
    fun attachesAPhotoShowsAndDeletesInputRecordsAndOpensHelp() = AppHarness().use { app ->
        val (input, folder) = app.inputInto("minetab-records", "IN-Records")

        // a photo from the album goes with the next card
        app.click(input.findViewById(R.id.mLlAddPic))
        val selector = app.follow() as ImageSelectorActivity
        val buttons = selector.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        // The selector's option buttons sit in the first child of the content view, and exactly
        // one of them must read "Choose from album".
        app.click((0 until buttons.childCount).map { buttons.getChildAt(it) as Button }.single { it.text == "Choose from album" })
        app.follow()
        val photo = File(app.app.cacheDir, "card.jpg")
        // A 32×32 blue JPEG is written to the cache directory and returned to the selector as the
        // album pick.
        Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
            .compress(Bitmap.CompressFormat.JPEG, 90, photo.outputStream())
        shadowOf(selector).receiveResult(app.outside.last(), Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        app.back()
        // The next card is measured only once the upload indicator is visible.
        app.waitUntil("the upload") { input.findViewById<View>(R.id.mIvUploaded).visibility == View.VISIBLE }
        app.type(input.findViewById(R.id.mEtName), "Pic")
        app.measure(input, folder, 0.2)
        app.type(input.findViewById(R.id.mEtName), "Plain")
        app.measure(input, folder, 0.8)
        // Only the first card measured after the upload carries the photo URL.
        assertTrue(cards(folder)[0].imgUrl!!.startsWith("http"))
        assertTrue(cards(folder)[1].imgUrl.isNullOrEmpty())
        // two back and measured: on to Plain, whose next reading gets no photo of Pic
        app.click(input.findViewById(R.id.mTvModifyPrevious))
        app.click(input.findViewById(R.id.mTvModifyPrevious))
        app.measure(input, folder, 0.3)
        // The upload indicator is hidden again after the reading.
        assertEquals(View.GONE, input.findViewById<View>(R.id.mIvUploaded).visibility)
        app.measure(input, folder, 0.7)
        assertTrue(cards(folder)[1].imgUrl.isNullOrEmpty())

        // the input records: delete Pic
        app.click(input.findViewById(R.id.mTvInputRecord))
        val records = app.follow() as EditMultiInputRecordActivity
        // Selecting the Pic row, deleting and confirming removes that card from the folder.
        app.click(app.row(records.findViewById(R.id.mRvList), "Pic"))
        app.click(records.findViewById(R.id.mTvMeshDelete))
        app.click(dialog().findViewById(R.id.mBtnConfirm))
        app.back()
        assertEquals(listOf("Plain"), cards(folder).map { it.colorName })
        app.click(input.findViewById(R.id.mTvInputRecord))
        val after = app.follow() as EditMultiInputRecordActivity
        // The records screen receives the folder's remaining cards in its modelList extra.
        assertEquals(listOf("Plain"), (after.intent.getParcelableArrayListExtra<ColorCardModel>("modelList")!!).map { it.colorName })
        app.back()
        // After the deletion a reading adds a card instead of replacing one, so the folder holds
        // two cards.
        app.measure(input, folder, 0.4) // after the deletion, a new card
        assertEquals(2, cards(folder).size)
        // opened through its start() helper, which passes no list: an empty list
        EditMultiInputRecordActivity.start(input)
        assertEquals(0, (app.follow() as EditMultiInputRecordActivity).adapter.itemCount)
        app.back()

        app.click(input.findViewById(R.id.mIvHelp))
        // The help icon opens HelpActivity.
        assertTrue(app.follow() is HelpActivity)
    }
}
