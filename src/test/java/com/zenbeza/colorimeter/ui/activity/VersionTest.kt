/*
 * At sign-in, MainActivity starts VersionService. The service offers a newer version set on the
 * harness server, then hands the downloaded file to the system installer as an outside intent.
 * From About, the same check reports an equal version as current. For a forced update the prompt
 * ignores Cancel, and Back finishes the prompt together with the activities under it.
 */
package com.zenbeza.colorimeter.ui.activity

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.zenbeza.colorimeter.AppHarness
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.service.VersionService
import com.zenbeza.colorimeter.ui.mine.activity.AboutActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VersionTest {
    @Test
    fun aNewerVersionIsOfferedAtStartAndItsFileGoesToTheInstaller() = AppHarness().use { app ->
        val apk = ByteArray(20000) { (it % 251).toByte() }
        // Version code 15 is above the installed one, which About shows as V1.0.14. The third
        // argument is 0 here and 1 in the forced case below.
        app.server.setVersion(15, "1.0.15", 0, apk)
        app.signIn("vera")
        // the service MainActivity started
        val started = shadowOf(app.app).nextStartedService
        assertEquals(VersionService::class.java.name, started.component!!.className)
        // The started service is only recorded, so it is built and created by hand from the
        // captured intent.
        Robolectric.buildService(VersionService::class.java, started).create()
        app.waitUntil("the update prompt") { app.follow() is VersionDialogActivity }
        app.click(app.top()!!.findViewById(R.id.mTxtSubmit))
        // follow runs inside the loop, so newly started activities keep being processed until the
        // install intent appears in outside.
        app.waitUntil("the installer") { app.follow(); app.outside.isNotEmpty() }
        val install = app.outside.single()
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The file is shared through the app's FileProvider. Its last path segment names the
        // downloaded file under filesDir.
        assertEquals("com.zenbeza.colorimeter.fileProvider", install.data!!.authority)
        assertArrayEquals(apk, File(app.app.filesDir, install.data!!.lastPathSegment!!).readBytes())
    }

    @Test
    fun aboutShowsTheVersionAndOffersOnlyANewerOneWhichIfForcedStays() = AppHarness().use { app ->
        val main = app.signIn("abel")
        val bar = main.findViewById<View>(R.id.mFrameLayout).parent as ViewGroup
        val tabs = (0 until bar.childCount).map { bar.getChildAt(it) }.filterIsInstance<TabLayout>().single()
        // Tab index 3 is the fourth tab, whose mMiAbout item opens AboutActivity.
        app.click(tabs.getTabAt(3)!!.view)
        app.click(main.mFragments[3].requireView().findViewById(R.id.mMiAbout))
        val about = app.follow() as AboutActivity
        assertEquals("Version\t\tV1.0.14", about.findViewById<TextView>(R.id.mTvVersion).text)

        // Same version code as installed: only a toast appears, and the screen stays on About.
        app.server.setVersion(14, "1.0.14", 0, ByteArray(10))
        app.click(about.findViewById(R.id.mTvUpdate))
        app.waitUntil("the answer") { app.lastToast() == "You have the latest version" }
        assertTrue(app.follow() is AboutActivity)

        app.server.setVersion(16, "1.0.16", 1, ByteArray(10))
        app.click(about.findViewById(R.id.mTvUpdate))
        app.waitUntil("the update prompt") { app.follow() is VersionDialogActivity }
        val prompt = app.top()!!
        app.click(prompt.findViewById(R.id.mTxtCancel))
        // On a forced update, Cancel leaves the prompt open.
        assertFalse(prompt.isFinishing)
        // Back on a forced update leaves the app
        prompt.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        // The finish reaches About and Main as well as the prompt.
        assertTrue(prompt.isFinishing && about.isFinishing && main.isFinishing)
    }
}
