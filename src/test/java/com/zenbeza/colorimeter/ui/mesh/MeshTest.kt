/*
 * Exercises the Mesh tab's matching in three tests. The first takes a reading and checks its
 * stored name, hex, swatch and curve. The second ranks the colour cards of picked folders by the
 * chosen colour-difference formula. The third shows that a card chosen on its own screen replaces
 * the sample. folder() builds cards through the card list's new-card dialog, pick() ticks folders
 * on the reference-folder screen, and measure() points the simulated instrument at a flat curve
 * and waits for a new mesh record. The database and device settings outlive a test in the same
 * JVM, so the @Before hook clears mesh records and each test sets the options it relies on.
 */
package com.zenbeza.colorimeter.ui.mesh

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.LineChart
import com.clj.fastble.BleManager
import com.google.android.material.tabs.TabLayout
import com.zenbeza.colorimeter.AppHarness
import com.zenbeza.colorimeter.Helper.DeviceHelper
import com.zenbeza.colorimeter.Helper.UserHelper
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.data.AppDataBase
import com.zenbeza.colorimeter.data.folder.model.ColorFolderModel
import com.zenbeza.colorimeter.ui.activity.MainActivity
import com.zenbeza.colorimeter.ui.colors.activity.ColorCardActivity
import com.zenbeza.colorimeter.ui.colors.activity.ColorCardListActivity
import com.zenbeza.colorimeter.ui.colors.activity.SelectTypeActivity
import com.zenbeza.colorimeter.ui.mine.activity.BleListActivity
import com.zenbeza.colorimeter.ui.mine.activity.TestSettingActivity
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The Mesh tab: a measured (or chosen) sample and the colour cards of the picked folders closest to it. */
@RunWith(RobolectricTestRunner::class)
class MeshTest {
    /**
     * Read through a getter, so each use fetches the DAO from AppDataBase afresh.
     */
    private val meshDao get() = AppDataBase.getDBInstace().getMeshDao()

    @Before
    fun noEarlierSamples() {
        // the database outlives a test, and the last stored sample brings back its folders
        meshDao.deleteCardsByIds(meshDao.loadList().map { it.cardId })
    }

    @Test
    fun measuredSampleIsStoredUnderThePrefixAndShownWithItsValuesSwatchAndCurve() = AppHarness().use { app ->
        // no instrument: the link and the stored MAC of an earlier test outlive it in this JVM
        BleManager.getInstance().allConnectedDevice.forEach { BleManager.getInstance().disconnect(it) }
        // With every link dropped and the MAC empty, the app has no instrument, so Start shows the
        // hint dialog instead of measuring.
        DeviceHelper.setMac("")
        val mesh = meshTab(app, app.signIn("mesh-measure"))
        app.click(mesh.findViewById(R.id.mTvStartMesh))
        assertEquals(app.app.getString(R.string.test_hint), ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.mTvContent).text)
        // Confirming the hint leads to the Bluetooth device list; back returns to the Mesh tab
        // before the harness connects.
        app.click(ShadowDialog.getLatestDialog().findViewById(R.id.mBtnConfirm))
        assertTrue(app.follow() is BleListActivity)
        app.back()
        app.connect()

