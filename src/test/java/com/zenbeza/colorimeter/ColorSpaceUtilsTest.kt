package com.zenbeza.colorimeter

import com.zenbeza.colorimeter.utils.ColorSpaceUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ColorSpaceUtilsTest {
    @Test
    fun parameterCountFollowsTheColourSpaceAndUnknownCodesFallBackToLab() {
        assertEquals(3, ColorSpaceUtils.computeColorSpaceParamQuantity(0))
        assertEquals(0, ColorSpaceUtils.computeColorSpaceParamQuantity(99))
        assertEquals("CIE-Lab", ColorSpaceUtils.getColorSpaceBean(99).name)
    }
}
