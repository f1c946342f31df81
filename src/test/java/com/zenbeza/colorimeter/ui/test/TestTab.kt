package com.zenbeza.colorimeter.ui.test

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenbeza.colorimeter.AppHarness
import com.zenbeza.colorimeter.Helper.DeviceHelper
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.data.AppDataBase
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The Test tab as a user reaches it: signed in, the instrument connected and its configuration read. */
internal fun AppHarness.testTab(user: String, fresh: Boolean = false): TestFragment {
    // the settings outlive a test: averaging off
    DeviceHelper.setAvgTestNumber(1)
    // the database does too: with [fresh], the tab opens with no project, as on a new phone
    if (fresh) AppDataBase.getDBInstace().getProjectTestDao().run { deleteByIds(loadList("").map { it.id!! }) }
    val main = signIn(user)
    connect()
    waitUntil("the configuration") { instrument.received.any { it[4] == 0xC4.toByte() } }
    later(100)
    return main.mFragments[0] as TestFragment
}

/** Points the instrument at [curve] (31 reflectances, 400..700 nm), taps [button] and waits for the reading. */
internal fun AppHarness.measure(tab: TestFragment, button: Int, curve: DoubleArray) {
    instrument.pointAt(curve)
    click(tab.requireView().findViewById(button))
    val testing = ShadowDialog.getLatestDialog()
    waitUntil("the reading") { !testing.isShowing }
}

/** Opens the tab's menu and taps [item] (R.id.mTvNew, mTvHistory, mTvShare, mTvSelectType, mTvHelp …). */
internal fun AppHarness.menu(tab: TestFragment, item: Int) {
    click(tab.requireView().findViewById(R.id.mIvMenu))
    click(shadowOf(app).latestPopupWindow.contentView.findViewById(item))
}

/** The dialog on screen (the app's dialogs show an inner Dialog of their own). */
internal fun dialog(): Dialog = ShadowDialog.getLatestDialog()

internal fun Dialog.typeInto(id: Int, text: String) = findViewById<TextView>(id).setText(text)

/** The rows of [list] as it shows them, scrolled through: each one bound, as the list binds it on screen. */
private fun rowViews(list: RecyclerView): List<View> = list.adapter!!.let { adapter ->
    (0 until adapter.itemCount).map { list.findViewHolderForAdapterPosition(it)?.itemView
        ?: adapter.createViewHolder(list, adapter.getItemViewType(it)).apply { adapter.bindViewHolder(this, it) }.itemView }
}

/** The texts the rows of [list] show in their [id] views. */
internal fun rows(list: RecyclerView, id: Int = R.id.mTvName) = rowViews(list).mapNotNull { it.findViewById<TextView>(id)?.text?.toString() }

/** Scrolls [list] to the row that shows [text] and taps it. */
internal fun AppHarness.tapRow(list: RecyclerView, text: String) {
    val position = rowViews(list).indexOfFirst { it.shows(text) }
    list.scrollToPosition(position)
    later(10)
    click(list.findViewHolderForAdapterPosition(position)!!.itemView)
}

private fun View.shows(text: String): Boolean = this is TextView && this.text.toString() == text ||
    this is ViewGroup && (0 until childCount).any { getChildAt(it).shows(text) }

internal fun flat(r: Double) = DoubleArray(31) { r }

/** A reddish-yellow curve: reflectance rising from [r] at 400 nm by 0.02 every 10 nm. */
internal fun ramp(r: Double) = DoubleArray(31) { r + 0.02 * it }

internal fun TestFragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()
