/*
 * These tests cover four login paths through AppHarness under Robolectric: a refused password, and
 * a stored login that skips the login screen on the next start. They also cover a language choice
 * that rebuilds the login screen, and a stale token that clears the stored user. Results that come
 * back later are awaited with waitUntil on a named condition. follow() is then used to read which
 * activity ended up on top.
 */
package com.zenbeza.colorimeter.ui.activity

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.zenbeza.colorimeter.AppHarness
import com.zenbeza.colorimeter.Helper.UserHelper
import com.zenbeza.colorimeter.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * Types into both fields and taps sign-in. The password field is a compound view, so its
     * EditText is looked up by et_view inside mEtPassword.
     */
    private fun AppHarness.logIn(login: Activity, name: String, password: String) {
        type(login.findViewById(R.id.mEtAccount), name)
        type(login.findViewById<View>(R.id.mEtPassword).findViewById(R.id.et_view), password)
        click(login.findViewById(R.id.mTvSignIn))
    }

    @Test
    fun wrongPasswordIsRefusedAndASignedInUserStartsStraightIntoMain() = AppHarness().use { app ->
        app.account("lena", "right1", "13800138001")
        val login = app.start() as LoginActivity
        app.logIn(login, "lena", "wrong1")
        app.waitUntil("the refusal") { app.lastToast() == "Wrong account or password" }
        assertFalse(UserHelper.isLogin())
        // A refusal must not navigate: the top activity is still the login screen.
        assertTrue(app.follow() is LoginActivity)
        // refused 0.5 s after the request: its dialog stays up until 2 s, without holding the main thread
        val toasts = ShadowToast.shownToastCount()
        login.findViewById<View>(R.id.mTvSignIn).performClick()
        val busy = ShadowDialog.getLatestDialog()
        // Moves the clock to 500 ms, when the refusal arrives. The busy dialog must still be up
        // then, and close only after 1500 ms more, 2000 ms in all.
        ShadowSystemClock.advanceBy(Duration.ofMillis(500))
        app.waitUntil("the second refusal") { ShadowToast.shownToastCount() > toasts }
        assertTrue(busy.isShowing)
        app.later(1500)
        assertFalse(busy.isShowing)

        app.logIn(login, "lena", "right1")
        app.waitUntil("the main screen") { app.follow() is MainActivity }
        // The profile is awaited apart from the switch to MainActivity, so it is stored before
        // back closes the app.
        app.waitUntil("the profile") { UserHelper.getUser()?.account == "lena" }
        app.back()
        // started again, the app finds the stored login and skips the login screen
        assertTrue(app.start() is MainActivity)
    }

    @Test
    fun languageChosenOnTheLoginScreenShowsOnIt() = AppHarness().use { app ->
        val login = app.start() as LoginActivity
        assertEquals("Sign in", login.findViewById<TextView>(R.id.mTvSignIn).text)
        app.click(login.findViewById(R.id.mTvLanguage))
        val popup = shadowOf(app.app).latestPopupWindow
        app.click(popup.contentView.findViewById(R.id.mTvChinese))
        val again = app.follow() as LoginActivity
        // Choosing a language gives a new LoginActivity instance, whose label is read in the
        // chosen language.
        assertTrue(again !== login)
        assertEquals("登录", again.findViewById<TextView>(R.id.mTvSignIn).text)
        app.click(again.findViewById(R.id.mTvLanguage))
        app.click(shadowOf(app.app).latestPopupWindow.contentView.findViewById(R.id.mTvEnglish))
        assertEquals("Sign in", (app.follow() as LoginActivity).findViewById<TextView>(R.id.mTvSignIn).text)
    }

    @Test
    fun anExpiredTokenSendsTheUserBackToLogin() = AppHarness().use { app ->
        app.signIn("max", "secret1")
        app.waitUntil("the profile") { UserHelper.getUser()?.account == "max" }
        app.back()
        // the server no longer knows the stored token
        UserHelper.updateUser(UserHelper.getUser().apply { token = "expired" })
        app.start()
        app.waitUntil("the login screen") { app.follow() is LoginActivity }
        // After that refusal, both the login flag and the stored user are gone.
        assertFalse(UserHelper.isLogin())
        assertNull(UserHelper.getUser())
    }
}
