package com.zenbeza.colorimeter.ui.mine

import com.google.android.material.tabs.TabLayout
import com.zenbeza.colorimeter.AppHarness
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.data.AppDataBase
import com.zenbeza.colorimeter.data.folder.model.ColorCardModel
import com.zenbeza.colorimeter.data.folder.model.ColorFolderModel
import com.zenbeza.colorimeter.hosts.instrument.InstrumentStandIn
import com.zenbeza.colorimeter.ui.mine.activity.TestSettingActivity

/** Setup shared by the tests of the Mine tab. */

internal fun curve(r: Double) = DoubleArray(InstrumentStandIn.POINTS) { r }

/** A folder of the connected instrument, the only one (the database outlives a test; a new phone has none). */
internal fun newFolder(name: String): ColorFolderModel {
    val folders = AppDataBase.getDBInstace().getColorFolderDao()
    folders.loadList(1, "1").forEach { folders.delete(it.id) }
    return ColorFolderModel(name = name, instrument = "1").also { folders.insert(it) }
}

/** A folder of the connected instrument holding one card measured by the stand-in at reflectance [r]. */
internal fun AppHarness.folderWithCard(folder: String, card: String, r: Double): ColorFolderModel {
    val db = AppDataBase.getDBInstace()
    val f = newFolder(folder)
    val hex = instrument.reading(card, curve(r)).payload.joinToString("") { "%02X".format(it) }
    db.getColorCardDao().insert(ColorCardModel(folderId = f.id, colorName = card, data = hex, colorHex = "808080", folderName = folder))
    return f
}

/** The commands of this kind (0xC5 …) the app sent to the instrument. */
internal fun AppHarness.sent(cmd: Int) = instrument.received.filter { it[4] == cmd.toByte() }

/** Taps tab [i] of the measurement settings (0 parameters, 1 tolerances, 2 calibration, 3 others). */
internal fun AppHarness.tab(s: TestSettingActivity, i: Int) = click(s.findViewById<TabLayout>(R.id.mTab).getTabAt(i)!!.view)
