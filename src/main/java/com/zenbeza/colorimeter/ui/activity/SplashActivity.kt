/*
 * Sends a logged-in user to MainActivity and anyone else to LoginActivity, then finishes so that
 * Back does not return to the splash screen.
 */
package com.zenbeza.colorimeter.ui.activity

import android.content.Intent
import com.gyf.immersionbar.ImmersionBar
import com.zenbeza.colorimeter.Helper.UserHelper
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.ui.base.BaseActivity

class SplashActivity : BaseActivity() {
    override fun getContentLayout(): Int {
        return R.layout.activity_splash
    }

    override fun initData() {
        ImmersionBar.with(this).reset().init()
        if (UserHelper.isLogin()) {
            MainActivity.start(this)
        } else {
            startActivity(Intent(baseContext, LoginActivity::class.java))
        }
        finish()
    }
}
