package com.zenbeza.colorimeter.utils

import com.zenbeza.colorimeter.Helper.DeviceHelper
import com.zenbeza.colorimeter.entity.DeviceConfig
import com.zenbeza.colorimeter.hosts.instrument.InstrumentStandIn
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.hypot
import kotlin.math.roundToInt

/** The colour maths of native-lib as the app reaches it: SystemData with the data the instrument sends. */
@RunWith(RobolectricTestRunner::class)
class ColourMathTest {
    init {
        System.loadLibrary("native-lib") // as MainActivity does
    }

    /** A spectrum as the instrument sends it: reflectance factors at 400, 410 … 700 nm, 2 bytes each in 1/10000. */
    private fun flat(r: Double) = "%04x".format((r * 10000).roundToInt()).repeat(31)

    /** A colour-space record: 8 fields of a sign byte and a 3-byte magnitude in 1/10000; unused fields FF. */
    private fun record(vararg v: Double) = (0 until 8).joinToString("") {
        if (it < v.size) "%02x%06x".format(if (v[it] < 0) 1 else 0, (abs(v[it]) * 10000).roundToInt()) else "ffffffff"
    }

    private fun param(cs: Int, data: String, observer: Int = 0, light: String = "D65") =
        SystemData.getColorSpaceParam(240, observer, SystemData.queryLightSource(light), cs, data)

    @Test
    fun spectrumToXyzAndLabUnderTheIlluminantsAndObservers() {
        // CIE 15:2004 CIELAB (Y/Yn = 0.5 gives L* 76.07); ASTM E308 white points of the perfect diffuser (X, Z)
        assertArrayEquals(doubleArrayOf(76.07, 0.0, 0.0), param(0, flat(0.5)).copyOf(3), 0.005)
        assertArrayEquals(doubleArrayOf(94.811 / 2, 50.0, 107.304 / 2), param(4, flat(0.5)).copyOf(3), 0.03)
        // observer 0 = 10°, 1 = 2°; within 0.25 with the instrument's 10 nm data over 400-700 nm
        listOf(Triple(1, "A", 109.850 to 35.585), Triple(1, "C", 98.074 to 118.232), Triple(1, "D65", 95.047 to 108.883),
            Triple(0, "D50", 96.720 to 81.427), Triple(0, "D75", 94.416 to 120.641), Triple(0, "F11(TL84/NBF)", 103.866 to 65.627)
        ).forEach { (observer, light, xz) ->
            val xyz = param(4, flat(1.0), observer, light)
            assertArrayEquals("$light/$observer", doubleArrayOf(xz.first, 100.0, xz.second), xyz.copyOf(3), 0.25)
        }
    }

    @Test
    fun otherColourSpaces() {
        // CIE 15:2004 (D65/10° white x 0.3138 y 0.3310; whiteness 100, tint 0 of the perfect diffuser); Hunter (L = 100·√(Y/Yn));
        // DIN 6176 (L99 = 100 at L* = 100); ASTM E313 (YI 0 of the perfect diffuser); IEC 61966-2-1 sRGB red and blue
        assertArrayEquals(doubleArrayOf(100.0, 0.3138, 0.3310), param(5, flat(1.0)).copyOf(3), 3e-4)
        assertArrayEquals(doubleArrayOf(70.71, 0.0, 0.0), param(3, flat(0.5)).copyOf(3), 0.005)
        assertEquals(100.0, param(7, flat(1.0))[0], 0.005)
        assertArrayEquals(doubleArrayOf(100.0, 0.0), param(30, flat(1.0)).copyOf(2), 0.005)
        assertEquals(0.0, param(17, flat(1.0))[0], 0.1)
        assertEquals("bcbcbc", SystemData.getRGB16String(240, 0, flat(0.5)))
        mapOf(0 to doubleArrayOf(53.2408, 80.0925, 67.2032), 1 to doubleArrayOf(53.2408, 104.5518, 39.9990),
            4 to doubleArrayOf(41.24, 21.26, 1.93), 5 to doubleArrayOf(21.26, 0.64, 0.33)
        ).forEach { (cs, red) -> assertEquals("space $cs", "ff0000", SystemData.getRGB16String(0, cs, record(*red))) }
        assertEquals("0000ff", SystemData.getRGB16String(0, 0, record(32.2970, 79.1875, -107.8602)))
    }

