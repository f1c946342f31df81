/*
 * Checks two Mine tab settings that act outside the settings screen. The sound and vibration flags
 * are set, shown again on reopening, and then decide what a standard and a far-off sample
 * measurement play or vibrate, seen through Robolectric shadows. The language popup restarts the
 * main screen, and restarted() reaches the new instance so its menu and titles can be checked in
 * Chinese and English.
 */
package com.zenbeza.colorimeter.ui.mine

import android.media.SoundPool
import android.os.Vibrator
import android.widget.CheckBox
import android.widget.TextView
import com.zenbeza.colorimeter.AppHarness
import com.zenbeza.colorimeter.Helper.DeviceHelper
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.ui.activity.MainActivity
import com.zenbeza.colorimeter.ui.colors.popupItem
import com.zenbeza.colorimeter.ui.mine.activity.TestSettingActivity
import com.zenbeza.colorimeter.ui.mine.activity.VoiceAndVibrationActivity
import com.zenbeza.colorimeter.ui.test.flat
import com.zenbeza.colorimeter.ui.test.measure
import com.zenbeza.colorimeter.ui.test.testTab
import com.zenbeza.colorimeter.utils.SoundPoolUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SoundAndLanguageTest {
    @Test
    fun soundAndVibrationFlagsPersistAndMeasurementsFollowThem() = AppHarness().use { app ->
        val tab = app.testTab("minetab-sound")
        val main = tab.requireActivity() as MainActivity
        app.click(main.findViewById(R.id.mMiVoice))
        val voice = app.follow() as VoiceAndVibrationActivity
        // Measurement tone and alarm vibration on, alarm tone and measurement vibration off, so
        // each of the four flags has a visible effect below.
        val wanted = listOf(R.id.mCbMeasurementTone to true, R.id.mCbAlarmTone to false, R.id.mCbMeasureVibration to false, R.id.mCbAlarmVibration to true)
        // A tap toggles a box, so it is tapped only when its state differs from the one wanted.
        wanted.forEach { (id, on) -> voice.findViewById<CheckBox>(id).let { if (it.isChecked != on) app.click(it) } }
        app.back()
        // Reopening the screen shows the flags come from storage, not from the closed screen.
        app.click(main.findViewById(R.id.mMiVoice))
        val again = app.follow() as VoiceAndVibrationActivity
        assertEquals(wanted, wanted.map { (id, _) -> id to again.findViewById<CheckBox>(id).isChecked })
        app.back()

        // The SoundPool sits in a private field of the SoundPoolUtil singleton, so reflection
        // fetches it to get its shadow.
        val pool = shadowOf(SoundPoolUtil::class.java.getDeclaredField("soundPool").apply { isAccessible = true }.get(SoundPoolUtil.getInstance()) as SoundPool)
        val vibrator = shadowOf(app.app.getSystemService(Vibrator::class.java))
        // Clearing first means only sounds from the measurements below are counted.
        pool.clearPlayed()
        // A standard measurement plays the measurement tone and does not vibrate, since
        // measurement vibration is off.
        app.measure(tab, R.id.mRbType, flat(0.5))
        assertTrue(pool.wasResourcePlayed(R.raw.celiang))
        assertFalse(vibrator.isVibrating)
        // a sample far off the standard: the alarm vibrates, its tone is off
        app.measure(tab, R.id.mRbSample, flat(0.05))
        assertFalse(pool.wasResourcePlayed(R.raw.baojing))
        assertTrue(vibrator.isVibrating)
        assertEquals(300, vibrator.milliseconds)
        assertTrue(DeviceHelper.getMeasurementTone() && !DeviceHelper.getAlarmTone() && !DeviceHelper.getMeasureVibration() && DeviceHelper.getAlarmVibration())
    }

    /** The main screen the language change restarted (a finished login screen the harness still holds hears it too: closed). */
    private fun AppHarness.restarted(old: MainActivity): MainActivity {
        follow()
        repeat(3) { if (top() !is MainActivity || top() === old) back() }
        return top() as MainActivity
    }

    @Test
    fun languageSwitchesTheScreensBetweenChineseAndEnglish() = AppHarness().use { app ->
        val main = app.signIn("minetab-language")
        app.click(main.findViewById(R.id.mMiLanguage))
        // Choosing a language restarts the main screen, so the old one can't be checked for the
        // new texts.
        app.click(app.popupItem(R.id.mTvChinese))
        val zh = app.restarted(main)
        assertEquals("测量设置", zh.findViewById<android.view.View>(R.id.mMiTestSetting).findViewById<TextView>(R.id.mTvName).text.toString())
        app.click(zh.findViewById(R.id.mMiTestSetting))
        // The settings title is read too, so screens opened after the change are checked, not just
        // the restarted main screen.
        assertEquals("测量设置", (app.follow() as TestSettingActivity).findViewById<TextView>(R.id.mTxtTitle).text.toString())
        app.back()

        app.click(zh.findViewById(R.id.mMiLanguage))
        app.click(app.popupItem(R.id.mTvEnglish))
        // The Chinese main screen is the old one now, and switching back to English restarts it
        // again.
        val en = app.restarted(zh)
        assertEquals("Measurement settings", en.findViewById<android.view.View>(R.id.mMiTestSetting).findViewById<TextView>(R.id.mTvName).text.toString())
    }
}