        measure(app, mesh, 0.5)
        val stored = meshDao.loadOne()!!
        // The first stored sample is named Match1, and its hex is stored without '#'; only the
        // label adds the '#'.
        assertEquals("Match1", stored.colorName)
        assertEquals("bcbcbc", stored.colorHex)
        // a flat 50 % reflectance: L* = 116·0.5^(1/3) − 16 = 76.07, no hue
        assertEquals("Match1", mesh.text(R.id.mTvMeshName))
        assertEquals("L*:76.07 a*:0.0 b*:0.0  #bcbcbc", mesh.text(R.id.mTvMeshLabDes))
        // The name container's background is a GradientDrawable tinted with the sample colour, and
        // the default colour of its colour list is compared with #bcbcbc.
        assertEquals(Color.parseColor("#bcbcbc"), (mesh.findViewById<View>(R.id.mLlMeshNameContainer).background as GradientDrawable).color!!.defaultColor)
        val curve = mesh.findViewById<LineChart>(R.id.lineChart).data.dataSets.single()
        // The chart holds one data set of 31 points, each showing the reflectance of 0.5 as 50.
        assertEquals(List(31) { 50f }, (0 until curve.entryCount).map { curve.getEntryForIndex(it).y })
        assertEquals("D65/10° d/8 8mm", mesh.text(R.id.mTvDeviceInfo))
    }

    @Test
    fun tenClosestCardsOfThePickedFoldersByTheMeshFormulaAreListedInOrder() = AppHarness().use { app ->
        val main = app.signIn("mesh-folders")
        app.connect()
        // Each card string ends in L*, a*, b*. Greys A and B hold twelve cards between them, but
        // only ten rows are expected below. A and B are picked on page 0, and C later on page 1.
        val a = folder(app, main, "Greys A", true, "a1 76 0 1", "a2 76 2 0", "a3 73 0 0", "a4 76 0 4", "a5 70 0 0", "a6 76 8 0")
        val b = folder(app, main, "Greys B", false, "b1 76 0 -1.5", "b2 78.57 0 0", "b3 76 -5 0", "b4 76 0 7", "b5 85 0 0", "b6 50 0 0")
        folder(app, main, "Greys C", true, "c1 60 10 10", "c2 76 0 0.5")
        // Only b1 gets an uploaded photo, which its match row later shows instead of the
        // placeholder.
        photo(app, b.id, "b1")
        // Mine → Test settings → Matching formula: ΔE*00
        app.click(tab(main, 3).view)
        app.click(main.mFragments[3].requireView().findViewById(R.id.mMiTestSetting))
        app.click((app.follow() as TestSettingActivity).mFragments[0].requireView().findViewById(R.id.mColorMeshFormula))
        // The formula list is read row by row and the ΔE*00 row is tapped; the two backs close
        // that list and the settings screen.
        rows(app, app.follow()!!.findViewById(R.id.mRvList)) { if (it.text(R.id.mTvName) == "ΔE*00") app.click(it) }
        app.back(); app.back()

        val mesh = meshTab(app, main)
        val matches = mesh.findViewById<RecyclerView>(R.id.mRvMeshList)
        measure(app, mesh, 0.5) // L* 76.07, a* 0, b* 0
        // no folder picked: no matches, the hint and the no-data picture
        assertEquals(0, matches.adapter!!.itemCount)
        assertEquals(View.VISIBLE, mesh.findViewById<View>(R.id.mTvPleaseSelectFolder).visibility)
        assertEquals(View.VISIBLE, mesh.findViewById<View>(R.id.mIvMeshNoData).visibility)

        // Worked case for b2, where only L* differs, by about 2.5. The mean L* is 77.32, so S_L =
        // 1 + 0.015·27.32²/√(20 + 27.32²) ≈ 1.40. That gives ΔE*00 ≈ 2.5 / 1.40 = 1.78.
        pick(app, mesh, 0, "Greys A", "Greys B")
        // Twelve cards are picked, and the wait ends once the list holds ten rows.
        app.waitUntil("the matches") { matches.adapter!!.itemCount == 10 }
        assertEquals(listOf("Greys A", "Greys B"), rows(app, mesh.findViewById(R.id.mRvMeshFolder)) { it.text(R.id.mTvMeshFolderName) })
        // CIEDE2000 against (76.07, 0, 0); a6 (9.44) and b6 (22.00) are not among the ten
        assertEquals(listOf("a1 #bcbbb9 ΔE*00= 0.98", "b1 #babbbe ΔE*00= 1.45", "b2 #c2c2c2 ΔE*00= 1.78", "a3 #b3b3b3 ΔE*00= 2.25",
            "a2 #bfbabb ΔE*00= 2.81", "a4 #bfbbb4 ΔE*00= 3.67", "a5 #ababab ΔE*00= 4.53", "b4 #c1bbaf ΔE*00= 6.05",
            "b5 #d4d4d4 ΔE*00= 6.15", "b3 #b1bebb ΔE*00= 6.42"),
            rows(app, matches) { "${it.text(R.id.mTvName)} ${it.text(R.id.mTvColor)} ${it.text(R.id.mTvContent)}" })
        // the card with a photo shows it, the others the placeholder of local cards
        app.waitUntil("b1's photo") { rows(app, matches) { it.findViewById<ImageView>(R.id.mIvIcon).drawable }[1] is BitmapDrawable }
        // Row 1 is b1, as ordered above; every other row must still carry a GradientDrawable
        // placeholder.
        assertTrue(rows(app, matches) { it.findViewById<ImageView>(R.id.mIvIcon).drawable }.filterIndexed { i, _ -> i != 1 }.all { it is GradientDrawable })
        assertEquals(View.GONE, mesh.findViewById<View>(R.id.mTvPleaseSelectFolder).visibility)

        // remove Greys B: its chip, then the confirm of the dialog
        rows(app, mesh.findViewById(R.id.mRvMeshFolder)) { if (it.text(R.id.mTvMeshFolderName) == "Greys B") app.click(it) }
        app.click(ShadowDialog.getLatestDialog().findViewById(R.id.mBtnConfirm))
        app.waitUntil("the matches of Greys A") { matches.adapter!!.itemCount == 6 }
        // With B gone, all six cards of A fit within the ten rows, so a6, left out before, now
        // comes last.
        assertEquals(listOf("a1", "a3", "a2", "a4", "a5", "a6"), rows(app, matches) { it.text(R.id.mTvName) })
        // The stored sample keeps the ids of the picked folders; with one folder left, this equals
        // Greys A's id alone.
        assertEquals(a.id, meshDao.loadOne()!!.folderIds)

        // Picking on the Favourites page leaves only Greys C's two cards listed, so the earlier
        // selection is replaced rather than extended.
        pick(app, mesh, 1, "Greys C", resort = true)
        app.waitUntil("the matches of Greys C") { matches.adapter!!.itemCount == 2 }
        assertEquals(listOf("c2 ΔE*00= 0.50", "c1 ΔE*00= 18.05"), rows(app, matches) { "${it.text(R.id.mTvName)} ${it.text(R.id.mTvContent)}" })
        // Tapping a match row opens that card's screen.
        rows(app, matches) { if (it.text(R.id.mTvName) == "c1") app.click(it) }
        val card = app.follow() as ColorCardActivity
        assertEquals("c1", card.findViewById<TextView>(R.id.mTvName).text.toString())
    }

    @Test
    fun colourCardChosenOnItsScreenBecomesTheSample() = AppHarness().use { app ->
        val main = app.signIn("mesh-card")
        app.connect()
        // Sets ΔE*ab on the device config directly rather than through the settings screen.
        DeviceHelper.getDeviceConfig()!!.colorMeshDifference = 0 // matching by ΔE*ab (the setting outlives a test)
        // The name "blue 2" keeps its space, because folder() takes only the last three words as
        // L*, a*, b*.
        val blues = folder(app, main, "Blues", false, "blue 60 10 -5", "blue 2 62 10 -5", "grey 60 0 0")
        val mesh = meshTab(app, main)
        measure(app, mesh, 0.5)
        pick(app, mesh, 0, "Blues")
        val matches = mesh.findViewById<RecyclerView>(R.id.mRvMeshList)
        app.waitUntil("the matches") { matches.adapter!!.itemCount == 3 }
        // the card screen of "blue 2", its menu, "Match"
        rows(app, matches) { if (it.text(R.id.mTvName) == "blue 2") app.click(it) }
        val card = app.follow() as ColorCardActivity
        // mFLRight opens the card's popup menu; its mTvCardMesh entry makes this card the sample
        // and finishes the card screen.
        app.click(card.findViewById(R.id.mFLRight))
        app.click(shadowOf(app.app).latestPopupWindow.contentView.findViewById(R.id.mTvCardMesh))
        assertTrue(card.isFinishing)
        app.back()
        // Back lands on the main screen with the Mesh fragment visible.
        assertTrue(main.mFragments[1].isVisible)
        val stored = meshDao.loadOne()!!
        val blue2 = AppDataBase.getDBInstace().getColorCardDao().loadList(blues.id).single { it.colorName == "blue 2" }
        // The sample copies the card's name, data and hex without taking a new reading.
        assertEquals(listOf("blue 2", blue2.data, blue2.colorHex), listOf(stored.colorName, stored.data, stored.colorHex))
        assertEquals("blue 2", mesh.text(R.id.mTvMeshName))
        // Values taken from a card are shown with two decimals, unlike the measured sample's
        // "a*:0.0".
        assertEquals("L*:62.00 a*:10.00 b*:-5.00  #${blue2.colorHex}", mesh.text(R.id.mTvMeshLabDes))
        // ΔE*ab from (62, 10, −5): itself 0, blue 2 units lighter, grey √(4+100+25) = 11.36
        app.waitUntil("the matches of blue 2") { rows(app, matches) { it.text(R.id.mTvName) }.first() == "blue 2" }
        // The card's own row shows "0.0", while the other rows show two decimals.
        assertEquals(listOf("blue 2 ΔE*ab= 0.0", "blue ΔE*ab= 2.00", "grey ΔE*ab= 11.36"), rows(app, matches) { "${it.text(R.id.mTvName)} ${it.text(R.id.mTvContent)}" })
    }

    private fun View.text(id: Int) = findViewById<TextView>(id)?.text?.toString()

    /**
     * The tab bar is the only TabLayout among the siblings of the fragment container; single()
     * fails otherwise.
     */
    private fun tab(main: MainActivity, index: Int): TabLayout.Tab {
        val bar = main.findViewById<View>(R.id.mFrameLayout).parent as ViewGroup
        return (0 until bar.childCount).map { bar.getChildAt(it) }.filterIsInstance<TabLayout>().single().getTabAt(index)!!
    }

    private fun meshTab(app: AppHarness, main: MainActivity): View {
        app.click(tab(main, 1).view)
        return main.mFragments[1].requireView()
    }

    private fun measure(app: AppHarness, mesh: View, reflectance: Double) {
        // Waits for the record count to pass its value from before the tap, so the helper works
        // whatever records already exist.
        val before = meshDao.loadList().size
        app.instrument.pointAt(DoubleArray(31) { reflectance })
        app.click(mesh.findViewById(R.id.mTvStartMesh))
        app.waitUntil("the mesh sample") { meshDao.loadList().size > before }
    }

    /** Mesh tab → reference folders → My folders (0) or Favourites (1): ticks [names] (again after a re-sort), confirms. */
    private fun pick(app: AppHarness, mesh: View, page: Int, vararg names: String, resort: Boolean = false) {
        app.click(mesh.findViewById(R.id.mTvSelectFolder))
        val select = app.follow() as SelectTypeActivity
        app.click(select.findViewById<TabLayout>(R.id.mTab).getTabAt(page)!!.view)
        val folders = select.mFragments[page].requireView()
        // Tapping a row toggles it, so each pass of tick() taps every named folder exactly once.
        fun tick() = rows(app, folders.findViewById(R.id.mRvList)) { if (it.text(R.id.mTvName) in names) app.click(it) }
        tick()
        // Tapping the name header re-sorts the list, after which the named folders are ticked
        // again.
        if (resort) app.click(folders.findViewById(R.id.mLlName)).also { tick() }
        // The picks are confirmed, and back then returns to the Mesh tab.
        app.click(folders.findViewById(R.id.mTvConfirm))
        app.back()
    }

    /** A folder (set up through the DAO) with cards made by the card list's "new card from L*a*b*" ("name L a b"). */
    private fun folder(app: AppHarness, main: MainActivity, name: String, favourite: Boolean, vararg cards: String): ColorFolderModel {
        val folder = ColorFolderModel(name = name, instrument = DeviceHelper.getInstrument(), favorites = favourite)
        AppDataBase.getDBInstace().getColorFolderDao().insert(folder)
        ColorCardListActivity.start(main, folder)
        val list = app.follow()!!
        for (card in cards) {
            // For example, "blue 2 62 10 -5" gives lab ["62", "10", "-5"] and the name "blue 2".
            val words = card.split(" ")
            val lab = words.takeLast(3)
            app.click(list.findViewById(R.id.mTvNew))
            val dialog = ShadowDialog.getLatestDialog()
            // The fields are typed into the new-card dialog in order: name, L*, a*, b*.
            listOf(R.id.mEtName to words.dropLast(3).joinToString(" "), R.id.mEtL to lab[0], R.id.mEtA to lab[1], R.id.mEtB to lab[2])
                .forEach { (id, text) -> app.type(dialog.findViewById(id), text) }
            app.click(dialog.findViewById(R.id.mBtnConfirm))
            Thread.sleep(2) // a new card's id is the time in ms
        }
        // Back closes the card list, so the caller is on the main screen again.
        app.back()
        return folder
    }

    /** A photo uploaded to the server and given to the card, as the card screen's photo page does. */
    private fun photo(app: AppHarness, folderId: String, cardName: String) {
        // Any PNG from the app's mdpi resources is used as the upload body.
        val png = File("src/main/res/mipmap-mdpi").listFiles()!!.first { it.name.endsWith(".png") }.readBytes()
        val body = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("file", "card.png", png.toRequestBody("image/png".toMediaType())).build()
        // The upload is authorised with the signed-in user's token from UserHelper.
        val request = Request.Builder().url(app.server.baseUrl + "common/upload").header("Authorization", "Bearer " + UserHelper.getToken()).post(body)
        // The server replies with JSON, and its data field is taken as the photo URL.
        val url = OkHttpClient().newCall(request.build()).execute().use { JSONObject(it.body!!.string()).getString("data") }
        val dao = AppDataBase.getDBInstace().getColorCardDao()
        // The URL is written straight into the card's row, as the photo page would store it.
        dao.update(dao.loadList(folderId).single { it.colorName == cardName }.also { it.imgUrl = url })
    }
}

/** Reads each row of a list as the user scrolls through it (also used by MeshRecordTest). */
internal fun <T> rows(app: AppHarness, list: RecyclerView, read: (View) -> T): List<T> = (0 until list.adapter!!.itemCount).map {
    // Scrolling binds the row and later(50) lets layout run, so findViewHolderForAdapterPosition
    // can return it; the !! fails the test if it still cannot.
    list.scrollToPosition(it)
    app.later(50)
    read(list.findViewHolderForAdapterPosition(it)!!.itemView)
}