    @Test
    fun colourDifferenceFormulas() {
        // Sharma, Wu & Dalal (2005) CIEDE2000 test data, pairs 1, 7, 17, 25, 34; python-colormath's test pair
        // (0.9, 16.3, -2.22)/(0.7, 14.2, -1.80): ΔE*ab 2.151, ΔE*94 1.249, CMC(2:1) 1.443, ΔE00 1.523
        val before = DeviceHelper.getDeviceConfig()
        DeviceHelper.setDeviceConfig(DeviceConfig(InstrumentStandIn("ColorCat", "00:00:00:00:00:00").config)) // 2 decimals, CMC 2:1
        try {
            fun de(formula: String, std: DoubleArray, sam: DoubleArray) = SystemData.getTypeAndSampleColorAberration(
                record(*std), 0, record(*sam), 0, 0, 4, SystemData.colorDifferenceList.indexOf(formula))
            listOf(doubleArrayOf(50.0, 2.6772, -79.7751, 50.0, 0.0, -82.7485, 2.0425),
                doubleArrayOf(50.0, 0.0, 0.0, 50.0, -1.0, 2.0, 2.3669), doubleArrayOf(50.0, 2.5, 0.0, 73.0, 25.0, -18.0, 27.1492),
                doubleArrayOf(60.2574, -34.0099, 36.2677, 60.4626, -34.1751, 39.4387, 1.2644),
                doubleArrayOf(2.0776, 0.0795, -1.1350, 0.9033, -0.0636, -0.5514, 0.9082)
            ).forEach { assertEquals("%.2f".format(it[6]), de("ΔE*00", it.copyOfRange(0, 3), it.copyOfRange(3, 6))) }
            val std = doubleArrayOf(0.9, 16.3, -2.22)
            val sam = doubleArrayOf(0.7, 14.2, -1.80)
            assertEquals(listOf("2.15", "2.15", "1.25", "1.44", "1.52"),
                listOf("ΔE*ab", "ΔE*ch", "ΔE*94", "ΔE*CMC(l:c)", "ΔE*00").map { de(it, std, sam) })
        } finally {
            before?.let { DeviceHelper.setDeviceConfig(it) }
        }
    }

    @Test
    fun strengthMetamerismOpacityFastness555AndHarmony() {
        // Kubelka-Munk K/S = (1-R)²/2R (R 0.20: 1.6, R 0.10: 4.05); ISO 2471 contrast ratio; CIE 15:2004 metamerism index,
        // multiplicative correction; grey scales ISO 105-A02/A05 (ΔE 1.7, 3.4, 6.8: change 4, 3, 2) and A03/A04 (4.3, 8.5: staining 4, 3)
        assertArrayEquals(DoubleArray(3) { 253.125 }, SystemData.GetStrengthResultFunction(flat(0.2), 240, flat(0.1), 240, 0, 4), 1e-6)
        assertEquals(90.0, SystemData.GetFinalOpacityFunction(flat(0.45), 240, flat(0.5), 240), 1e-6)
        val mi = SystemData.GetFinalMetamerismResultFunction(flat(0.5), 240, flat(0.4), 240, 0, 1, 4, 0)
        val dL = 116 * (Math.cbrt(0.5) - Math.cbrt(0.4)) // ΔL* of two greys, D65/10° and A/2°; none left after the correction
        assertArrayEquals(doubleArrayOf(dL, dL, 0.0), mi, 1e-6)
        fun grades(dL: Double) = String(SystemData.GetFinalColorFastnessFunction(record(50.0, 0.0, 0.0), 0, record(50.0 + dL, 0.0, 0.0), 0, 0, 4))
        assertEquals("5  5  ", grades(0.0))
        assertEquals(listOf("4", "3", "2"), listOf(1.7, 3.4, 6.8).map { grades(it).substring(3).trim() })
        assertEquals(listOf("4", "3"), listOf(4.3, 8.5).map { grades(it).substring(0, 3).trim() })
        // 555 shade sorting with TestFragment's tolerances: 5 inside ±2, one digit per block of 4 beyond
        val tolerance = doubleArrayOf(-2.0, 2.0, -2.0, 0.0, 2.0)
        fun shade(dL: Double) = SystemData.GetColor555Result(record(50.0, 20.0, 10.0), 0, record(50.0 + dL, 20.0, 10.0), 0, 0, 4, tolerance)[3].toInt()
        assertEquals(listOf(555, 555, 655, 455), listOf(0.0, 1.9, 3.0, -2.5).map { shade(it) })
        // hue-circle harmonies at the card's chroma: complement +180°, triad ±120°
        assertArrayEquals(doubleArrayOf(-20.0, -10.0), JNIUtils.getCollocation(1, 20.0, 10.0).copyOf(2), 1e-9)
        val triad = JNIUtils.getCollocation(3, 20.0, 10.0)
        val hue = Math.toDegrees(atan2(10.0, 20.0))
        assertEquals(hue + 120, Math.toDegrees(atan2(triad[1], triad[0])), 1e-9)
        assertEquals(hue - 120 + 360, Math.toDegrees(atan2(triad[3], triad[2])) + 360, 1e-9)
        assertEquals(hypot(20.0, 10.0), hypot(triad[2], triad[3]), 1e-9)
    }

    @Test
    fun munsellStandIn() {
        // ASTM D1535 Munsell value (Y = 19.27 at V 5, 57.62 at V 8), neutral greys N, under C/2°
        assertEquals("N 5.0/", SystemData.getMunsellColorSpaceParam(240, 1, 1, flat(0.1927))[0])
        assertEquals(8.0, param(13, flat(0.5762), 1, "C")[1], 0.005)
    }

    @Test
    fun valuesAreWrittenWithAPointOnAPhoneSetToAnotherLocale() {
        val locale = Locale.getDefault()
        Locale.setDefault(Locale.GERMANY) // writes 76,07
        try {
            assertEquals("76.07", SystemData.stringFormat(76.066, 2))
        } finally {
            Locale.setDefault(locale)
        }
    }
}
