/*
 * Reads the standards and samples stored on the instrument into a new project, once cancelled
 * partway and once to the end. The read helper starts the read from the Mine tab and ends on the
 * records screen, and records() flattens that project's database rows for comparison. The test
 * also checks that measuring on the Test tab works as usual afterwards.
 */
package com.zenbeza.colorimeter.ui.mine

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.zenbeza.colorimeter.AppHarness
import com.zenbeza.colorimeter.MyApplication
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.data.AppDataBase
import com.zenbeza.colorimeter.data.test.model.ProjectTestModel
import com.zenbeza.colorimeter.hosts.instrument.InstrumentStandIn
import com.zenbeza.colorimeter.hosts.instrument.InstrumentStandIn.Standard
import com.zenbeza.colorimeter.ui.activity.MainActivity
import com.zenbeza.colorimeter.ui.mine.activity.ReadDataActivity
import com.zenbeza.colorimeter.ui.test.activity.TestRecordActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ReadDataTest {
    private fun curve(v: Double) = DoubleArray(InstrumentStandIn.POINTS) { v }

    /** Starts reading from the Mine tab; returns the project the records screen opens with. */
    private fun AppHarness.read(main: MainActivity, cancelAt: String? = null): ProjectTestModel {
        click(main.findViewById(R.id.mMiRead))
        val read = follow() as ReadDataActivity
        if (cancelAt == null) {
            click(read.findViewById(R.id.mTvStartReading))
        } else {
            // one reply at a time, to see the progress and cancel while the read runs
            read.findViewById<View>(R.id.mTvStartReading).performClick()
            // Running one main-looper task per pass lets each reply update the progress before the
            // next one is handled.
            val looper = shadowOf(Looper.getMainLooper())
            fun progress() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(R.id.mTvProgress)?.text?.toString()
            // A 15 s wall-clock limit turns a progress text that never appears into a failed
            // assertion instead of a hang.
            val end = System.currentTimeMillis() + 15000
            while (progress() != cancelAt) {
                assertTrue("progress $cancelAt", System.currentTimeMillis() < end)
                // An idle looper means the next reply has not arrived from the link yet, so the
                // loop sleeps 5 ms and checks again.
                if (looper.isIdle) Thread.sleep(5) else looper.runOneTask()
            }
            click(ShadowDialog.getLatestDialog().findViewById(R.id.mTvTermination))
        }
        // The read screen finishes when it hands over to the records screen, whether the read was
        // cancelled or completed.
        waitUntil("the records screen") { follow() is TestRecordActivity }
        assertTrue(read.isFinishing)
        // The project comes back from the records screen's intent extra, so the test checks the
        // same project the screen shows.
        return (top() as TestRecordActivity).intent.getParcelableExtra("projectTestModel")!!
    }

    /**
     * Lists each standard by name, each followed by its samples indented by two spaces, in the
     * order the DAOs load them.
     */
    private fun records(project: ProjectTestModel): List<String> {
        val db = AppDataBase.getDBInstace()
        return db.getTestTypeDao().loadList(project.id!!).flatMap { type ->
            listOf(type.name) + db.getTestSampleDao().loadList(type.id!!).map { "  " + it.name }
        }
    }

    @Test
    fun storedStandardsAndSamplesArriveAsNewProjectsThenMeasuringWorks() = AppHarness().use { app ->
        val ins = app.instrument
        // Two standards with three samples between them give five records, which is where the 2/5
        // progress comes from.
        ins.standards += Standard(ins.reading("RD-A", curve(0.2)), mutableListOf(ins.reading("RD-A1", curve(0.3)), ins.reading("RD-A2", curve(0.4))))
        ins.standards += Standard(ins.reading("RD-B", curve(0.6)), mutableListOf(ins.reading("RD-B1", curve(0.7))))
        val main = app.signIn("minetab-read")
        app.connect()

        // cancelled at 2 of 5: the reply in flight is kept, nothing after it
        val part = app.read(main, cancelAt = "2/5")
        // At 2/5 only RD-B and its sample are stored, and nothing read after the cancel is added.
        assertEquals(listOf("RD-B", "  RD-B1"), records(part))
        app.back()
        app.back()

        val all = app.read(main)
        // A second read makes a separate project instead of adding to the cancelled one.
        assertTrue(all.id != part.id)
        assertEquals(listOf("RD-B", "  RD-B1", "RD-A", "  RD-A2", "  RD-A1"), records(all))
        val screen = app.top() as TestRecordActivity
        assertEquals(all.name, screen.findViewById<TextView>(R.id.mTxtTitle).text.toString())

        // back on the Test tab, a measurement is a measurement again, not a stored record
        app.back()
        app.back()
        // Leaving the records screen resets the read flag and returns the main screen to tab 0, so
        // the next tap measures on the instrument.
        assertFalse(MyApplication.isRead)
        assertEquals(0, main.index)
        app.click(main.findViewById(R.id.mRbType))
        app.waitUntil("the standard measured") { main.findViewById<TextView>(R.id.mTvTypeColor).text.startsWith("#") }
    }
}
