package com.zenbeza.colorimeter.ui.colors

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.zenbeza.colorimeter.AppHarness
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.ui.activity.MainActivity
import com.zenbeza.colorimeter.ui.colors.activity.ColorCardListActivity
import com.zenbeza.colorimeter.ui.colors.fragment.MyFolderFragment
import com.clj.fastble.BleManager
import com.zenbeza.colorimeter.Helper.DeviceHelper
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers

/** Steps a user takes on the Colours tab, shared by the tests of this package. */

/** Taps the Colours tab of the main screen. */
internal fun AppHarness.colorsTab(main: MainActivity): ColorsFragment {
    mainTab(main, 2)
    return main.mFragments[2] as ColorsFragment
}

/** Taps tab [index] of the main screen (0 test, 1 mesh, 2 colours, 3 mine). */
internal fun AppHarness.mainTab(main: MainActivity, index: Int) {
    val bar = main.findViewById<View>(R.id.mFrameLayout).parent as ViewGroup
    click((0 until bar.childCount).map { bar.getChildAt(it) }.filterIsInstance<TabLayout>().single().getTabAt(index)!!.view)
}

/** A new test project through the menu of the Test tab (a card taken as the standard goes into it). */
internal fun AppHarness.newProject(main: MainActivity) {
    mainTab(main, 0)
    click(main.mFragments[0].requireView().findViewById(R.id.mIvMenu))
    click(popupItem(R.id.mTvNew))
    click(dialog().findViewById(R.id.mBtnConfirm))
}

/** Taps a sub-tab (0 my colours, 1 shared, 2 favourites) of the Colours tab. */
internal fun AppHarness.subTab(colors: ColorsFragment, index: Int) =
    click(colors.requireView().findViewById<TabLayout>(R.id.mTab).getTabAt(index)!!.view)

/** Opens the search bar of the Colours tab and types [key]. */
internal fun AppHarness.search(colors: ColorsFragment, key: String) {
    click(colors.requireView().findViewById(R.id.mIVSearch))
    type(colors.requireView().findViewById(R.id.mEtSearch), key)
}

/** No instrument linked or stored: the link and the stored MAC of an earlier test outlive it in this JVM. */
internal fun AppHarness.forgetInstrument() {
    BleManager.getInstance().allConnectedDevice.forEach { BleManager.getInstance().disconnect(it) }
    DeviceHelper.setMac("")
    later(100)
}

/**
 * The user allowed storage (export and import ask for the whole storage group), and Downloads lies
 * under the shared storage root as on a phone (Robolectric keeps the two apart, and gives each test
 * other folders, while FileProvider keeps the roots it read first for the life of the JVM).
 */
internal fun AppHarness.grantStorage() {
    ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
    shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE)
    ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
}

internal fun dialog(): Dialog = ShadowDialog.getLatestDialog()

internal fun AppHarness.popupItem(id: Int): View = shadowOf(app).latestPopupWindow.contentView.findViewById(id)

/** The names shown by the rows of [list] (their mTvName), top to bottom. */
internal fun AppHarness.names(list: RecyclerView): List<String> {
    later(100)
    return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.mTvName)?.text?.toString() }
}

/** The row of [list] showing [name], scrolled to as the user would. */
internal fun AppHarness.row(list: RecyclerView, name: String): View {
    var row: View? = null
    var at = 0
    waitUntil("the row $name") {
        later(100)
        row = (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.mTvName)?.text?.toString() == name }
        val last = list.adapter!!.itemCount - 1
        if (row == null) list.scrollToPosition((if (at >= last) 0 else minOf(at + 5, last)).also { at = it })
        row != null
    }
    return row!!
}

/** Makes a folder through the new-folder dialog of My colours (the instrument must be connected). */
internal fun AppHarness.newFolder(my: MyFolderFragment, name: String) {
    click(my.requireView().findViewById(R.id.mTvNew))
    type(dialog().findViewById(R.id.mEtName), name)
    click(dialog().findViewById(R.id.mBtnConfirm))
}

/** Makes a card from typed L*, a*, b* in the open card list. */
internal fun AppHarness.newCard(list: ColorCardListActivity, name: String, l: String, a: String, b: String) {
    click(list.findViewById(R.id.mTvNew))
    val d = dialog()
    type(d.findViewById(R.id.mEtName), name)
    type(d.findViewById(R.id.mEtL), l)
    type(d.findViewById(R.id.mEtA), a)
    type(d.findViewById(R.id.mEtB), b)
    click(d.findViewById(R.id.mBtnConfirm))
}

/** Opens the folder [name] of My colours and makes the cards [cards] (name to L*, a*, b*) in it. */
internal fun AppHarness.folderWithCards(my: MyFolderFragment, name: String, vararg cards: Pair<String, String>) {
    newFolder(my, name)
    click(row(my.requireView().findViewById(R.id.mRvList), name))
    val list = follow() as ColorCardListActivity
    cards.forEach { (card, lab) -> lab.split(",").let { newCard(list, card, it[0], it[1], it[2]) } }
    back()
}

/** The file handed to the share chooser that the app starts (after its storage check). */
internal fun AppHarness.sharedFile(): Uri {
    waitUntil("the share chooser") { follow(); outside.lastOrNull()?.action == Intent.ACTION_CHOOSER }
    val send = outside.last().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
    assertEquals(Intent.ACTION_SEND, send.action)
    return send.getParcelableExtra(Intent.EXTRA_STREAM)!!
}

/** Menu "import" of the Colours tab, and [file] picked in the file chooser it opens. */
internal fun AppHarness.importFile(main: MainActivity, colors: ColorsFragment, file: Uri) {
    click(colors.requireView().findViewById(R.id.mIvMenu))
    click(popupItem(R.id.mTvImport))
    waitUntil("the file chooser") { follow(); outside.lastOrNull()?.action == Intent.ACTION_GET_CONTENT }
    shadowOf(main).receiveResult(outside.last(), Activity.RESULT_OK, Intent().setData(file))
    ShadowLooper.idleMainLooper()
}

/** A card as the app uploads it (its record in hex, each byte followed by a comma) with the given L*, a*, b*. */
internal fun cardJson(name: String, l: Int, a: Int, b: Int): String {
    fun v(x: Int) = (if (x < 0) "ff" else "00") + "%06x".format(Math.abs(x) * 10000)
    val hex = "000000040000ff000000030101000007e5071605250b37303642" + "00".repeat(21) + v(l) + v(a) + v(b) + "ff".repeat(20)
    return """{"colorName":"$name","colorData":"${hex.chunked(2).joinToString("") { "$it," }}","spectrumStep":"0","spectrumStart":"0","spectrumEnd":"0"}"""
}

/** The account with [token] shares (or shares again) the folder [id] on the server, made on another phone. */
internal fun AppHarness.shareOnServer(token: String, id: String, name: String, folderTime: String, vararg cards: String) {
    post("folder/add", """[{"id":"$id","name":"$name","devType":"1","folderTime":"$folderTime","colorModelList":[${cards.joinToString(",")}]}]""", token)
}

/** A name part no other test of this JVM uses, short enough for the name fields (20 characters). */
internal fun uniqueKey(prefix: String) = prefix + "%07d".format(System.currentTimeMillis() % 10_000_000)
