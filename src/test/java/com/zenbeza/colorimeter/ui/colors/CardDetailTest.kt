/*
 * These tests cover ColorCardActivity, the screen of a single colour card. spectralCard builds a
 * card by writing a JSON colour package whose colorData is a reading from the harness instrument.
 * It then imports the package into the Colours tab and opens the card through the folder row and
 * then the card row. The tests step through the card's tabs: values and spectral chart, harmonies,
 * ideas, a fourth page and the photo. They also use its right-hand menu to rename, save, upload,
 * delete, or hand the card to the Test and Mesh tabs. Each result is checked in both the views and
 * the folder and card DAOs.
 */
package com.zenbeza.colorimeter.ui.colors

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.github.mikephil.charting.charts.LineChart
import com.google.android.material.tabs.TabLayout
import com.zenbeza.colorimeter.AppHarness
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.data.AppDataBase
import com.zenbeza.colorimeter.hosts.instrument.InstrumentStandIn
import com.zenbeza.colorimeter.ui.activity.MainActivity
import com.zenbeza.colorimeter.ui.colors.activity.ColorCardActivity
import com.zenbeza.colorimeter.ui.colors.activity.SavePathActivity
import com.zenbeza.colorimeter.ui.colors.fragment.CollocationFragment
import com.zenbeza.colorimeter.ui.colors.fragment.MyFolderFragment
import com.zenbeza.colorimeter.ui.widgets.CollocationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CardDetailTest {
    /**
     * Getters rather than stored values, so each use fetches the DAO from the database instance
     * current at that moment.
     */
    private val folders get() = AppDataBase.getDBInstace().getColorFolderDao()
    private val cards get() = AppDataBase.getDBInstace().getColorCardDao()
    /**
     * Reflectance with one value per instrument point, rising from 0.1 by 0.025 per point. For
     * example, point 4 is 0.1 + 0.1 = 0.2.
     */
    private val curve = DoubleArray(InstrumentStandIn.POINTS) { 0.1 + 0.025 * it }

    /** A folder [key] with the instrument's reading "fern" of [curve], imported from a colour package; its card opened. */
    private fun AppHarness.spectralCard(main: MainActivity, key: String): ColorCardActivity {
        // The search by key filters the folder list, so the imported folder can be clicked by its
        // unique name.
        val colors = colorsTab(main)
        forgetInstrument()
        connect()
        grantStorage()
        search(colors, key)
        // Each payload byte becomes two lowercase hex digits followed by a comma, trailing comma
        // kept. For example, bytes 0x0a and 0xff give "0a,ff,".
        val data = instrument.reading("fern", curve).payload.joinToString("") { "%02x,".format(it) }
        val file = File(app.cacheDir, "$key.json").apply {
            writeText("""{"name":"$key","devType":"1","colorModelList":[{"colorName":"fern","colorData":"$data","devType":"ColorCat","devSn":"SN1","spectrumStep":"10","spectrumStart":"400","spectrumEnd":"700"}]}""")
        }
        importFile(main, colors, Uri.fromFile(file))
        // The folder row named key opens the card list, and its fern row opens the card.
        click(row((colors.mFragments[0] as MyFolderFragment).requireView().findViewById(R.id.mRvList), key))
        click(row(follow()!!.findViewById(R.id.mRvList), "fern"))
        return follow() as ColorCardActivity
    }

    private fun AppHarness.pick(item: String) {
        // Picks a list entry of the showing AlertDialog by its adapter text, clicking with a null
        // view. Idling the main looper afterwards lets the choice's handler run before the caller
        // reads any views.
        val list = (dialog() as AlertDialog).listView
        list.performItemClick(null, (0 until list.count).first { list.adapter.getItem(it) == item }, 0)
        ShadowLooper.idleMainLooper()
    }

    private fun AppHarness.tab(card: ColorCardActivity, index: Int): View {
        // Waits 100 ms through later() after the tab click before reading the matching fragment's
        // view.
        click(card.findViewById<TabLayout>(R.id.mTab).getTabAt(index)!!.view)
        later(100)
        return card.mFragments[index].requireView()
    }

    @Test
    fun theCardShowsItsValuesUnderAChosenLightObserverAndSpaceItsCurveHarmoniesAndIdeas() = AppHarness().use { app ->
        val card = app.spectralCard(app.signIn("cdd1"), uniqueKey("cdd"))
        val info = card.mFragments[0].requireView()
        val values = info.findViewById<TextView>(R.id.mTvColorParam)
        val d65 = values.text.toString()
        // The first reading starts with L. Light source A and the 2° observer must each change the
        // text, and XYZ must make it start with X.
        assertTrue(d65, d65.startsWith("L"))
        val line = info.findViewById<LineChart>(R.id.lineChart).data.dataSets[0]
        // The chart holds the curve as percentages. Both sides are rounded to one decimal, so
        // float error cannot fail the match: 0.125 becomes 12.5 on the left, and an entry near
        // 12.5 also gives 12.5.
        assertEquals(curve.map { Math.round(it * 1000) / 10.0 }, (0 until line.entryCount).map { Math.round(line.getEntryForIndex(it).y * 10) / 10.0 })
        app.click(info.findViewById(R.id.mTvLightSource))
        app.pick("A")
        assertEquals("A", info.findViewById<TextView>(R.id.mTvLightSource).text)
        val underA = values.text.toString()
        assertNotEquals(d65, underA)
        app.click(info.findViewById(R.id.mTvObserverAngle))
        app.pick("2°")
        assertNotEquals(underA, values.text.toString())
        app.click(info.findViewById(R.id.mTvSpaceType))
        app.pick("XYZ")
        assertEquals("XYZ", info.findViewById<TextView>(R.id.mTvSpaceType).text)
        assertTrue(values.text.toString(), values.text.startsWith("X"))

        val harmony = app.tab(card, 1)
        val view = harmony.findViewById<CollocationView>(R.id.mCollocationView)
        val names = listOf(R.string.complementary_color, R.string.split_complementary_color, R.string.trisection, R.string.similar_color, R.string.rectangular_color)
        // Schemes are tried in the order 1, 2, 4, 5, 3. Button mIvN and title names[N-1] are both
        // picked by scheme - 1, and view.index must equal the scheme number.
        for (scheme in listOf(1, 2, 4, 5, 3)) {
            app.click(harmony.findViewById(listOf(R.id.mIv1, R.id.mIv2, R.id.mIv3, R.id.mIv4, R.id.mIv5)[scheme - 1]))
            assertEquals(app.app.getString(names[scheme - 1]), harmony.findViewById<TextView>(R.id.mTvTrisection).text)
            assertEquals(scheme, view.index)
        }
        app.click(harmony.findViewById(R.id.mIv1))
        // The view is drawn into a bitmap before it is tapped. maxOf keeps the height at least 1,
        // because Bitmap.createBitmap rejects zero.
        view.draw(Canvas(Bitmap.createBitmap(view.width, maxOf(view.height, 1), Bitmap.Config.ARGB_8888)))
        // Sends a down event at the view's horizontal centre and height y, then returns the hex
        // text shown in mTvColor.
        fun tap(y: Float): String {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, view.width / 2f, y, 0))
            return harmony.findViewById<TextView>(R.id.mTvColor).text.toString()
        }
        // The card's own colour comes from the database. Its folder is found by the name shown on
        // the card, and that folder's single card gives colorHex with a leading #.
        val own = "#" + cards.loadList(folders.loadSearchList(1, card.findViewById<TextView>(R.id.mTvFolderName).text.toString()).single().id).single().colorHex
        // Under scheme 1, a tap at y 52 shows the card's own colour. A tap at y equal to width
        // minus 52 shows a different six-digit hex colour.
        assertEquals(own, tap(52f))
        val complement = tap(view.width - 52f)
        assertTrue(complement, complement.matches(Regex("#[0-9a-fA-F]{6}")) && complement != own)

        val idea = app.tab(card, 2)
        app.later(100)
        // Collects the ideas tab's whole view tree depth first, because ivPost may sit in nested
        // children. It keeps the first ImageView with that id.
        val page = mutableListOf<View>().also { fun all(v: View) { it += v; (v as? ViewGroup)?.let { g -> (0 until g.childCount).forEach { i -> all(g.getChildAt(i)) } } }; all(idea) }
            .filterIsInstance<ImageView>().first { it.id == R.id.ivPost }
        // The idea page's background is a plain ColorDrawable in the card's own colour.
        assertEquals(Color.parseColor(own), (page.background as ColorDrawable).color)
        assertTrue(app.tab(card, 3).isShown)
    }

    @Test
    fun thePhotoOfACardIsPickedUploadedAndDeleted() = AppHarness().use { app ->
        val card = app.spectralCard(app.signIn("cdd2"), uniqueKey("cdd"))
        // Tab index 4 holds the photo controls.
        val photo = app.tab(card, 4)
        app.click(photo.findViewById(R.id.mLlAddPic))
        val selector = app.follow()!!
        fun buttons(v: View): List<Button> = if (v is Button) listOf(v) else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { buttons(g.getChildAt(it)) } } ?: emptyList()
        // The selector's buttons are found by walking its decor view and matched by text.
        app.click(buttons(selector.window.decorView).first { it.text == "Choose from album" })
        app.follow()
        // A 64 by 48 green JPEG in the cache serves as the picked album image.
        val image = File(app.app.cacheDir, "swatch.jpg").apply {
            outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        // The album request went outside the app, so its result is delivered back to the selector
        // with the file's URI.
        shadowOf(selector).receiveResult(app.outside.last(), Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        app.back()
        val id = cards.loadList(folders.loadSearchList(1, card.findViewById<TextView>(R.id.mTvFolderName).text.toString()).single().id).single().cardId
        // The upload finishes later. It ends with imgUrl set to a URL under the harness server's
        // files/ path.
        app.waitUntil("the photo uploaded") { !cards.loadById(id).imgUrl.isNullOrEmpty() }
        assertTrue(cards.loadById(id).imgUrl!!.startsWith(app.server.baseUrl + "files/"))
        assertEquals(View.VISIBLE, photo.findViewById<View>(R.id.mIvUploaded).visibility)
        app.click(photo.findViewById(R.id.mLlDeletePic))
        // Deleting the photo sets imgUrl to an empty string rather than null, and shows the add
        // control again.
        assertEquals("", cards.loadById(id).imgUrl)
        assertEquals(View.VISIBLE, photo.findViewById<View>(R.id.mLlAddPic).visibility)
    }

    @Test
    fun theCardIsRenamedSavedIntoANewFolderUploadedToTheInstrumentAndDeleted() = AppHarness().use { app ->
        val key = uniqueKey("cdd")
        val card = app.spectralCard(app.signIn("cdd3"), key)
        // Each action opens the right-hand popup again and taps the item by id.
        fun menu(item: Int) {
            app.click(card.findViewById(R.id.mFLRight))
            app.click(app.popupItem(item))
        }
        menu(R.id.mTvCardRename)
        app.type(dialog().findViewById(R.id.mEtName), "fernx")
        app.click(dialog().findViewById(R.id.mBtnConfirm))
        assertEquals("fernx", card.findViewById<TextView>(R.id.mTvName).text)
        val a = folders.loadSearchList(1, key).single().id
        // The rename changes the stored colorName, not only the title view.
        assertEquals(listOf("fernx"), cards.loadList(a).map { it.colorName })

        menu(R.id.mTvCardSave)
        val path = app.follow() as SavePathActivity
        // A new folder, key plus B, is created from the save screen and then chosen as the target.
        app.click(path.findViewById(R.id.mTvNew))
        app.type(dialog().findViewById(R.id.mEtName), "${key}B")
        app.click(dialog().findViewById(R.id.mBtnConfirm))
        app.click(app.row(path.findViewById(R.id.mRvList), "${key}B"))
        app.back()
        val b = folders.loadSearchList(1, "${key}B").single()
        // The copy lands in B, whose count becomes 1, with data equal to the original's.
        assertEquals(1, b.number)
        assertEquals(cards.loadList(a).single().data, cards.loadList(b.id).single().data)

        menu(R.id.mTvCardUploadToDevice)
        app.waitUntil("the card in the instrument") { app.lastToast() == "Sync success" }
        // The instrument's last stored standard carries the new name.
        assertEquals("fernx", app.instrument.standards.last().record.name)

        menu(R.id.mTvCardDelete)
        app.click(dialog().findViewById(R.id.mBtnConfirm))
        assertTrue(card.isFinishing)
        // Deleting removes the card from A and drops A's count to 0. The copy in B stays.
        assertEquals(0, cards.loadList(a).size)
        assertEquals(0, folders.loadById(a)!!.number)
        assertEquals(1, cards.loadList(b.id).size)
    }

    @Test
    fun theCardBecomesTheStandardOfTheTestTabOrTheSampleOfMesh() = AppHarness().use { app ->
        val main = app.signIn("cdd4")
        val key = uniqueKey("cdd")
        app.newProject(main)
        var card = app.spectralCard(main, key)
        app.click(card.findViewById(R.id.mFLRight))
        app.click(app.popupItem(R.id.mTvCardSetType))
        // Setting the type closes the card and shows the Test tab. The tab's type label then
        // carries the card's name.
        assertTrue(card.isFinishing)
        val shown = main.mFragments.single { !it.isHidden }
        assertTrue(shown is com.zenbeza.colorimeter.ui.test.TestFragment)
        assertEquals("fern", shown.requireView().findViewById<TextView>(R.id.mTvType).text.toString())

        // The first card screen has finished, so the card is opened again the same way for the
        // Mesh case.
        val colors = app.colorsTab(main)
        app.search(colors, key)
        app.click(app.row((colors.mFragments[0] as MyFolderFragment).requireView().findViewById(R.id.mRvList), key))
        app.click(app.row(app.follow()!!.findViewById(R.id.mRvList), "fern"))
        card = app.follow() as ColorCardActivity
        app.click(card.findViewById(R.id.mFLRight))
        app.click(app.popupItem(R.id.mTvCardMesh))
        assertTrue(card.isFinishing)
        val mesh = main.mFragments.single { !it.isHidden }
        assertTrue(mesh is com.zenbeza.colorimeter.ui.mesh.MeshFragment)
        assertEquals("fern", mesh.requireView().findViewById<TextView>(R.id.mTvMeshName).text.toString())
    }
}
