/*
 * Tests measuring on the Test tab, from the instrument's reply through to the screen, the
 * database, the alarm and the chart. A flat reading gives a constant curve, so its L* follows as
 * 116·∛Y − 16. Settings are written through DeviceHelper, and the tab picks them up after
 * pauseAndResume. The instrument can be told to leave chosen commands unanswered, which is how the
 * timeout is tested.
 */
package com.zenbeza.colorimeter.ui.test

import android.media.SoundPool
import android.os.Vibrator
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.LineData
import com.zenbeza.colorimeter.AppHarness
import com.zenbeza.colorimeter.Helper.DeviceHelper
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.data.AppDataBase
import com.zenbeza.colorimeter.utils.SoundPoolUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Measuring on the Test tab: frames from the instrument stand-in, values from native-lib. */
@RunWith(RobolectricTestRunner::class)
class MeasureTest {
    /**
     * Reads several of the tab's texts in the order given, so they can be compared as one list.
     */
    private fun TestFragment.texts(vararg ids: Int) = ids.map { text(it) }

    @Test
    fun standardThenSamplesShowValuesDifferencesAndVerdict() = AppHarness().use { app ->
        val tab = app.testTab("tt_measure", fresh = true)
        val db = AppDataBase.getDBInstace()
        // The alarm tone is on and both vibrations are off, so the vibrator later reflects the
        // alarm vibration alone.
        DeviceHelper.setAlarmTone(true)
        DeviceHelper.setAlarmVibration(false)
        DeviceHelper.setMeasureVibration(false)
        // a sample before any standard: the tab asks for a standard and stores nothing
        app.measure(tab, R.id.mRbSample, flat(0.5))
        assertEquals("请先测取标样", app.lastToast())
        // This check holds only if no project existed before the test.
        assertTrue(db.getProjectTestDao().loadList("").isEmpty())
        // flat 50 %: a neutral grey, L* = 116·0.5^(1/3) − 16 = 76.07; the first standard creates the project
        app.measure(tab, R.id.mRbType, flat(0.5))
        val project = db.getProjectTestDao().loadList("").single()
        // The project created by the first standard is the one the tab names.
        assertEquals(project.name, tab.text(R.id.mTvName))
        assertEquals(listOf("Standard1", "76.07", "0.0", "0.0", "#bcbcbc"),
            tab.texts(R.id.mTvType, R.id.mTvTypeParam1, R.id.mTvTypeParam2, R.id.mTvTypeParam3, R.id.mTvTypeColor))
        // The sound pool is private to SoundPoolUtil, so reflection reads it to inspect what was
        // played.
        val pool = SoundPoolUtil::class.java.getDeclaredField("soundPool").apply { isAccessible = true }
            .get(SoundPoolUtil.getInstance()) as SoundPool
        // Clears the sounds played so far, so the checks below see only the samples' sounds.
        shadowOf(pool).clearPlayed()
        val vibrator = shadowOf(app.app.getSystemService(Vibrator::class.java))
        val formula = tab.requireView().findViewById<TextView>(R.id.mTvFormula)
        // 52 %: ΔL* +1.21, within the tolerance 2.00; no alarm
        app.measure(tab, R.id.mRbSample, flat(0.52))
        assertEquals(listOf("Sample1", "77.28", "1.21", "Pass", "ΔE*ab= 1.21  Pass", "#bfbfbf"),
            tab.texts(R.id.mTvSample, R.id.mTvSampleParam1, R.id.mTvDiff1, R.id.mTvDiffResult1, R.id.mTvFormula, R.id.mTvSampleColor))
        assertEquals(ContextCompat.getColor(app.app, R.color.tv_green), formula.currentTextColor)
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.baojing))
        // 55 %: ΔL* +2.97 fails; the alarm sounds (alarm tone on) and doesn't vibrate (alarm vibration off)
        app.measure(tab, R.id.mRbSample, flat(0.55))
        assertEquals(listOf("Sample2", "79.04", "2.97", "Lighter", "ΔE*ab= 2.97  Fail"),
            tab.texts(R.id.mTvSample, R.id.mTvSampleParam1, R.id.mTvDiff1, R.id.mTvDiffResult1, R.id.mTvFormula))
        assertEquals(ContextCompat.getColor(app.app, R.color.tv_red), formula.currentTextColor)
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.baojing))
        assertFalse(vibrator.isVibrating)
        // With alarm vibration on, a sample at 56 % (ΔL* about 3.5) fails again and must now
        // vibrate.
        DeviceHelper.setAlarmVibration(true)
        app.measure(tab, R.id.mRbSample, flat(0.56))
        assertTrue(vibrator.isVibrating)
        // the curves of the standard and of the last sample, in percent
        val curves = (tab.requireView().findViewById<LineChart>(R.id.lineChart).data as LineData).dataSets
        // distinct().single() requires each curve to be flat; the levels are the standard's 50 and
        // the last sample's 56.
        assertEquals(listOf(50f, 56f), curves.map { c -> (0 until c.entryCount).map { c.getEntryForIndex(it).y }.distinct().single() })
        // stored: the standard in the project, the three samples under it
        val standard = db.getTestTypeDao().loadList(project.id!!).single()
        assertEquals("Standard1 bcbcbc", standard.name + " " + standard.color)
        // All three samples, passing or failing, are stored under the standard in measuring order.
        assertEquals(listOf("Sample1", "Sample2", "Sample3"), db.getTestSampleDao().loadList(standard.id!!).map { it.name })
    }

    @Test
    fun specialColourSpacesShowTheirLines() = AppHarness().use { app ->
        val tab = app.testTab("tt_spaces")
        app.measure(tab, R.id.mRbType, ramp(0.2))
        app.measure(tab, R.id.mRbSample, ramp(0.22))
        // Maps each colour space code to the line the tab shows once it is applied. Code 13 is
        // read from three fields, and the others from the first difference result line.
        val lines = listOf(13, 18, 19, 20, 21, 34).associateWith { cs ->
            // the colour space as the settings screen stores it; the tab takes it up when it comes back
            DeviceHelper.setDeviceConfig(DeviceHelper.getDeviceConfig()!!.apply { colorSpace = cs })
            app.pauseAndResume(tab.requireActivity())
            if (cs == 13) tab.texts(R.id.mTvParam1, R.id.mTvTypeParam1, R.id.mTvSampleParam1).joinToString(" | ")
            else tab.text(R.id.mTvDiffResult1)
        }
        assertEquals(mapOf(13 to "H | 0.8Y 7.6/5.0 | 0.8Y 7.7/4.9", 18 to "Milm:0.18", 19 to "Opacity:96.17%",
            20 to "(SWL)/(SUM)/(WSUM):86.42%/87.83%/88.26%", 21 to "(SF)/(CF):4-5/4", 34 to "Color555:555"), lines)
        // This is checked after the loop, so it covers only the colour space set last.
        assertEquals(View.GONE, tab.requireView().findViewById<View>(R.id.mTvDiffResult2).visibility)
    }

    @Test
    fun averageOfThreeReadingsStoresOneStandard() = AppHarness().use { app ->
        val tab = app.testTab("tt_avg")
        DeviceHelper.setAvgTestNumber(3) // as the averaging screen stores it
        // pauseAndResume makes the tab take up the new count.
        app.pauseAndResume(tab.requireActivity())
        app.measure(tab, R.id.mRbType, flat(0.4))
        // The first of three readings shows as 1/3 with its own values: 116·0.4^(1/3) − 16 =
        // 69.47.
        assertEquals(listOf("1/3", "L*:69.47 a*:0.0 b*:0.0"), tab.texts(R.id.mTvAvgNumber, R.id.mTvAvgValue))
        val db = AppDataBase.getDBInstace()
        // The first reading already creates the project.
        val project = db.getProjectTestDao().loadOne("")!!
        app.measure(tab, R.id.mRbType, flat(0.5))
        assertEquals("2/3", tab.text(R.id.mTvAvgNumber))
        // The count is taken after the second reading, so the check below proves the third reading
        // adds exactly one standard.
        val stored = db.getTestTypeDao().loadCount(project.id!!)
        app.measure(tab, R.id.mRbType, flat(0.6))
        // one standard of the mean reflectance, 50 % (0x1388 ‱ at each of the 31 points)
        assertEquals(View.GONE, tab.requireView().findViewById<View>(R.id.mLlAvgTest).visibility)
        // The mean of 40, 50 and 60 % is 50 %, so the values equal those of a single flat 50 %
        // reading.
        assertEquals(listOf("76.07", "#bcbcbc"), tab.texts(R.id.mTvTypeParam1, R.id.mTvTypeColor))
        val standards = db.getTestTypeDao().loadList(project.id!!)
        assertEquals(stored + 1, standards.size)
        assertTrue(standards.last().data.endsWith("1388".repeat(31)))
    }

    @Test
    fun secondLightSourceRecomputesTheReadings() = AppHarness().use { app ->
        val tab = app.testTab("tt_light")
        app.measure(tab, R.id.mRbType, ramp(0.2))
        // Under the default D65/10° the ramp standard reads these values.
        assertEquals(listOf("76.20", "6.35", "24.34"), tab.texts(R.id.mTvTypeParam1, R.id.mTvTypeParam2, R.id.mTvTypeParam3))
        // The button switches to the second light source and observer, and the standard's values
        // are recomputed without measuring again.
        app.click(tab.requireView().findViewById(R.id.mTvBtn))
        assertEquals(listOf("A/2°", "78.71", "11.27", "25.91"), tab.texts(R.id.mTvBtn, R.id.mTvTypeParam1, R.id.mTvTypeParam2, R.id.mTvTypeParam3))
        // a sample taken now asks the instrument for the second pair: light source A (0), 2° (1)
        app.measure(tab, R.id.mRbSample, ramp(0.22))
        // Of the frames the instrument received, the last one with 0xC7 at index 4 is checked; its
        // indices 6 and 10 must hold 0 and 1.
        val sent = app.instrument.received.last { it[4] == 0xC7.toByte() }
        assertEquals(listOf(0, 1), listOf(sent[6].toInt(), sent[10].toInt()))
        assertEquals(listOf("79.85", "1.15", "ΔE*ab= 1.42  Pass"), tab.texts(R.id.mTvSampleParam1, R.id.mTvDiff1, R.id.mTvFormula))
        // Switching back recomputes both readings for D65/10°, giving 77.41 − 76.20 = 1.21 in L*.
        app.click(tab.requireView().findViewById(R.id.mTvBtn))
        assertEquals(listOf("D65/10°", "76.20", "77.41", "ΔE*ab= 1.46  Pass"),
            tab.texts(R.id.mTvBtn, R.id.mTvTypeParam1, R.id.mTvSampleParam1, R.id.mTvFormula))
    }

    @Test
    fun unansweredMeasurementTimesOutAndTheQueueMovesOn() = AppHarness().use { app ->
        val tab = app.testTab("tt_timeout")
        app.measure(tab, R.id.mRbType, flat(0.5))
        // silentTo holds command codes the instrument leaves unanswered; pointAt sets the reading
        // for the next measurement.
        app.instrument.silentTo += 0xC7
        app.instrument.pointAt(flat(0.55))
        app.click(tab.requireView().findViewById(R.id.mRbSample))
        val testing = dialog()
        app.later(4900)
        assertTrue(testing.isShowing) // the instrument's 5 s a command haven't passed
        // These 200 ms take the clock to 5100 ms, past the limit.
        app.later(200)
        assertEquals("Measurement timed out, please try again", app.lastToast())
        assertFalse(testing.isShowing)
        // The sample label keeps its placeholder, so nothing was recorded.
        assertEquals("Sample", tab.text(R.id.mTvSample))
        // the queue is free again: the next measurement goes out and is shown
        app.instrument.silentTo.clear()
        app.measure(tab, R.id.mRbSample, flat(0.55))
        // The retry is named Sample1, so the timed-out attempt used no number; 79.04 is the 55 %
        // reading.
        assertEquals(listOf("Sample1", "79.04"), tab.texts(R.id.mTvSample, R.id.mTvSampleParam1))
    }
}
