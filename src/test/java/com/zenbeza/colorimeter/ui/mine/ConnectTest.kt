package com.zenbeza.colorimeter.ui.mine

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenbeza.colorimeter.AppHarness
import com.zenbeza.colorimeter.Helper.DeviceHelper
import com.zenbeza.colorimeter.MyApplication
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.hosts.instrument.InstrumentStandIn
import com.zenbeza.colorimeter.ui.mine.activity.BleListActivity
import com.zenbeza.colorimeter.utils.DataArray
import com.zenbeza.colorimeter.utils.DataUtil
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ConnectTest {
    private fun AppHarness.commands(cmd: Int) = instrument.received.count { it[4] == cmd.toByte() }

    private fun AppHarness.row(list: BleListActivity, name: String): View {
        val rv = list.findViewById<RecyclerView>(R.id.mRvList)
        waitUntil("$name in the scan list") {
            (0 until rv.childCount).any { rv.getChildAt(it).findViewById<TextView>(R.id.mTvName).text == name }
        }
        return (0 until rv.childCount).map { rv.getChildAt(it) }.first { it.findViewById<TextView>(R.id.mTvName).text == name }
    }

    @Test
    fun scanListConnectsTheInstrumentTheAppReconnectsAndForgetsIt() = AppHarness().use { app ->
        app.instrument.serial = "SN-CONNECT"
        DeviceHelper.setMac("") // a phone that stores no instrument yet
        val main = app.signIn("minetab-connect")
        app.click(main.findViewById(R.id.mMiConnections))
        val list = app.follow() as BleListActivity
        app.click(app.row(list, app.instrument.name))
        // stored, notifications on (the instrument's greeting is answered), device info and config read
        app.waitUntil("device info and config") { app.commands(0xC4) > 0 && DeviceHelper.getDeviceInfo()?.deviceSerialNumber == "SN-CONNECT" }
        assertEquals(app.instrument.mac, DeviceHelper.getMac())
        assertEquals(app.instrument.name, DeviceHelper.getBleName())
        assertTrue(list.isFinishing)
        assertEquals(listOf(0xC2, 0xC3, 0xC4), app.instrument.received.take(3).map { it[4].toInt() and 0xFF })

        // a dropped link comes back through the 5 s poll, and the config is read again
        app.instrument.dropLink()
        app.waitUntil("the link down") { !MyApplication.instance.isBleConnected() }
        app.waitUntil("the link back") { app.later(5000); MyApplication.instance.isBleConnected() && app.commands(0xC4) > 1 }

        // tapping the connected instrument disconnects and forgets it; no reconnect follows
        app.click(main.findViewById(R.id.mMiConnections))
        val again = app.follow() as BleListActivity
        val row = app.row(again, app.instrument.name)
        assertEquals(main.getString(R.string.connected), row.findViewById<TextView>(R.id.mTvStatus).text)
        app.click(row)
        app.click(ShadowDialog.getLatestDialog().findViewById(R.id.mBtnConfirm))
        app.waitUntil("the link down") { !MyApplication.instance.isBleConnected() }
        assertEquals("", DeviceHelper.getMac())
        app.later(11000)
        assertFalse(MyApplication.instance.isBleConnected())
    }

    @Test
    fun commandsQueuedWhenTheLinkDropsNeitherHoldUpTheGreetingNorCrash() = AppHarness().use { app ->
        app.signIn("minetab-queue")
        app.connect()
        app.instrument.silentTo += 0xC7 // measurements hang: one in flight, one queued
        fun measureTwiceAndDrop() {
            repeat(2) { MyApplication.instance.sendTest(0) }
            app.instrument.dropLink()
            app.waitUntil("the link down") { !MyApplication.instance.isBleConnected() }
        }
        // the link is back before the timeout: the queued measurement goes out, the reply to the greeting waits behind it
        measureTwiceAndDrop()
        val measured = app.commands(0xC7)
        val greeted = app.commands(0xC3)
        app.waitUntil("the queued measurement") { app.later(1000); app.commands(0xC7) > measured }
        app.later(5000) // its timeout: the reply goes out, needs no answer, and 0xC3 follows
        app.waitUntil("the greeting answered", 3) { app.commands(0xC3) > greeted }
        // the link stays down past the timeout: the queued measurement has no link to go out on
        measureTwiceAndDrop()
        DeviceHelper.setMac("")
        app.later(5000)
        val read = app.commands(0xC4)
        app.connect()
        app.waitUntil("the configuration read again") { app.commands(0xC4) > read }
    }

    @Test
    fun badFramesAreDroppedAndTheFramesAfterThemComeThrough() {
        val good = InstrumentStandIn.frame(0xA5, byteArrayOf(1))
        // a wrong checksum, and a length under the 6-byte minimum
        for (bad in listOf(good.copyOf().also { it[it.size - 1]++ }, byteArrayOf(0x55, 0xAA.toByte(), 0, 0, 0, 0))) {
            val buffer = DataArray().apply { add(bad); add(good) }
            assertNull(DataUtil.checkData(buffer))
            assertArrayEquals(good, DataUtil.checkData(buffer)!!.data)
        }
    }

    @Test
    fun theOverdueCalibrationHintIsNotShownOnAClosedMainScreen() = AppHarness().use { app ->
        DeviceHelper.setMac("")
        val main = app.signIn("minetab-overdue")
        val before = DeviceHelper.getDeviceConfig()
        app.click(main.findViewById(R.id.mMiConnections))
        app.click(app.row(app.follow() as BleListActivity, app.instrument.name))
        app.waitUntil("the config") { DeviceHelper.getDeviceConfig() !== before }
        Thread.sleep(100)
        app.later(100)
        // the white calibration is 30 days old, and the user leaves the app before the 5 s check
        DeviceHelper.getDeviceConfig()!!.calibrationConfig.whiteDate = Date(System.currentTimeMillis() - 30 * 86_400_000L)
        while (app.top() != null) app.back()
        app.later(5000)
        assertEquals(null, ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.mTvContent)?.text?.toString())
    }
}
