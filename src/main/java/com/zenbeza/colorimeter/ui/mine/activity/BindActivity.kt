/*
 * Binds a phone number or an email address to the user's account, depending on the int extra
 * "type" that start puts in the intent. initData stores the chosen mode as the tag of mTvName, and
 * sendCode and bind read that tag to pick the validation rules and the request fields. The user
 * first requests a code: on success the send button is disabled for a 60-second countdown, whose
 * subscription is kept in mdDisposable and disposed in onDestroy. bind then sends the code with
 * the account and closes the screen on success.
 */
package com.zenbeza.colorimeter.ui.mine.activity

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
import kotlinx.android.synthetic.main.activity_bind.*
import java.util.concurrent.TimeUnit

class BindActivity : BaseActivity() {

    /**
     * Holds the countdown subscription so onDestroy can stop it; it stays null until a code
     * request succeeds.
     */
    var mdDisposable: Disposable? = null

    companion object {
        /**
         * The type value selects the mode in initData: 1 for phone, 2 for email.
         */
        fun start(context: Context, type: Int) {
            val intent = Intent(context, BindActivity::class.java)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_bind
    }

    override fun initData() {
        // A missing extra reads as -1 and goes to the else branch.
        val type = intent.getIntExtra("type", -1)
        when (type) {
            1 -> {
                setTitleName(R.string.bind_phone_number)
                mTvHint.text = getString(R.string.bind_hint_phone)
                mTvName.text = getString(R.string.phone)
                // The tag string is the mode flag: sendCode and bind compare it with "email" and
                // treat any other value as phone.
                mTvName.tag = "phone"
                mEtAccount.inputType = InputType.TYPE_CLASS_PHONE
            }
            2 -> {
                setTitleName(R.string.bind_email)
                mTvHint.text = getString(R.string.bind_hint_email)
                mTvName.text = getString(R.string.email)
                mTvName.tag = "email"
                mEtAccount.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            }
            else -> {
                finish()
            }
        }
        mTvSendCode.setOnClickListener {
            sendCode()
        }
        mTvBtn.setOnClickListener {
            bind()
        }
    }

    private fun sendCode() {
        val account = mEtAccount.text.toString().trim()
        // Checks run as empty first, then format; the first failure shows its toast and returns
        // before any request is sent.
        if ("email" == mTvName.tag.toString().trim()) {
            if (TextUtils.isEmpty(account)) {
                showToast(R.string.hint_email_error_empty)
                return
            }
            if (!ValidateUtil.isEmailNO(account)) {
                showToast(R.string.hint_email_error_1)
                return
            }
        } else {
            if (TextUtils.isEmpty(account)) {
                showToast(R.string.hint_phone_error_empty)
                return
            } else if (!ValidateUtil.isMobileNO(account)) {
                showToast(R.string.hint_phone_error_1)
                return
            }
        }

        val jsonSendCode = JsonSendCode()
        // The send-code request uses type "7" for email and "6" for phone, unlike bind, which uses
        // "1" and "2".
        jsonSendCode.type = if ("email" == mTvName.tag.toString().trim()) "7" else "6"
        jsonSendCode.account = account
        RetrofitFactory.getInstence().create(UserService::class.java)
            .sendCode(jsonSendCode)
            .compose(Transformer.setThread()).bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : BaseObserver<String>(this) {
                override fun onSuccees(t: BaseEntity<String>) {
                    // The button stays disabled until the countdown completes, which blocks repeat
                    // code requests.
                    mTvSendCode.isEnabled = false
                    // 60-second countdown before the code can be requested again
                    mdDisposable = Flowable.intervalRange(0, 61, 0, 1, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext {
                            // intervalRange(0, 61, 0, 1s) emits 0 through 60, one per second,
                            // starting at once, so the label counts from "60S" down to "0S". For
                            // example, emission 15 shows "45S".
                            mTvSendCode.text = "${60L - it}S"
                        }
                        .doOnComplete {
                            // Completion follows the last emission, about 60 seconds in, and
                            // restores the button's label and enabled state.
                            mTvSendCode.isEnabled = true
                            mTvSendCode.text = getString(R.string.get_code)
                        }.subscribe()
                }

                override fun onFailure(error: String) {
                    showToast(error)
                }
            })
    }

    /**
     * The code is validated before the account, so an empty code is reported even when the account
     * is also wrong. The account then goes through the same checks as in sendCode.
     */
    private fun bind() {
        val user = JsonUser()
        user.code = mEtCode.text.toString().trim()
        if (TextUtils.isEmpty(user.code)) {
            showToast(R.string.hint_code_error_empty)
            return
        }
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
            // Email mode fills user.email with type "1"; phone mode fills user.phone with type
            // "2".
            user.type = "1"
        } else {
            if (TextUtils.isEmpty(account)) {
                showToast(R.string.hint_phone_error_empty)
                return
            } else if (!ValidateUtil.isMobileNO(account)) {
                showToast(R.string.hint_phone_error_1)
                return
            }
            user.phone = account
            user.type = "2"
        }
        RetrofitFactory.getInstence().create(UserService::class.java)
            .bind(user)
            .compose(Transformer.setThread()).bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : BaseObserver<String>(this) {
                override fun onSuccees(t: BaseEntity<String>) {
                    // The server's message is shown, and the screen closes only on success; on
                    // failure it stays open for another try.
                    showToast(t.msg)
                    finish()
                }

                override fun onFailure(error: String) {
                    showToast(error)
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops the countdown, so its callbacks never touch the views after destroy. The
        // network calls are stopped separately by bindUntilEvent.
        if (mdDisposable != null)
            mdDisposable!!.dispose()
    }
}
