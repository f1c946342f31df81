package com.zenbeza.colorimeter

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.zenbeza.colorimeter.Helper.DeviceHelper
import com.zenbeza.colorimeter.Helper.UserHelper
import com.zenbeza.colorimeter.hosts.instrument.InstrumentStandIn
import com.zenbeza.colorimeter.hosts.server.ServerStandIn
import com.zenbeza.colorimeter.retrofit.RetrofitFactory
import com.zenbeza.colorimeter.ui.activity.MainActivity
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/**
 * The app run as a user runs it, for tests: the stand-ins of the maker's server and of the instrument
 * are up, the app starts from its launcher, and each activity it starts is built as the phone would.
 * [close] destroys what was built, so that the event bus keeps no screen of an earlier test.
 */
class AppHarness : AutoCloseable {
    val server = ServerStandIn().start()
    val instrument: InstrumentStandIn
    val app = RuntimeEnvironment.getApplication()
    private val controllers = mutableListOf<ActivityController<out Activity>>()
    /** Activities covered by another one (paused and stopped, as on a phone) until they come back on top. */
    private val stopped = mutableSetOf<ActivityController<out Activity>>()
    /** Intents started for a result whose result has not been handed back yet. */
    private val requests = mutableListOf<Intent>()
    /** Intents for other apps (share, install, view) that the app started, oldest first. */
    val outside = mutableListOf<Intent>()

    init {
        System.setProperty(RetrofitFactory.SERVER, server.baseUrl)
        instrument = InstrumentStandIn.install()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        // UserHelper keeps the first test's Application (and its preferences) for the JVM's life:
        // start each test logged out, as a fresh install
        UserHelper.logout()
    }

    /** Starts the launcher activity of the manifest and the screens it opens; returns the one showing. */
    fun start(): Activity {
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val launcher = app.packageManager.queryIntentActivities(main, 0).first().activityInfo.name
        open<Activity>(main.setClassName(app, launcher))
        return follow()!!
    }

    /** Builds the activity of this intent and brings it to the front. */
    fun <T : Activity> open(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<T>
        val below = controllers.lastOrNull { !it.get().isFinishing && !it.get().isDestroyed && it !in stopped }
        below?.pause()
        val controller = Robolectric.buildActivity(cls, intent).setup()
        below?.stop()?.let { stopped += it }
        controllers += controller
        ShadowLooper.idleMainLooper()
        return controller.get()
    }

    /** Builds each activity that the app has started since the last call; returns the top one still open. */
    fun follow(): Activity? {
        while (true) {
            val next = shadowOf(app).nextStartedActivity ?: break
            if (next.component == null) outside += next else open<Activity>(next)
        }
        return top()
    }

    fun top(): Activity? = controllers.map { it.get() }.lastOrNull { !it.isFinishing && !it.isDestroyed }

    /**
     * Closes the activity on top (Back, or after it finished itself) and hands its result to the
     * activity that started it for one.
     */
    fun back(): Activity? {
        val controller = controllers.last { !it.get().isDestroyed }
        val activity = controller.get()
        if (!activity.isFinishing) activity.finish()
        (if (stopped.remove(controller)) controller else controller.pause().stop()).destroy()
        controllers.remove(controller)
        val caller = top() ?: return null
        val below = controllers.last { it.get() === caller }
        val covered = stopped.remove(below)
        if (covered) below.restart()
        // the request that started this activity, not merely the latest one (the list is last-in first-out)
        generateSequence { shadowOf(caller).nextStartedActivityForResult }.forEach { requests += it.intent }
        val started = requests.lastOrNull { it.filterEquals(activity.intent) }
        if (started != null) shadowOf(caller).receiveResult(started.also { requests.remove(it) }, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
        if (covered) below.resume()
        ShadowLooper.idleMainLooper()
        return follow()
    }

    /** The phone is turned: [activity] is made again from its saved state; returns the new one. */
    fun <T : Activity> recreate(activity: T): T {
        val controller = controllers.single { it.get() === activity }.recreate()
        ShadowLooper.idleMainLooper()
        @Suppress("UNCHECKED_CAST")
        return controller.get() as T
    }

    /** [activity] goes to the background and comes back to the front (its onPause, then onResume). */
    fun pauseAndResume(activity: Activity) {
        controllers.single { it.get() === activity }.pause().resume()
        ShadowLooper.idleMainLooper()
    }

    /** Idles the main thread, with real time for the background threads, until [done] holds. */
    fun waitUntil(what: String, seconds: Int = 15, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    /** Lets the app's clock run on by [millis] (delayed posts, the reconnect poll, timeouts). */
    fun later(millis: Long) = ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS)

    fun click(view: View) {
        view.performClick()
        ShadowLooper.idleMainLooper()
    }

    fun type(view: TextView, text: String) = view.setText(text)

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

    /** A server request outside the app, for setting up data (a second user, a stored folder). */
    fun post(path: String, json: String, token: String? = null): JSONObject {
        val request = Request.Builder().url(server.baseUrl + path).post(json.toRequestBody("application/json".toMediaType()))
        token?.let { request.header("Authorization", "Bearer $it") }
        return OkHttpClient().newCall(request.build()).execute().use { JSONObject(it.body!!.string()) }
    }

    /** Registers an account on the server (as the create-account screen does) and returns its token. */
    fun account(name: String, password: String = "secret1", phone: String = "13800138000"): String {
        post("getcode", """{"account":"$phone","type":"1"}""")
        post("register", """{"account":"$name","password":"$password","phone":"$phone","code":"${server.lastCode(phone)}"}""")
        return post("login", """{"account":"$name","password":"$password"}""").getString("data")
    }

    /** Starts the app and signs in through the login screen; returns the main screen. */
    fun signIn(name: String = "alice", password: String = "secret1"): MainActivity {
        account(name, password)
        val login = start()
        type(login.findViewById(R.id.mEtAccount), name)
        type(login.findViewById<View>(R.id.mEtPassword).findViewById(R.id.et_view), password)
        click(login.findViewById(R.id.mTvSignIn))
        waitUntil("the main screen") { follow() is MainActivity }
        return top() as MainActivity
    }

    /** Stores the instrument as the app's scan list does and lets the 5 s reconnect poll reach it. */
    fun connect() {
        DeviceHelper.setMac(instrument.mac)
        DeviceHelper.setBleName(instrument.name)
        waitUntil("the instrument's config") {
            later(5000)
            MyApplication.instance.isBleConnected() && DeviceHelper.getDeviceConfig() != null
        }
    }

    override fun close() {
        controllers.reversed().forEach { if (!it.get().isDestroyed) (if (it in stopped) it else it.pause().stop()).destroy() }
        controllers.clear()
        stopped.clear()
        server.stop()
    }
}
