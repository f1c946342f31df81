/*
 * Tests sharing under Robolectric against the server that AppHarness talks to. The first test
 * shares a folder of the user's own from its row menu, updates the share after adding a card, and
 * cancels it. It checks the server's list and the local shared flag. The second test has another
 * account share two folders, then browses, sorts and searches them in the Shared sub-tab. It
 * favourites one folder, which downloads its cards and lists it in Favourites.
 */
package com.zenbeza.colorimeter.ui.colors

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenbeza.colorimeter.AppHarness
import com.zenbeza.colorimeter.Helper.UserHelper
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.data.AppDataBase
import com.zenbeza.colorimeter.ui.colors.activity.ColorCardListActivity
import com.zenbeza.colorimeter.ui.colors.fragment.FavoriteFolderFragment
import com.zenbeza.colorimeter.ui.colors.fragment.MyFolderFragment
import com.zenbeza.colorimeter.ui.colors.fragment.ShareFolderFragment
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShareTest {
    private val folders get() = AppDataBase.getDBInstace().getColorFolderDao()
    private val cards get() = AppDataBase.getDBInstace().getColorCardDao()

    /**
     * The rows of the first page of the signed-in user's shares on the server, each a JSON object.
     */
    private fun AppHarness.myShares(): List<JSONObject> {
        val rows = post("folder/mylist?pagenum=1&type=1", "{}", UserHelper.getUser()!!.token).getJSONArray("rows")
        return (0 until rows.length()).map { rows.getJSONObject(it) }
    }

    @Test
    fun aFolderIsSharedItsShareUpdatedAndCancelled() = AppHarness().use { app ->
        val colors = app.colorsTab(app.signIn("sh1"))
        val my = colors.mFragments[0] as MyFolderFragment
        app.connect()
        val key = uniqueKey("sh")
        app.search(colors, key)
        app.folderWithCards(my, key, "red" to "50,60,40", "blue" to "30,10,-50")
        val list = my.requireView().findViewById<RecyclerView>(R.id.mRvList)
        fun menu(item: Int) {
            app.click(app.row(list, key).findViewById(R.id.mIvMenu))
            app.click(app.popupItem(item))
        }

        // Uploading shows the "Upload Success" toast, and the server then lists the folder with
        // its two cards.
        menu(R.id.mTvUploadShare)
        app.waitUntil("the upload") { app.lastToast() == "Upload Success" }
        assertEquals(listOf(key to 2), app.myShares().map { it.getString("name") to it.getInt("colorNumber") })
        assertTrue(folders.loadSearchList(1, key).single().isShared)

        // A third card is added to the folder before the share is updated.
        app.click(app.row(list, key))
        app.newCard(app.follow() as ColorCardListActivity, "grey", "50", "0", "0")
        app.back()
        menu(R.id.mTvUpdateShare)
        // The update has to reach the server, whose card count becomes 3.
        app.waitUntil("the update") { app.myShares().single().getInt("colorNumber") == 3 }

        // Cancelling clears the local shared flag and removes the folder from the server's list.
        menu(R.id.mTvCancelSharing)
        app.waitUntil("the share cancelled") { !folders.loadSearchList(1, key).single().isShared }
        assertEquals(emptyList<JSONObject>(), app.myShares())
    }

    @Test
    fun anotherUsersSharedFoldersAreBrowsedSortedSearchedAndOneIsFavouritedWithItsCards() = AppHarness().use { app ->
        val key = uniqueKey("sh")
        // A second account that owns the shared folders.
        val bob = app.account("bob$key", phone = "13900000002")
        val beta = "${System.currentTimeMillis()}1"
        // Beta has an earlier folder time than Alpha.
        app.shareOnServer(bob, beta, "${key}Beta", "2024.03.01", cardJson("sand", 80, 5, 20), cardJson("sky", 70, -10, -30))
        app.shareOnServer(bob, "${System.currentTimeMillis()}2", "${key}Alpha", "2024.03.02", cardJson("ink", 20, 0, -5))
        val colors = app.colorsTab(app.signIn("sh2"))
        app.connect()
        app.subTab(colors, 1)
        val shared = colors.mFragments[1] as ShareFolderFragment
        val list = shared.requireView().findViewById<RecyclerView>(R.id.mRvList)
        fun sortBy(id: Int, expected: List<String>) {
            app.click(shared.requireView().findViewById(id))
            app.waitUntil("the order $expected") { app.names(list) == expected.map { "$key$it" } }
        }
        // The list starts in name order.
        app.waitUntil("bob's folders") { app.names(list) == listOf("${key}Alpha", "${key}Beta") }
        // The row shows the uploader's account name and the card count.
        assertEquals("bob$key", app.row(list, "${key}Beta").findViewById<TextView>(R.id.mTvUploaderName).text)
        assertEquals(String.format(app.app.getString(R.string.colors), 2), app.row(list, "${key}Beta").findViewById<TextView>(R.id.mTvQuantity).text)
        // The first click on name reverses the name order. On time, Alpha comes first and a second
        // click puts Beta first.
        sortBy(R.id.mLlName, listOf("Beta", "Alpha"))
        sortBy(R.id.mLlTime, listOf("Alpha", "Beta"))
        sortBy(R.id.mLlTime, listOf("Beta", "Alpha"))
        // The lower-case "alp" matches Alpha, and the empty search restores the full list.
        app.search(colors, "alp")
        assertEquals(listOf("${key}Alpha"), app.names(list))
        app.search(colors, "")

        // Starring Beta downloads its two cards locally and raises its star count to 1.
        app.click(app.row(list, "${key}Beta").findViewById(R.id.mIvPentagram))
        app.waitUntil("Beta's cards") { cards.loadList(beta).size == 2 }
        assertEquals(listOf("sand", "sky"), cards.loadList(beta).map { it.colorName }.sorted())
        app.waitUntil("Beta's star count") { app.row(list, "${key}Beta").findViewById<TextView>(R.id.mTvCollectNumber).text == "1" }
        sortBy(R.id.mLlName, listOf("Alpha", "Beta"))
        // Beta has one star and Alpha none, so sorting by popularity puts Beta first, and a second
        // click reverses it.
        sortBy(R.id.mLlPopularity, listOf("Beta", "Alpha"))
        sortBy(R.id.mLlPopularity, listOf("Alpha", "Beta"))
        // A second tap on the star keeps the favourite and shows the fixed toast checked here.
        app.click(app.row(list, "${key}Beta").findViewById(R.id.mIvPentagram))
        assertEquals("请在收藏列表中取消收藏", app.lastToast())

        app.subTab(colors, 2)
        app.search(colors, key)
        val favourites = (colors.mFragments[2] as FavoriteFolderFragment).requireView().findViewById<RecyclerView>(R.id.mRvList)
        assertEquals(listOf("${key}Beta"), app.names(favourites))
        assertEquals(String.format(app.app.getString(R.string.colors), 2), app.row(favourites, "${key}Beta").findViewById<TextView>(R.id.mTvQuantity).text)
        // The local copy of Beta records its card count of 2.
        assertEquals(2, folders.loadById(beta)!!.number)
    }
}
