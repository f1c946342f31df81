/*
 * Drives the account screens end to end through AppHarness. Each test starts the app, moves
 * between screens by clicking views and following the activities they start, and checks the result
 * both on screen and directly against the harness's server. The private extensions hold the shared
 * paths: userInfo signs in and reaches the user info screen, code requests a verification code and
 * types the one the server recorded for that address, and profile and canLogIn query the server
 * with no UI. Each test owns its AppHarness through use, so the harness is closed when the test
 * ends, even on failure.
 */
package com.zenbeza.colorimeter.ui.mine.activity

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.donkingliang.imageselector.ImageSelectorActivity
import com.google.android.material.tabs.TabLayout
import com.zenbeza.colorimeter.AppHarness
import com.zenbeza.colorimeter.Helper.UserHelper
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.ui.activity.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /** Signs in (phone 13800138000) and opens user info from the Mine tab once the profile is in. */
    private fun AppHarness.userInfo(name: String): UserInfoActivity {
        // signIn returns the main activity, and the next steps search its tabs and fragments.
        val main = signIn(name)
        // Polls until UserHelper's cached user has this account name. A null user keeps the
        // condition false instead of throwing, so navigation starts only once the profile is in.
        waitUntil("the profile") { UserHelper.getUser()?.account == name }
        // The TabLayout is searched for among the direct children of the fragment container's
        // parent; single() fails the test if there is none or more than one.
        val bar = main.findViewById<View>(R.id.mFrameLayout).parent as ViewGroup
        // Index 3 is the fourth tab; the !! throws if the layout has fewer tabs.
        click((0 until bar.childCount).map { bar.getChildAt(it) }.filterIsInstance<TabLayout>().single().getTabAt(3)!!.view)
        // requireView throws until fragment 3 has a view, which is why the tab is clicked first.
        // The fragment index must match the tab index.
        click(main.mFragments[3].requireView().findViewById(R.id.mUserInfo))
        // follow yields the activity the click started; the cast fails if any other screen opened.
        return follow() as UserInfoActivity
    }

    /**
     * Password fields are compound views, so the id finds the wrapper and the text goes into its
     * inner et_view field.
     */
    private fun AppHarness.password(screen: Activity, id: Int, text: String) =
        type(screen.findViewById<View>(id).findViewById(R.id.et_view), text)

    /** Asks for a code to what the screen's field [id] holds and types in the code sent there. */
    private fun AppHarness.code(screen: Activity, address: String) {
        click(screen.findViewById(R.id.mTvSendCode))
        // Codes are looked up by the exact address string, so it must match what was typed into
        // the account field.
        waitUntil("the code") { server.lastCode(address) != null }
        type(screen.findViewById(R.id.mEtCode), server.lastCode(address)!!)
    }

    /**
     * Reads the profile from the server with the stored token, so assertions see what was saved
     * there rather than the app's cached user.
     */
    private fun AppHarness.profile() = post("getInfo", "{}", UserHelper.getToken()).getJSONObject("data")

    /**
     * Logs in over the API alone and is true just when the reply's code is 200, so a password can
     * be checked without touching the UI.
     */
    private fun AppHarness.canLogIn(name: String, password: String) =
        post("login", """{"account":"$name","password":"$password"}""").getInt("code") == 200

    @Test
    fun createAnAccountWithTheCodeSentToItsPhone() = AppHarness().use { app ->
        val login = app.start()
        app.click(login.findViewById(R.id.mTvCreateAccount))
        val create = app.follow() as CreateAccountActivity
        app.type(create.findViewById(R.id.mEtUsername), "nina")
        // A five-digit account is refused when a code is requested, as the toast below shows.
        app.type(create.findViewById(R.id.mEtAccount), "12345")
        app.click(create.findViewById(R.id.mTvSendCode))
        assertEquals("Please enter a valid phone number or email", app.lastToast())
        app.type(create.findViewById(R.id.mEtAccount), "13800138002")
        app.code(create, "13800138002")
        app.password(create, R.id.mEtPassword, "nina11")
        // The two passwords differ on purpose, so the submit below must be refused with a toast.
        app.password(create, R.id.mEtConfirmPassword, "nina12")
        app.click(create.findViewById(R.id.mTvBtn))
        assertEquals("The two passwords do not match", app.lastToast())
        app.password(create, R.id.mEtConfirmPassword, "nina11")
        app.click(create.findViewById(R.id.mTvBtn))
        // The screen finishing is the sign that the registration went through.
        app.waitUntil("the registration") { create.isFinishing }
        assertEquals("Registered, please log in", app.lastToast())
        // back returns the activity under the closed screen, which must be the login screen.
        assertTrue(app.back() is LoginActivity)
        // Checks on the server, not on screen, that the new account accepts its password.
        assertTrue(app.canLogIn("13800138002", "nina11"))
    }

    @Test
    fun forgottenPasswordIsResetWithACodeFromTheLoginScreen() = AppHarness().use { app ->
        app.account("olga", "old111", "13800138003")
        val login = app.start()
        app.click(login.findViewById(R.id.mTvForgetPassword))
        val reset = app.follow() as ChangePasswordActivity
        app.type(reset.findViewById(R.id.mEtAccount), "13800138003")
        app.code(reset, "13800138003")
        app.password(reset, R.id.mEtPassword, "new222")
        app.password(reset, R.id.mEtConfirmPassword, "new222")
        app.click(reset.findViewById(R.id.mTvBtn))
        app.waitUntil("the reset") { reset.isFinishing }
        // The new password must work and the old one must not, which shows the reset replaced the
        // password.
        assertTrue(app.canLogIn("olga", "new222"))
        assertFalse(app.canLogIn("olga", "old111"))
    }

    @Test
    fun passwordIsChangedFromUserInfo() = AppHarness().use { app ->
        val info = app.userInfo("paul")
        app.click(info.findViewById(R.id.mUvChange))
        val change = app.follow() as ChangePasswordActivity
        val account = change.findViewById<TextView>(R.id.mEtAccount)
        // The account field is prefilled with the signed-in phone and disabled, so the code can
        // only go to that number.
        assertEquals("13800138000", account.text.toString())
        assertFalse(account.isEnabled)
        app.code(change, "13800138000")
        app.password(change, R.id.mEtPassword, "paul22")
        app.password(change, R.id.mEtConfirmPassword, "paul22")
        app.click(change.findViewById(R.id.mTvBtn))
        app.waitUntil("the change") { change.isFinishing }
        assertTrue(app.canLogIn("paul", "paul22"))
    }

    @Test
    fun anEmailIsBoundFromUserInfo() = AppHarness().use { app ->
        val info = app.userInfo("pia")
        app.click(info.findViewById(R.id.mUvEmail))
        val bind = app.follow() as BindActivity
        // The field must ask for an email keyboard; InputType combines a class and a variation by
        // OR-ing their flags.
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, bind.findViewById<TextView>(R.id.mEtAccount).inputType)
        // An incomplete address is refused with a toast when a code is requested.
        app.type(bind.findViewById(R.id.mEtAccount), "pia@mail")
        app.click(bind.findViewById(R.id.mTvSendCode))
        assertEquals("Please enter a valid email address", app.lastToast())
        app.type(bind.findViewById(R.id.mEtAccount), "pia@mail.example")
        app.code(bind, "pia@mail.example")
        app.click(bind.findViewById(R.id.mTvBtn))
        app.waitUntil("the binding") { bind.isFinishing }
        // The binding is checked in the server's profile, not on screen.
        assertEquals("pia@mail.example", app.profile().getString("email"))
    }

    @Test
    fun thePhoneIsChangedInTwoStepsFromUserInfo() = AppHarness().use { app ->
        val info = app.userInfo("rita")
        app.click(info.findViewById(R.id.mUvPhone))
        val check = app.follow() as ChangePhoneOrEmail1
        // Step one shows the current phone and verifies it with a code sent to that number.
        assertEquals("13800138000", check.findViewById<TextView>(R.id.mTvAccount).text.toString())
        app.code(check, "13800138000")
        app.click(check.findViewById(R.id.mTvBtn))
        // follow is called on each poll, so the condition holds once the activity started by the
        // confirm is step two.
        app.waitUntil("step 2") { app.follow() is ChangePhoneOrEmail2 }
        // The step-two screen is taken from the top of the stack, because the follow result inside
        // the wait isn't kept.
        val change = app.top()!!
        app.type(change.findViewById(R.id.mEtAccount), "13900139000")
        // The second code goes to the new number, so the change also proves the user can receive
        // messages there.
        app.code(change, "13900139000")
        app.click(change.findViewById(R.id.mTvBtn))
        app.waitUntil("the change") { change.isFinishing }
        assertEquals("13900139000", app.profile().getString("phone"))
    }

    @Test
    fun userInfoShowsTheAccountUploadsAnAvatarAndSignsOut() = AppHarness().use { app ->
        val info = app.userInfo("sara")
        assertEquals("Username: sara", info.findViewById<TextView>(R.id.mTvAccount).text.toString())
        // The phone row is a compound view, and its content text shows the number.
        assertEquals("13800138000", info.findViewById<View>(R.id.mUvPhone).findViewById<TextView>(R.id.mTvContent).text.toString())

        // a photo from the album, through the image selector
        app.click(info.findViewById(R.id.mIvCamera))
        val selector = app.follow() as ImageSelectorActivity
        // The selector's buttons sit in a ViewGroup that is the first child of its content view;
        // the one labelled "Choose from album" is clicked.
        val buttons = selector.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        app.click((0 until buttons.childCount).map { buttons.getChildAt(it) as Button }.single { it.text == "Choose from album" })
        app.follow()
        // The picked photo is a 64×48 red JPEG written into the app's cache.
        val photo = File(app.app.cacheDir, "album.jpg")
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
            .compress(Bitmap.CompressFormat.JPEG, 90, photo.outputStream())
        // The album intent the selector sent out of the app is answered with RESULT_OK and the
        // photo's file URI.
        shadowOf(selector).receiveResult(app.outside.last(), Activity.RESULT_OK, android.content.Intent().setData(Uri.fromFile(photo)))
        app.back()
        // Waits until the user's icon is set and the server profile holds the same value, so the
        // upload and the cached user agree.
        app.waitUntil("the upload") { !UserHelper.getUser().icon.isNullOrEmpty() && app.profile().getString("icon") == UserHelper.getUser().icon }
        // The icon URL must actually serve bytes.
        assertTrue(URL(UserHelper.getUser().icon).readBytes().isNotEmpty())

        app.click(info.findViewById(R.id.mTvSignOut))
        // Signing out must land on the login screen and clear both the login flag and the cached
        // user.
        assertTrue(app.follow() is LoginActivity)
        assertFalse(UserHelper.isLogin())
        assertNull(UserHelper.getUser())
    }
}
