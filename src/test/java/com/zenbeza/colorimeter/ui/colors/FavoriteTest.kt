/*
 * Tests the Favourites sub-tab of the Colours tab under Robolectric, against the server that
 * AppHarness talks to. Both tests start from the same setup. Another account shares two folders on
 * the server. The signed-in user stars a folder of her own in My colours and stars the other
 * account's Cloud folder in Shared, which copies Cloud and its cards into the local database. The
 * tests then drive the Favourites list by clicks and check its rows, the local folder and card
 * tables, and the server's lists.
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
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FavoriteTest {
    /**
     * A getter, so the DAO is fetched from the current database instance on each use rather than
     * once when the test object is built.
     */
    private val cards get() = AppDataBase.getDBInstace().getColorCardDao()

    /**
     * Everything the tests need after setup: the tab and its Favourites list, the key that
     * prefixes every folder name, the server ids of Cloud and Other, and the other account's
     * token.
     */
    private class Setup(val colors: ColorsFragment, val favourites: RecyclerView, val key: String, val cloud: String, val other: String, val bob: String)

    /** Bob shares two folders; the user stars a folder of her own and favourites Bob's "Cloud" in the Shared tab. */
    private fun AppHarness.favourites(user: String): Setup {
        // Every folder name starts with this key, so searching for it hides folders that other
        // tests in the same JVM left on the server or in the database.
        val key = uniqueKey("fv")
        val bob = account("bob$key", phone = "13900000003")
        // The ids are the current millisecond with a suffix of 1 or 2, so the two differ even when
        // both reads fall in the same millisecond, for example 17000000000001 and 17000000000002.
        val cloud = "${System.currentTimeMillis()}1"
        val other = "${System.currentTimeMillis()}2"
        shareOnServer(bob, cloud, "${key}Cloud", "2020.01.01", cardJson("sand", 80, 5, 20), cardJson("sky", 70, -10, -30))
        shareOnServer(bob, other, "${key}Other", "2020.01.02", cardJson("ink", 20, 0, -5))
        val colors = colorsTab(signIn(user))
        // newFolder needs a connected instrument, so the connection comes before it.
        connect()
        search(colors, key)
        val my = colors.mFragments[0] as MyFolderFragment
        newFolder(my, "${key}Local")
        // Stars the user's own Local folder, which puts it into Favourites without any server
        // download.
        click(row(my.requireView().findViewById(R.id.mRvList), "${key}Local").findViewById(R.id.mIvPentagram))
        subTab(colors, 1)
        click(row(colors.mFragments[1].requireView().findViewById(R.id.mRvList), "${key}Cloud").findViewById(R.id.mIvPentagram))
        // Starring Cloud in Shared fetches its two cards in the background, and this wait keeps
        // the later checks from racing that download.
        waitUntil("Cloud's cards") { cards.loadList(cloud).size == 2 }
        subTab(colors, 2)
        // The search is typed again after switching sub-tab, so the Favourites list is filtered by
        // the key as well.
        search(colors, key)
        return Setup(colors, (colors.mFragments[2] as FavoriteFolderFragment).requireView().findViewById(R.id.mRvList), key, cloud, other, bob)
    }

    @Test
    fun favouritesAreListedSortedSearchedAndRemoved() = AppHarness().use { app ->
        val s = app.favourites("fv1")
        val favourite = s.colors.mFragments[2] as FavoriteFolderFragment
        fun sortBy(id: Int, vararg expected: String) {
            app.click(favourite.requireView().findViewById(id))
            assertEquals(expected.map { s.key + it }, app.names(s.favourites))
        }
        // With no sort chosen, Cloud is listed before Local.
        assertEquals(listOf("${s.key}Cloud", "${s.key}Local"), app.names(s.favourites))
        // A second click on the same header reverses its order. By time the order is Local then
        // Cloud, then Cloud then Local. By name it is Cloud then Local, then Local then Cloud.
        sortBy(R.id.mLlTime, "Local", "Cloud")
        sortBy(R.id.mLlTime, "Cloud", "Local")
        sortBy(R.id.mLlName, "Cloud", "Local")
        sortBy(R.id.mLlName, "Local", "Cloud")
        // The lower-case "clo" still matches Cloud, so the search ignores case.
        app.search(s.colors, "${s.key}clo")
        assertEquals(listOf("${s.key}Cloud"), app.names(s.favourites))
        app.search(s.colors, s.key)

        // Tapping the star in Favourites removes the folder from the list.
        app.click(app.row(s.favourites, "${s.key}Local").findViewById(R.id.mIvPentagram))
        app.click(app.row(s.favourites, "${s.key}Cloud").findViewById(R.id.mIvPentagram))
        app.waitUntil("the favourites emptied") { app.names(s.favourites).isEmpty() }
        // Removing a downloaded favourite also deletes its local folder and cards, and clears the
        // user's list on the server.
        assertNull(AppDataBase.getDBInstace().getColorFolderDao().loadById(s.cloud))
        assertEquals(0, cards.loadList(s.cloud).size)
        assertEquals(0, app.post("folder/myShareList", "{}", UserHelper.getUser()!!.token).getJSONArray("rows").length())
        // Local was only unstarred, so it is still listed in My colours.
        app.subTab(s.colors, 0)
        app.search(s.colors, s.key)
        assertEquals(listOf("${s.key}Local"), app.names(s.colors.mFragments[0].requireView().findViewById(R.id.mRvList)))
    }

    @Test
    fun favouritesAreSyncedFromTheServerAndAFoldersCardsRefreshed() = AppHarness().use { app ->
        val s = app.favourites("fv2")
        // on another phone the user favourited Bob's other folder, and Bob changed Cloud
        app.post("folder/share?folderId=${s.other}", "{}", UserHelper.getUser()!!.token)
        // Sharing again under the same id with a third card stands for the owner changing Cloud.
        app.shareOnServer(s.bob, s.cloud, "${s.key}Cloud", "2020.01.01",
            cardJson("sand", 80, 5, 20), cardJson("sky", 70, -10, -30), cardJson("moss", 45, -20, 25))

        // The sync button pulls the user's favourites from the server and downloads Other, which
        // was starred only on the server.
        app.click(s.colors.mFragments[2].requireView().findViewById(R.id.mTvSyncFavoriteFolder))
        app.waitUntil("Other downloaded") { app.names(s.favourites) == listOf("${s.key}Cloud", "${s.key}Local", "${s.key}Other") }
        assertEquals(listOf("ink"), cards.loadList(s.other).map { it.colorName })

        // The per-row refresh reloads only Cloud's cards from the server, three after the change.
        app.click(app.row(s.favourites, "${s.key}Cloud").findViewById(R.id.mIvRefresh))
        app.waitUntil("Cloud's cards refreshed") { cards.loadList(s.cloud).size == 3 }
        assertEquals(listOf("moss", "sand", "sky"), cards.loadList(s.cloud).map { it.colorName }.sorted())
        // The row's count label is filled from the colors format string with the new card count.
        app.waitUntil("the count shown") {
            app.row(s.favourites, "${s.key}Cloud").findViewById<TextView>(R.id.mTvQuantity).text == String.format(app.app.getString(R.string.colors), 3)
        }
        // Bob empties Cloud: after its refresh the folder opens again
        app.shareOnServer(s.bob, s.cloud, "${s.key}Cloud", "2020.01.01")
        // Cloud is refreshed after being emptied on the server.
        app.click(app.row(s.favourites, "${s.key}Cloud").findViewById(R.id.mIvRefresh))
        // The row is clicked on every try until it starts the card list, so the check does not
        // depend on when the refresh ends.
        app.waitUntil("Cloud opened") { app.click(app.row(s.favourites, "${s.key}Cloud")); app.follow() is ColorCardListActivity }
        assertEquals(0, cards.loadList(s.cloud).size)
    }
}
