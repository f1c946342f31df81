/*
 * A fresh start lands on LoginActivity. After signIn, the main screen's own tab bar switches among
 * four fragments. Each tab click must leave exactly one fragment unhidden, of the expected class
 * and actually on screen.
 */
package com.zenbeza.colorimeter.ui.activity

import android.view.View
import android.view.ViewGroup
import com.zenbeza.colorimeter.AppHarness
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.ui.colors.ColorsFragment
import com.zenbeza.colorimeter.ui.mesh.MeshFragment
import com.zenbeza.colorimeter.ui.mine.MineFragment
import com.zenbeza.colorimeter.ui.test.TestFragment
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun newUserSeesLoginAndSignedInUserReachesTheFourTabs() = AppHarness().use { app ->
        assertTrue(app.start() is LoginActivity)
        val main = app.signIn()
        // the activity's own tab bar, beside the fragments' frame (the Colours tab has a TabLayout of the same id)
        val bar = main.findViewById<View>(R.id.mFrameLayout).parent as ViewGroup
        // The bar is the TabLayout among mFrameLayout's siblings. single() fails the test if that
        // parent holds none or several.
        val tabs = (0 until bar.childCount).map { bar.getChildAt(it) }.filterIsInstance<TabLayout>().single()
        val kinds = listOf(TestFragment::class.java, MeshFragment::class.java, ColorsFragment::class.java, MineFragment::class.java)
        for (i in 0 until 4) {
            app.click(tabs.getTabAt(i)!!.view)
            // single() also fails when a switch leaves no fragment or two fragments visible.
            val shown = main.mFragments.single { !it.isHidden }
            assertEquals(kinds[i], shown.javaClass)
            assertTrue(shown.requireView().isShown)
        }
    }
}
