/*
 * Lets the user change the phone number or email bound to their account. The type extra set at
 * launch configures the screen. Send-code asks the server for a verification code and starts a
 * 60-second countdown on the button, and bind submits that code with the validated account. Both
 * requests use the UserService built by RetrofitFactory, end on activity destroy, and show
 * failures as toasts. The tag that initData puts on mTvName tells sendCode and bind whether they
 * handle an email or a phone number, so initData must run before either click handler.
 */
package com.zenbeza.colorimeter.ui.mine.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.InputType
import android.text.TextUtils

import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.retrofit.BaseEntity
import com.zenbeza.colorimeter.retrofit.BaseObserver
import com.zenbeza.colorimeter.retrofit.RetrofitFactory
import com.zenbeza.colorimeter.retrofit.Transformer
import com.zenbeza.colorimeter.retrofit.api.UserService
import com.zenbeza.colorimeter.retrofit.json.JsonSendCode
import com.zenbeza.colorimeter.retrofit.json.JsonUser
import com.zenbeza.colorimeter.ui.base.BaseActivity
import com.zenbeza.colorimeter.utils.ValidateUtil
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_phone_or_email_2.*

/*
 * 修改手机号/邮箱
 * type == 1: 手机号
 * type == 2: 邮箱
 * */
class ChangePhoneOrEmail2 : BaseActivity() {
    override fun initData() {
        // Any type other than 1 or 2, including the -1 default when the extra is missing, calls
        // finish(). The click listeners below are still attached.
        when (intent.getIntExtra("type", -1)) {
            1 -> {
                setTitleName(R.string.change_phone_number)
                mTvHint.text = getString(R.string.bind_hint_phone)
                mTvName.text = getString(R.string.phone)
                // sendCode and bind read this tag, not the visible label. Any value other than
                // "email" is handled as a phone number.
                mTvName.tag = "phone"
                mEtAccount.inputType = InputType.TYPE_CLASS_PHONE
            }
            2 -> {
                setTitleName(R.string.change_email)
                mTvHint.text = getString(R.string.bind_hint_email)
                mTvName.text = getString(R.string.email)
                mTvName.tag = "email"
                mEtAccount.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            }

            else -> finish()
        }
        mTvSendCode.setOnClickListener {
            sendCode()
        }
        mTvBtn.setOnClickListener {
            bind()
        }
    }

    private fun sendCode() {
        // The account is sent here without the empty or format checks that bind applies.
        val account = mEtAccount.text.toString().trim()
        val code = JsonSendCode()
        code.type = if ("email" == mTvName.tag.toString().trim())
            "5"//更新邮箱
        else
            "4"//更新手机
        code.account = account
        RetrofitFactory.getInstence().create(UserService::class.java).sendCode(code)
                .compose(Transformer.setThread())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : BaseObserver<String>(this@ChangePhoneOrEmail2) {
                    @SuppressLint("CheckResult")
                    override fun onSuccees(t: BaseEntity<String>) {
                        // Disabling the button blocks repeat sends until the countdown completes.
                        mTvSendCode.isEnabled = false
                        // intervalRange(0, 61, 0, 1 s) emits 0 through 60, starting at once and
                        // then once a second. The label therefore runs from 60S down to 0S before
                        // onComplete re-enables the button.
                        mdDisposable = Flowable.intervalRange(0, 61, 0, 1, TimeUnit.SECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnNext {
                                    // For example, tick 15 shows "45S".
                                    mTvSendCode.text = "${60 - it}S"
                                }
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

    private fun bind() {
        val user = JsonUser()
        user.code = mEtCode.text.toString().trim()
        // The code is checked before the account, so an empty code is reported even when the
        // account is also empty.
        if (TextUtils.isEmpty(user.code)) {
            showToast(R.string.hint_code_error_empty)
            return
        }
        //验证
        val account = mEtAccount.text.toString().trim()
        if ("email" == mTvName.tag.toString().trim()) {
            if (TextUtils.isEmpty(account)) {
                showToast(R.string.hint_email_error_empty)
                return
            }
            if (!ValidateUtil.isEmailNO(account)) {
                showToast(R.string.hint_email_error_1)
                return
            }
            user.email = account
            // Here email is type "1" and phone is type "2". This numbering differs from sendCode's
            // "5"/"4" and from the launch extra, where 1 means phone.
            user.type = "1"
        } else {
            if (TextUtils.isEmpty(account)) {
                showToast(R.string.hint_phone_error_empty)
                return
            }
            if (!ValidateUtil.isMobileNO(account)) {
                showToast(R.string.hint_phone_error_1)
                return
            }
            user.phone = account
            user.type = "2"
        }
        RetrofitFactory.getInstence().create(UserService::class.java).bind(user)
                .compose(Transformer.setThread())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : BaseObserver<String>(this@ChangePhoneOrEmail2) {
                    override fun onSuccees(t: BaseEntity<String>) {
                        // On success the server's message is shown and the screen closes.
                        showToast(t.msg)
                        finish()
                    }

                    override fun onFailure(error: String) {
                        showToast(error)
                    }
                })
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_phone_or_email_2
    }

    // The countdown subscription is not covered by bindUntilEvent, so onDestroy disposes of it
    // explicitly.
    private var mdDisposable: Disposable? = null
    override fun onDestroy() {
        super.onDestroy()
        mdDisposable?.dispose()
    }

    companion object {
        /**
         * 启动新的Activity
         */
        fun start(context: Context, type: Int) {
            // Pass type 1 for phone or 2 for email. Any other value makes initData finish the
            // activity right away.
            val starter = Intent(context, ChangePhoneOrEmail2::class.java)
            starter.putExtra("type", type)
            context.startActivity(starter)
        }
    }
}
