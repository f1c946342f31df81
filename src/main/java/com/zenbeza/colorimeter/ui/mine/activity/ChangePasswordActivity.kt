/*
 * Changes the stored user's password (type 1) or resets a forgotten one (type 2), picked by the
 * integer extra that start puts on the intent. initData reads the mode, fills or leaves open the
 * account field, and tags the label "email" or "phone". change later reads that tag. sendCode
 * requests a verification code and then runs a one-minute countdown on its button. change
 * validates the inputs and submits them.
 */
package com.zenbeza.colorimeter.ui.mine.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.zenbeza.colorimeter.Helper.UserHelper
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.retrofit.BaseEntity
import com.zenbeza.colorimeter.retrofit.BaseObserver
import com.zenbeza.colorimeter.retrofit.RetrofitFactory
import com.zenbeza.colorimeter.retrofit.Transformer
import com.zenbeza.colorimeter.retrofit.api.UserService
import com.zenbeza.colorimeter.retrofit.json.JsonSendCode
import com.zenbeza.colorimeter.retrofit.json.JsonUser
import com.zenbeza.colorimeter.ui.base.BaseActivity
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_change_password.*
import java.util.concurrent.TimeUnit

class ChangePasswordActivity : BaseActivity() {
    /**
     * Countdown from the last successful code request. It is null until one succeeds and is
     * disposed in onDestroy.
     */
    private var mdDisposable: Disposable? = null

    /**
     * Read once from the intent. It is -1 when the extra is absent, which initData handles by
     * finishing.
     */
    val type by lazy {
        intent.getIntExtra("type", -1)
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_change_password
    }

    override fun initData() {
        when (type) {
            1 -> {//修改密码
                setTitleName(R.string.change_password)
                val user = UserHelper.getUser()
                // Phone wins when both are set. The email is shown only when the phone is empty.
                if (TextUtils.isEmpty(user.phone)) {
                    mTvLabelName.text = getString(R.string.email)
                    mEtAccount.setText(user.email)
                    // change checks this tag, not the label text, to choose between email and
                    // phone.
                    mTvLabelName.tag = "email"
                } else {
                    mTvLabelName.text = getString(R.string.phone)
                    mEtAccount.setText(user.phone)
                    mTvLabelName.tag = "phone"
                }
                mEtAccount.isEnabled = false
            }
            2 -> {//忘记密码
                setTitleName(R.string.forget_password)
                mTvLabelName.text = getString(R.string.phone)
                // In reset mode the typed account is always sent as a phone, with type "2".
                mTvLabelName.tag = "phone"
            }
            else -> {
                // finish does not return early, so the listeners below are still attached.
                finish()
            }
        }
        mTvSendCode.setOnClickListener { sendCode() }
        mTvBtn.setOnClickListener { change() }
    }

    private fun sendCode() {
        // The account field is sent as-is, whether phone or email, always with code type "3".
        val phone = mEtAccount.text.toString().trim()
        val params = JsonSendCode()
        params.type = "3"
        params.account = phone
        val observable = RetrofitFactory.getInstence().create(UserService::class.java)
                .sendCode(params)
                .compose(Transformer.setThread())
        // Bound to DESTROY, so the request is dropped if the screen closes first.
        observable.bindUntilEvent(this@ChangePasswordActivity, ActivityEvent.DESTROY)
                .subscribe(object : BaseObserver<String>(this@ChangePasswordActivity) {
                    override fun onSuccees(t: BaseEntity<String>) {
                        mTvSendCode.isEnabled = false
                        // Emits 0 through 60, the first at once and then one per second. The
                        // button shows 60S down to 0S, then completes and re-enables.
                        mdDisposable = Flowable.intervalRange(0, 61, 0, 1, TimeUnit.SECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnNext { mTvSendCode.text = "${60 - it}S" }
                                .doOnComplete {
                                    mTvSendCode.isEnabled = true
                                    mTvSendCode.text = getString(R.string.get_code)
                                }
                                .subscribe()
                    }

                    override fun onFailure(error: String) {
                        showToast(error)
                    }
                })
    }

    private fun change() {
        val update = JsonUser()
        update.code = mEtCode.text.toString().trim()
        update.password = mEtPassword.text.toString().trim()
        // Only the code is checked for emptiness. The password is only compared with its
        // confirmation.
        if (TextUtils.isEmpty(update.code)) {
            showToast(R.string.hint_code_error_empty)
            return
        }
        if (update.password != mEtConfirmPassword.text.toString().trim()) {
            showToast(R.string.hint_password_error_1)
            return
        }
        // Only the matching account field is filled. The other one stays unset.
        update.type = if ("email" == mTvLabelName.tag.toString().trim()) {
            update.email = mEtAccount.text.toString().trim()
            "1"
        } else {
            update.phone = mEtAccount.text.toString().trim()
            "2"
        }
        val observable = RetrofitFactory.getInstence().create(UserService::class.java)
                .updatePassword(update)
                .compose(Transformer.setThread())
        observable.bindUntilEvent(this@ChangePasswordActivity, ActivityEvent.DESTROY)
                .subscribe(object : BaseObserver<String>(this@ChangePasswordActivity) {
                    override fun onSuccees(t: BaseEntity<String>) {
                        showToast(t.msg)
                        finish()
                    }

                    override fun onFailure(error: String) {
                        showToast(error)
                    }
                })
    }

    companion object {
        /**
         * type should be 1 or 2. Any other value makes initData close the screen.
         */
        fun start(context: Context, type: Int) {
            val intent = Intent(context, ChangePasswordActivity::class.java)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Requests end through bindUntilEvent, but the countdown is a separate subscription that
        // needs stopping here.
        if (mdDisposable != null) {
            mdDisposable!!.dispose()
        }
    }
}
