/*
 * Tests the My colours sub-tab of the Colours tab under Robolectric. Each test signs in its own
 * account, goes to the Colours tab and connects an instrument. It then types a unique key into the
 * search, so only folders named with that key are listed. The tests cover making folders and the
 * instrument hint, importing a package, sorting and searching, the first login pulling cloud
 * folders, the row menu's copy, rename, star and delete, and edit mode's select-all upload and
 * delete. Results are checked on the list rows, in the local DAOs and on the server.
 */
package com.zenbeza.colorimeter.ui.colors

import android.app.Application
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenbeza.colorimeter.AppHarness
import com.zenbeza.colorimeter.Helper.UserHelper
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.data.AppDataBase
import com.zenbeza.colorimeter.ui.activity.MainActivity
import com.zenbeza.colorimeter.ui.colors.activity.EditMyFolderActivity
import com.zenbeza.colorimeter.ui.colors.fragment.FavoriteFolderFragment
import com.zenbeza.colorimeter.ui.colors.fragment.MyFolderFragment
import com.zenbeza.colorimeter.ui.mine.activity.BleListActivity
import com.zenbeza.colorimeter.utils.PreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MyFolderTest {
    /**
     * Getters, so each use fetches the DAO from the current database instance.
     */
    private val folders get() = AppDataBase.getDBInstace().getColorFolderDao()
    private val cards get() = AppDataBase.getDBInstace().getColorCardDao()

    @Test
    fun foldersAreCreatedOnlyWithAnInstrumentAndAListedSortedAndSearched() = AppHarness().use { app ->
        val main = app.signIn("mf1")
        val colors = app.colorsTab(main)
        val my = colors.mFragments[0] as MyFolderFragment
        // Without an instrument, the new-folder button shows the hint dialog instead of the name
        // dialog.
        app.forgetInstrument()
        app.click(my.requireView().findViewById(R.id.mTvNew))
        assertEquals(app.app.getString(R.string.test_hint), dialog().findViewById<TextView>(R.id.mTvContent).text.toString())
        app.click(dialog().findViewById(R.id.mBtnConfirm))
        // Confirming the hint opens the Bluetooth device list, and back returns to the main
        // screen.
        assertTrue(app.follow() is BleListActivity)
        app.back()

        app.connect()
        val key = uniqueKey("mf")
        app.search(colors, key)
        // An empty name shows a toast with the name string and leaves the dialog open, so it has
        // to be cancelled.
        app.newFolder(my, "")
        assertEquals(app.app.getString(R.string.name), app.lastToast())
        assertTrue(dialog().isShowing)
        app.click(dialog().findViewById(R.id.mBtnCancel))
        app.newFolder(my, "${key}B")
        // a colleague's colour package of an older folder, with the save times of whole days
        app.grantStorage()
        // A package with no cards and a folder time earlier than B, which was made during the
        // test.
        val file = File(app.app.cacheDir, "$key.json").apply { writeText("""{"name":"${key}A","folderTime":"2020.05.01","devType":"1","colorModelList":[]}""") }
        app.importFile(main, colors, Uri.fromFile(file))
        val list = my.requireView().findViewById<RecyclerView>(R.id.mRvList)
        // By default A is listed before B.
        assertEquals(listOf("${key}A", "${key}B"), app.names(list))
        // The count label includes the imported folder.
        assertEquals(String.format(app.app.getString(R.string.folders), 2), colors.requireView().findViewById<TextView>(R.id.mTvNumber).text)
        // The first click on time puts the newer B first, and the second click restores A first.
        app.click(my.requireView().findViewById(R.id.mLlTime))
        assertEquals(listOf("${key}B", "${key}A"), app.names(list))
        app.click(my.requireView().findViewById(R.id.mLlTime))
        assertEquals(listOf("${key}A", "${key}B"), app.names(list))
        // After two clicks on name, the order is descending.
        app.click(my.requireView().findViewById(R.id.mLlName))
        app.click(my.requireView().findViewById(R.id.mLlName))
        assertEquals(listOf("${key}B", "${key}A"), app.names(list))
        // The search for A's full name does not match B, even though both share the key prefix.
        app.search(colors, "${key}A")
        assertEquals(listOf("${key}A"), app.names(list))
    }

    @Test
    fun theFirstLoginOnAFreshInstallPullsTheCloudFoldersEachCountedOnce() = AppHarness().use { app ->
        val key = uniqueKey("fl")
        val id = "${System.currentTimeMillis()}"
        // ink has a spectrum step but no start or end
        val ink = cardJson("ink", 20, 0, -5).replace("\"0\",\"spectrumStart\":\"0\",\"spectrumEnd\":\"0\"", "\"10\",\"spectrumStart\":\"\",\"spectrumEnd\":\"\"")
        app.shareOnServer(app.account("fl1"), id, key, "2020.01.01", cardJson("sand", 80, 5, 20), cardJson("sky", 70, -10, -30), ink)
        // UserHelper reads the flag from the preferences of the first Application of this JVM
        val first = ReflectionHelpers.getField<Application>(ReflectionHelpers.getStaticField(UserHelper::class.java, "instances"), "application")
        // Setting the flag makes the next login count as the first one on a fresh install.
        PreferencesManager.getInstance(first).put("isFirstLogin", true)
        // the network is down when the main screen first asks for the folders; the app is started again
        val login = app.start()
        app.type(login.findViewById(R.id.mEtAccount), "fl1")
        app.type(login.findViewById<View>(R.id.mEtPassword).findViewById(R.id.et_view), "secret1")
        app.click(login.findViewById(R.id.mTvSignIn))
        app.waitUntil("the login") { UserHelper.isLogin() }
        val port = app.server.baseUrl.split(":").last().trim('/').toInt()
        // With the server down, the main screen's first request for the folders fails.
        app.server.stop()
        app.follow()
        // Gives the failed request time to finish before the server comes back.
        Thread.sleep(500)
        app.later(100)
        app.server.start(port)
        // The main screen is closed and started again, so the pull must happen on this second
        // start.
        app.back()
        val colors = app.colorsTab(app.start() as MainActivity)
        // All three cards arrive, including ink with its empty spectrum start and end.
        app.waitUntil("the cloud cards") { cards.loadList(id).size == 3 }
        app.search(colors, key)
        val list = (colors.mFragments[0] as MyFolderFragment).requireView().findViewById<RecyclerView>(R.id.mRvList)
        // The count label shows 3, so the first, failed attempt added nothing on top of the
        // successful one.
        assertEquals(String.format(app.app.getString(R.string.colors), 3), app.row(list, key).findViewById<TextView>(R.id.mTvQuantity).text)
    }

    @Test
    fun aFolderIsRenamedCopiedWithItsCardsStarredAndDeletedWithItsCards() = AppHarness().use { app ->
        val colors = app.colorsTab(app.signIn("mf2"))
        val my = colors.mFragments[0] as MyFolderFragment
        app.connect()
        val key = uniqueKey("mf")
        app.search(colors, key)
        // Each card is given as name to L*, a*, b* separated by commas.
        app.folderWithCards(my, key, "red" to "50,60,40", "green" to "60,-50,30", "blue" to "30,10,-50")
        val list = my.requireView().findViewById<RecyclerView>(R.id.mRvList)

        app.click(app.row(list, key).findViewById(R.id.mIvMenu))
        app.click(app.popupItem(R.id.mTvCopy))
        // A search by key also matches key-Copy, so the original is picked by its exact name.
        val original = folders.loadSearchList(1, key).single { it.name == key }
        val copy = folders.loadSearchList(1, "$key-Copy").single()
        // The copy holds cards with the same names as the original's.
        assertEquals(listOf("blue", "green", "red"), cards.loadList(copy.id).map { it.colorName }.sorted())
        assertEquals(String.format(app.app.getString(R.string.colors), 3), app.row(list, "$key-Copy").findViewById<TextView>(R.id.mTvQuantity).text)

        app.click(app.row(list, "$key-Copy").findViewById(R.id.mIvMenu))
        app.click(app.popupItem(R.id.mTvRename))
        // The rename dialog opens filled with the current name.
        assertEquals("$key-Copy", dialog().findViewById<TextView>(R.id.mEtName).text.toString())
        app.type(dialog().findViewById(R.id.mEtName), "${key}x")
        app.type(dialog().findViewById(R.id.mEtRemarks), "second batch")
        app.click(dialog().findViewById(R.id.mBtnConfirm))
        assertEquals(listOf(key, "${key}x"), app.names(list))
        // The remarks typed in the rename dialog are stored on the folder.
        assertEquals("second batch", folders.loadById(copy.id)!!.remarks)

        // Starring the renamed copy lists it in Favourites.
        app.click(app.row(list, "${key}x").findViewById(R.id.mIvPentagram))
        app.subTab(colors, 2)
        app.search(colors, key)
        val favourites = (colors.mFragments[2] as FavoriteFolderFragment).requireView().findViewById<RecyclerView>(R.id.mRvList)
        assertEquals(listOf("${key}x"), app.names(favourites))
        app.subTab(colors, 0)
        app.search(colors, key)

        app.click(app.row(list, key).findViewById(R.id.mIvMenu))
        app.click(app.popupItem(R.id.mTvDelete))
        app.click(dialog().findViewById(R.id.mBtnConfirm))
        // Deleting the original removes its cards from the database, while the copy keeps its
        // three.
        assertEquals(listOf("${key}x"), app.names(list))
        assertEquals(null, folders.loadById(original.id))
        assertEquals(0, cards.loadList(original.id).size)
        assertEquals(3, cards.loadList(copy.id).size)
    }

    @Test
    fun editModeSelectsAllUploadsThemAndDeletesThemWithTheirCards() = AppHarness().use { app ->
        // the phone turned: the Colours tab and the folder editor show their pages once
        val main = app.recreate(app.signIn("mf3"))
        // After the screen is recreated, every ColorsFragment has exactly three child fragments,
        // one for each sub-tab.
        assertEquals(setOf(3), main.supportFragmentManager.fragments.filterIsInstance<ColorsFragment>().map { it.childFragmentManager.fragments.size }.toSet())
        val colors = app.colorsTab(main)
        val my = colors.mFragments[0] as MyFolderFragment
        app.connect()
        val key = uniqueKey("mf")
        app.search(colors, key)
        app.folderWithCards(my, "${key}1", "grey" to "50,0,0")
        app.folderWithCards(my, "${key}2", "white" to "95,0,1")

        app.click(colors.requireView().findViewById(R.id.mIvMenu))
        app.click(app.popupItem(R.id.mTvEdit))
        // The editor is recreated as well, and must still hold a single fragment in mFrameLayout.
        val edit = app.recreate(app.follow() as EditMyFolderActivity)
        assertEquals(1, edit.supportFragmentManager.fragments.count { it.id == R.id.mFrameLayout })
        val editor = edit.mFragments[0] as MyFolderFragment
        // Selects every folder and uploads all of them, then waits until each local folder is
        // marked shared.
        app.click(editor.requireView().findViewById(R.id.mTvFolderEditAll))
        app.click(editor.requireView().findViewById(R.id.mTvFolderEditUpload))
        app.waitUntil("both folders shared") { folders.loadSearchList(1, key).all { it.isShared } }
        val shared = app.post("folder/mylist?pagenum=1&type=1", "{}", UserHelper.getUser()!!.token).getJSONArray("rows")
        // The server's list may hold more rows, so the test only requires both names to be among
        // them.
        assertTrue((0 until shared.length()).map { shared.getJSONObject(it).getString("name") }.containsAll(listOf("${key}1", "${key}2")))

        // The ids are taken before the delete, so the cards can be checked after the folders are
        // gone.
        val ids = folders.loadSearchList(1, key).map { it.id }
        app.click(editor.requireView().findViewById(R.id.mTvFolderEditAll))
        app.click(editor.requireView().findViewById(R.id.mTvFolderEditDelete))
        app.click(dialog().findViewById(R.id.mBtnConfirm))
        assertTrue(folders.loadSearchList(1, key).isEmpty())
        assertTrue(ids.all { cards.loadList(it).isEmpty() })
        assertTrue(app.names(editor.requireView().findViewById(R.id.mRvList)).none { it.startsWith(key) })
    }
}
