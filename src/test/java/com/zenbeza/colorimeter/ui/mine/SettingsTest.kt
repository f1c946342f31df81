package com.zenbeza.colorimeter.ui.mine

import android.app.AlertDialog
import android.text.SpannableString
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zenbeza.colorimeter.AppHarness
import com.zenbeza.colorimeter.Helper.DeviceHelper
import com.zenbeza.colorimeter.MyApplication
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.entity.DeviceConfig
import com.zenbeza.colorimeter.ui.activity.MainActivity
import com.zenbeza.colorimeter.ui.colors.dialog
import com.zenbeza.colorimeter.ui.colors.row
import com.zenbeza.colorimeter.ui.mine.activity.CalculationCoefficientActivity
import com.zenbeza.colorimeter.ui.mine.activity.CalibrationActivity
import com.zenbeza.colorimeter.ui.mine.activity.LightModeSelectActivity
import com.zenbeza.colorimeter.ui.mine.activity.NumSettingActivity
import com.zenbeza.colorimeter.ui.mine.activity.TestSettingActivity
import com.zenbeza.colorimeter.ui.mine.activity.UVModelActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private fun AppHarness.settings(user: String): TestSettingActivity {
        val main = signIn(user)
        connect()
        click(main.findViewById(R.id.mMiTestSetting))
        return follow() as TestSettingActivity
    }

    /**
     * Settings rows are compound views, so the value is looked up inside the row by inner,
     * defaulting to its value text.
     */
    private fun TestSettingActivity.text(id: Int, inner: Int = R.id.mTvValue) = findViewById<View>(id).findViewById<TextView>(inner).text.toString()

    private fun TestSettingActivity.label(id: Int) = findViewById<TextView>(id).text.toString()

    /** Taps a parameter row and picks [item] from its list. */
    private fun AppHarness.choose(s: TestSettingActivity, id: Int, item: String) {
        click(s.findViewById(id))
        val pick = follow() as LightModeSelectActivity
        click(row(pick.findViewById(R.id.mRvList), item))
        back()
    }

    /** Types [text] on the number screen that [id] opens. */
    private fun AppHarness.number(s: TestSettingActivity, id: Int, text: String): NumSettingActivity {
        click(s.findViewById(id))
        val n = follow() as NumSettingActivity
        type(n.findViewById(R.id.mEtNum), text)
        return n
    }

    /**
     * Counting 0xC5 commands first means an earlier sync can't satisfy the wait; the success toast
     * must also show.
     */
    private fun AppHarness.sync(s: TestSettingActivity) {
        val n = sent(0xC5).size
        click(s.findViewById(R.id.mTvSyncToInstrument))
        waitUntil("the sync") { sent(0xC5).size > n && lastToast() == s.getString(R.string.sync_success) }
    }

    /** The link drops and comes back: the app reads the instrument's configuration again. */
    private fun AppHarness.reconnect(): DeviceConfig {
        val n = sent(0xC4).size
        instrument.dropLink()
        waitUntil("the link down") { !MyApplication.instance.isBleConnected() }
        waitUntil("the configuration again") { later(5000); sent(0xC4).size > n && MyApplication.instance.isBleConnected() }
        later(100)
        return DeviceHelper.getDeviceConfig()!!
    }

    /**
     * Takes Ints so values such as 0xFF can be written without a cast for each byte.
     */
    private fun bytes(vararg b: Int) = ByteArray(b.size) { b[it].toByte() }

    @Test
    fun parametersAreChosenSyncedToTheInstrumentAndComeBackFromIt() = AppHarness().use { app ->
        val s = app.settings("minetab-params")
        assertEquals("Model:ColorCat", s.text(R.id.mTvDeviceModel, R.id.mTvKey).replace(" ", ""))
        assertEquals("ColorCat", s.text(R.id.mSeries))
        // While connected, the series row opens nothing, so the top screen is still the settings
        // screen.
        app.click(s.findViewById(R.id.mSeries)) // the series can't change while connected
        assertTrue(app.follow() === s)

        app.choose(s, R.id.mLightMode, "SCE")
        app.choose(s, R.id.mColorSpace, "CIE-LCh")
        app.choose(s, R.id.mColorDifference, "ΔE*00")
        app.choose(s, R.id.mColorMeshFormula, "ΔE*94")
        app.choose(s, R.id.mLightSource1, "D50")
        app.choose(s, R.id.mAngle1, "2°")
        app.choose(s, R.id.mLightSource2, "F2(CWF)")
        app.choose(s, R.id.mAngle2, "10°")
        assertEquals(listOf("SCE", "CIE-LCh", "ΔE*00", "ΔE*94", "D50", "2°", "F2(CWF)", "10°"),
            listOf(R.id.mLightMode, R.id.mColorSpace, R.id.mColorDifference, R.id.mColorMeshFormula,
                R.id.mLightSource1, R.id.mAngle1, R.id.mLightSource2, R.id.mAngle2).map { s.text(it) })
        app.click(s.findViewById(R.id.mUvModel))
        app.click((app.follow() as UVModelActivity).findViewById(R.id.mCbUV1))
        app.back()
        app.click(s.findViewById(R.id.mCalculationCoefficient))
        val coefficients = app.follow() as CalculationCoefficientActivity
        app.type(coefficients.findViewById<View>(R.id.mEiECmcL).findViewById(R.id.mEtContent), "1.5")
        // A non-number is not taken: after the round trip the ΔE00 kL coefficient is still 1.0.
        app.type(coefficients.findViewById<View>(R.id.mEiE00KL).findViewById(R.id.mEtContent), "x") // not a number: kept
        app.back()

        app.sync(s)
        val c = app.instrument.config
        // Following the test's own notes, D50 is stored as 2 and F2(CWF) as 7 in the two
        // light-source bytes.
        assertArrayEquals(bytes(2, 7), c.copyOfRange(10, 12))          // light sources D50, F2
        assertEquals(1, c[17].toInt())                                  // CIE-LCh
        assertEquals(6, c[55].toInt())                                  // ΔE*00
        // The coefficients go out as tenths: the typed 1.5 becomes 15 and each untouched 1.0 stays
        // 10.
        assertArrayEquals(bytes(10, 10, 10, 10, 10, 10, 15, 10), c.copyOfRange(56, 64)) // CMC l 1.5
        assertArrayEquals(bytes(1, 0), c.copyOfRange(76, 78))          // 2°, 10°
        assertEquals(1, c[79].toInt())                                  // SCE
        assertEquals(1, c[85].toInt())                                  // UV 1 on

        val back = app.reconnect()
        // The config read back holds the same codes that were sent: SCE 1, CIE-LCh 1, ΔE*00 6, D50
        // 2, 2° 1, F2 7, 10° 0 and UV 1 on.
        assertEquals(listOf(1, 1, 6, 2, 1, 7, 0, 1), listOf(back.lightMode, back.colorSpace, back.colorDifference,
            back.lightSource1, back.angle1, back.lightSource2, back.angle2, back.uv1))
        assertEquals(1.5, back.coefficientConfig.e_cmc_l!!, 1e-9)
        assertEquals(1.0, back.coefficientConfig.e_00_kl!!, 1e-9)
        assertEquals(5, back.colorMeshDifference)

        // an instrument without a second light source and angle, then one with them: the rows follow
        fun seconds() = listOf(R.id.mLightSource2, R.id.mAngle2).map { s.findViewById<View>(it).isShown }
        // With 0xFF in the second light-source and second-angle bytes, both rows are hidden once
        // the config is read again and the screen resumes.
        app.instrument.configure(11, 0xFF); app.instrument.configure(77, 0xFF)
        app.reconnect(); app.pauseAndResume(s)
        assertEquals(listOf(false, false), seconds())
        // Valid codes (F2 7, 10° 0) in the same bytes bring both rows back.
        app.instrument.configure(11, 7); app.instrument.configure(77, 0)
        app.reconnect(); app.pauseAndResume(s)
        assertEquals(listOf(true, true), seconds())
    }

    @Test
    fun tolerancesResultTextsPrefixesAndLanguageAreKeptSyncedAndRestored() = AppHarness().use { app ->
        val s = app.settings("minetab-tolerance")
        // Tab 1 holds the tolerances and the pass and fail texts.
        app.tab(s, 1)
        fun lab(id: Int, field: Int) = s.findViewById<View>(id).findViewById<EditText>(field)
        app.type(lab(R.id.mLabL, R.id.mEtLabValue), ".")                // no number yet
        // 1.15 is stored in hundredths and rounded, so it reaches the instrument as 115.
        app.type(lab(R.id.mLabL, R.id.mEtLabValue), "1.15")             // 114.999… hundredths
        app.type(lab(R.id.mLabA, R.id.mEtLabValue), "4")
        // An emptied field falls back to 2, which the sync sends as 200.
        app.type(lab(R.id.mLabA, R.id.mEtLabValue), "")                // emptied: back to 2
        app.type(lab(R.id.mLabL, R.id.mEtLabConclusion1), "L fine")
        app.type(s.findViewById(R.id.mEtColorDifference), "2.3")
        // Edits are pushed straight into the Editable so the input filter decides; the text must
        // still read 2.3 after both are refused.
        s.findViewById<EditText>(R.id.mEtColorDifference).text.run {
            insert(1, "1")                     // 21.3: over 20, refused
            insert(2, SpannableString("."))    // a second point, as a keyboard sends it: refused
            assertEquals("2.3", toString())
        }
        app.type(s.findViewById(R.id.mEtColorDifferenceConclusion1), "Good")
        app.type(s.findViewById(R.id.mEtColorDifferenceConclusion2), "Bad")

        app.tab(s, 3)
        // Tab 3 holds the measurement count, the name prefixes, the language and restore defaults.
        app.number(s, R.id.mLlNumSetting, "3")
        app.back()
        // 0 is not taken as a count: the field is emptied and the label keeps 3.
        val n = app.number(s, R.id.mLlNumSetting, "0")                   // not a count: the field empties
        assertEquals("", n.findViewById<EditText>(R.id.mEtNum).text.toString())
        app.back()
        assertEquals("3", s.label(R.id.mTvNumber))
        app.type(s.findViewById(R.id.mEtTypeStart), "AB")
        app.type(s.findViewById(R.id.mEtSampleStart), "CD")
        val mesh = s.findViewById<EditText>(R.id.mEtMeshStart).text.toString()
        // An emptied mesh prefix is not stored; the earlier text stays, as the check after leaving
        // the screen shows.
        app.type(s.findViewById(R.id.mEtMeshStart), "")                 // emptied: the prefix stays
        app.click(s.findViewById(R.id.mLlLanguage))
        shadowOf(dialog() as AlertDialog).clickOnItem(0)
        assertEquals("简体中文", s.label(R.id.mTvLanguage))

        app.sync(s)
        var c = app.instrument.config
        // Both tolerances arrive in hundredths: 115 for the 1.15 typed for L and 200 for the
        // emptied a value.
        assertArrayEquals(bytes(0xFF, 0, 115, 0, 0, 115, 0xFF, 0, 200, 0, 0, 200), c.copyOfRange(19, 31))
        // The colour-difference limit 2.3 arrives as 230.
        assertArrayEquals(bytes(0, 0, 230), c.copyOfRange(66, 69))
        // The count of 3 is in byte 91; after restore defaults the same byte reads 1.
        assertEquals(listOf(0, 1, 3), listOf(c[88].toInt(), c[89].toInt(), c[91].toInt()))
        assertEquals("AB" to "CD", app.instrument.typePrefix to app.instrument.samplePrefix)
        // Leaving the screen is what makes the texts and prefixes readable from DeviceHelper.
        app.back()
        assertEquals("L fine", DeviceHelper.getLabResult().l)
        assertEquals("Good" to "Bad", DeviceHelper.getColorDifferenceResult().let { it.pass to it.fail })
        assertEquals(mesh, DeviceHelper.getPrefixConfig()!!.mesh)

        // restore defaults, and the instrument gets them
        app.click((app.top() as MainActivity).findViewById(R.id.mMiTestSetting))
        val again = app.follow() as TestSettingActivity
        app.tab(again, 1)
        // Emptying the pass and fail texts does not overwrite them: the stored Good and Bad remain
        // after restore.
        app.type(again.findViewById(R.id.mEtColorDifferenceConclusion1), "") // emptied: the stored texts stay
        app.type(again.findViewById(R.id.mEtColorDifferenceConclusion2), "")
        app.tab(again, 3)
        // Restore defaults refills the fields on the screen at once, so the type prefix reads
        // Standard before any sync.
        app.click(again.findViewById(R.id.mTvRestoreDefault))
        assertEquals("Standard", again.findViewById<EditText>(R.id.mEtTypeStart).text.toString())
        app.sync(again)
        c = app.instrument.config
        // After restore, the L and a tolerances and the colour-difference limit all go back to
        // 200, that is 2.00.
        assertArrayEquals(bytes(0xFF, 0, 200, 0, 0, 200), c.copyOfRange(19, 25))
        assertArrayEquals(bytes(0, 0, 200), c.copyOfRange(66, 69))
        assertEquals("Standard" to "Sample", app.instrument.typePrefix to app.instrument.samplePrefix)
        assertEquals(1, c[91].toInt())
        app.back()
        assertEquals("Good" to "Bad", DeviceHelper.getColorDifferenceResult().let { it.pass to it.fail })
    }

    @Test
    fun calibrationStatusWhiteAndBlackCalibrationAndValidityDays() = AppHarness().use { app ->
        val s = app.settings("minetab-calibration")
        // Tab 2 holds the white and black calibration panels and their validity days.
        app.tab(s, 2)
        assertTrue(s.findViewById<View>(R.id.mClWhite).isShown && s.findViewById<View>(R.id.mClBlack).isShown)
        assertEquals("5 days" to "15 days", s.label(R.id.mTvWhiteDay) to s.label(R.id.mTvBlackDay))
        assertEquals("Calibrated", s.label(R.id.mTvWhiteHint))

        // white: the write refused, the calibration failing, then on retry
        fun failed() = dialog().isShowing && dialog().findViewById<TextView>(R.id.mTvContent)?.text == s.getString(R.string.calibration_failure_hint)
        val lastWhite = DeviceHelper.getDeviceConfig()!!.calibrationConfig.whiteDate
        app.instrument.refusesWrites = true
        app.click(s.findViewById(R.id.mIvWhite))
        val white = app.follow() as CalibrationActivity
        app.click(white.findViewById(R.id.mTvCalibration))
        app.waitUntil("the write failure") { failed() }
        app.instrument.refusesWrites = false
        app.instrument.calibrates = false
        app.click(dialog().findViewById(R.id.mBtnConfirm))
        app.waitUntil("the failure") { failed() }
        app.instrument.calibrates = true
        app.click(dialog().findViewById(R.id.mBtnConfirm))
        app.waitUntil("the calibration") { white.isFinishing }
        assertEquals("Calibrated", app.lastToast())
        // Two 0xC6 commands are recorded, both with 1 in byte 5; black's command below carries 0.
        assertEquals(listOf(1, 1), app.sent(0xC6).map { it[5].toInt() })
        app.back()
        // A successful white calibration moves the stored white date past its old value.
        assertTrue(DeviceHelper.getDeviceConfig()!!.calibrationConfig.whiteDate.after(lastWhite))
        assertEquals("Calibrated", s.label(R.id.mTvWhiteHint))

        app.click(s.findViewById(R.id.mIvBlack))
        val black = app.follow() as CalibrationActivity
        app.click(black.findViewById(R.id.mTvCalibration))
        app.waitUntil("the black calibration") { black.isFinishing }
        assertEquals(0, app.sent(0xC6).last()[5].toInt())
        app.back()

        // validity days: 7, and 0 is refused
        app.number(s, R.id.mLlWhiteDay, "7")
        app.back()
        // 0 days is not taken: the field empties and the label stays at 7 days.
        val zero = app.number(s, R.id.mLlWhiteDay, "0")
        assertEquals("", zero.findViewById<EditText>(R.id.mEtNum).text.toString())
        app.back()
        assertEquals("7 days", s.label(R.id.mTvWhiteDay))
        app.sync(s)
        // The white validity days are sent in config byte 110.
        assertEquals(7, app.instrument.config[110].toInt())
        assertEquals(7, app.reconnect().calibrationConfig.whiteDays)

        // an instrument without black calibration, then one without white: the other panel stays
        fun panels() = listOf(R.id.mClWhite, R.id.mClBlack).map { s.findViewById<View>(it).isShown }
        // Byte 108 decides the panels: 0x0F leaves only the white panel shown, 0xF0 only the black
        // one.
        app.instrument.configure(108, 0x0F)
        app.reconnect(); app.pauseAndResume(s)
        assertEquals(listOf(true, false), panels())
        app.instrument.configure(108, 0xF0)
        app.reconnect(); app.pauseAndResume(s)
        assertEquals(listOf(false, true), panels())
    }
}
