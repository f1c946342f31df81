package com.zenbeza.colorimeter

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zenbeza.colorimeter.hosts.instrument.InstrumentStandIn
import com.zenbeza.colorimeter.hosts.server.ServerStandIn
import com.zenbeza.colorimeter.retrofit.RetrofitFactory
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.io.FileOutputStream

/**
 * Starts the program outside a test run: `main` runs this class through JUnitCore, which boots the
 * Robolectric sandbox (the phone) with the stand-ins of the maker's server (on this machine) and of
 * the instrument in range. It launches the activity that the manifest declares as the launcher,
 * follows the activities that it starts, prints the screen that is left showing and renders it to
 * target/app-start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @Test
    fun launch() {
        val server = ServerStandIn().start()
        System.setProperty(RetrofitFactory.SERVER, server.baseUrl)
        InstrumentStandIn.install()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // The activity whose intent filter has MAIN and LAUNCHER within this package, as the
        // manifest declares it.
        val launcher = app.packageManager.queryIntentActivities(main, 0).first().activityInfo.name
        var intent: Intent? = main.setClassName(app, launcher)
        var shown: Activity? = null
        // Each round builds one activity, idles the main looper so its posted work runs, and takes
        // the next intent it started; the loop ends when nothing more was started.
        while (intent != null) {
            println("starting ${intent.component?.className}")
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(cls, intent).setup().visible().get()
            ShadowLooper.idleMainLooper()
            // An activity that finished itself during setup is passed over, so shown ends as the
            // latest activity still open.
            if (!activity.isFinishing) shown = activity
            intent = shadowOf(app).nextStartedActivity
        }
        val root = shown!!.window.decorView
        println("showing ${shown.javaClass.name}")
        dump(root, 0)
        // createBitmap rejects a zero width or height, so a view that was never laid out still
        // gets a 1×1 image.
        val bmp = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        // The system property app.screenshot overrides the output path.
        val out = File(System.getProperty("app.screenshot", "target/app-start.png"))
        FileOutputStream(out).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("rendered ${root.width}x${root.height} to ${out.absolutePath}")
        server.stop()
    }

    private fun dump(v: View, depth: Int) {
        // A view that is not visible is skipped together with its whole subtree.
        if (v.visibility != View.VISIBLE) return
        // The id's resource entry name, "?" when the lookup throws, and empty when the view has no
        // id.
        val id = if (v.id != View.NO_ID) try { v.resources.getResourceEntryName(v.id) } catch (e: Exception) { "?" } else ""
        val text = if (v is TextView && v.text.isNotEmpty()) " \"${v.text}\"" else ""
        println("  ".repeat(depth) + v.javaClass.simpleName + (if (id.isNotEmpty()) " #$id" else "") + text)
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1)
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // Prints each failure's stack trace and exits with 0 only when the test passed, 1
            // otherwise.
            val result = JUnitCore.runClasses(AppLauncher::class.java)
            result.failures.forEach { println(it.trace) }
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
