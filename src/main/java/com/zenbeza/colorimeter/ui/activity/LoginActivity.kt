/*
 * Runs the sign-in screen. The sign-in button sends the trimmed account and password through the
 * Retrofit user service. On success, the reply's data becomes the token of a new User, which is
 * passed to UserHelper.login before MainActivity opens and this screen finishes. A
 * "tag_change_language" event on the main thread switches the locale and relaunches this screen.
 */
package com.zenbeza.colorimeter.ui.activity

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.util.DisplayMetrics

import com.zenbeza.colorimeter.Helper.User
import com.zenbeza.colorimeter.Helper.UserHelper
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.retrofit.BaseEntity
import com.zenbeza.colorimeter.retrofit.BaseObserver
import com.zenbeza.colorimeter.retrofit.RetrofitFactory
import com.zenbeza.colorimeter.retrofit.Transformer
import com.zenbeza.colorimeter.retrofit.api.UserService
import com.zenbeza.colorimeter.retrofit.json.JsonLogin
import com.zenbeza.colorimeter.ui.base.BaseActivity
import com.zenbeza.colorimeter.ui.mine.activity.ChangePasswordActivity
import com.zenbeza.colorimeter.ui.mine.activity.CreateAccountActivity
import com.zenbeza.colorimeter.ui.widgets.pw.LanguagePw
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent

import java.util.Locale

import kotlinx.android.synthetic.main.activity_login.*

import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

class LoginActivity : BaseActivity() {
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, LoginActivity::class.java))
        }
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_login
    }

    override fun initData() {
        mTvCreateAccount.setOnClickListener { CreateAccountActivity.start(this) }
        mTvLanguage.setOnClickListener { LanguagePw(this).showPopupWindow(it) }
        mTvForgetPassword.setOnClickListener { ChangePasswordActivity.start(this, 2) }
        mTvSignIn.setOnClickListener {
            val login = JsonLogin()
            login.account = mEtAccount.text.toString().trim()
            login.password = mEtPassword.text.toString().trim()
            // Binding to DESTROY drops the subscription if the activity is destroyed before the
            // reply, so the callbacks never act on a dead screen.
            RetrofitFactory.getInstence().create(UserService::class.java)
                .login(login)
                    .compose(Transformer.setThread())
                    .bindUntilEvent(this, ActivityEvent.DESTROY)
                    .subscribe(object : BaseObserver<String?>(this){
                        override fun onSuccees(t: BaseEntity<String?>) {
                            val user = User()
                            user.token = t.data
                            UserHelper.login(user)
                            MainActivity.start(this@LoginActivity)
                            // Finishing removes the login screen from the back stack, so Back from
                            // MainActivity does not return here.
                            finish()
                        }
                        // A failure only shows the error text, and the typed fields stay as they
                        // are for another try.
                        override fun onFailure(error: String) {
                            showToast(error)
                        }
                    })

        }
    }

    @Subscriber(tag = "tag_change_language", mode = ThreadMode.MAIN)
    fun eventChangeLanguage(language: String) {
        // Only "en" and "ch" are handled, and any other string leaves the locale unchanged with no
        // restart.
        if ("en" == language) {
            changeAppLanguage(Locale.US)
        } else if ("ch" == language) {
            changeAppLanguage(Locale.CHINA)
        }
    }


    // Applies the locale and restarts the login screen in a fresh task so the new language takes effect
    private fun changeAppLanguage(locale: Locale) {
        val dm: DisplayMetrics = resources.displayMetrics
        val config: Configuration = resources.configuration
        config.setLocale(locale)
        // Screens already built keep their old text after this update, which is why a restart
        // follows.
        getResources().updateConfiguration(config, dm)
        val intent = Intent(this, LoginActivity::class.java)
        // CLEAR_TASK with NEW_TASK destroys the activities already in the task, leaving the new
        // LoginActivity as its root.
        intent.flags =
            (Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }
}
