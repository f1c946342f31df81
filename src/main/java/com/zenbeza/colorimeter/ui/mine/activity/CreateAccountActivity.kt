/*
 * Registers a new user. The screen builds a hint line with two tappable agreement links, lets the
 * user request a verification code for a phone number or email, and submits the registration form.
 * sendCode checks the contact field and calls the code endpoint; on success it starts a 60-second
 * countdown that disables the send button. The submit button checks each field in order, then
 * calls register and closes the screen on success. Both network calls are bound to the DESTROY
 * event, while the countdown is held in mdDisposable and disposed in onDestroy.
 */
package com.zenbeza.colorimeter.ui.mine.activity

import android.content.Context
import android.content.Intent
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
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
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_create_account.*
import java.util.concurrent.TimeUnit

class CreateAccountActivity : BaseActivity() {

    companion object {
        /**
         * Opens this screen from any Context; no extras are passed.
         */
        fun start(context: Context) {
            val intent = Intent(context, CreateAccountActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_create_account
    }

    override fun initData() {
        setTitleName(R.string.title_create_account)

        val spannableString = SpannableStringBuilder()
        // The hint text is the hint_agreement format filled with the user-agreement name and then
        // the privacy-agreement name; the span offsets below depend on this order.
        spannableString.append(String.format(getString(R.string.hint_agreement),
            getString(R.string.user_agreement),
            getString(R.string.user_private_agreement)))

        // Colours the privacy-agreement name blue with no underline. The range assumes the
        // formatted hint ends with exactly one character after that name: with a length of 40 and
        // an 8-character name, the span covers 31 to 39.
        spannableString.setSpan(
            object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = resources.getColor(R.color.tv_blue)
                    ds.isUnderlineText = false
                }

                override fun onClick(widget: View) {
                }
            },
            spannableString.length - 1 - getString(R.string.user_private_agreement).length,
            spannableString.length - 1,
            0
        )

        // Gives the user-agreement name the same styling. The range assumes exactly one character
        // sits between the two names: with a length of 40, an 8-character privacy name and a
        // 6-character user name, it covers 24 to 30.
        spannableString.setSpan(
            object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = ContextCompat.getColor(this@CreateAccountActivity, R.color.tv_blue)
                    ds.isUnderlineText = false
                }

                override fun onClick(widget: View) {
                }
            },
            spannableString.length - 2 - getString(R.string.user_private_agreement).length - getString(
                R.string.user_agreement).length,
            spannableString.length - 2 - getString(R.string.user_private_agreement).length,
            0
        )

        // LinkMovementMethod lets the ClickableSpans receive taps, and the transparent highlight
        // hides the tint shown while a link is pressed.
        mTvHint.setMovementMethod(LinkMovementMethod.getInstance())
        mTvHint.setText(spannableString, TextView.BufferType.SPANNABLE)
        mTvHint.setHighlightColor(ContextCompat.getColor(this, android.R.color.transparent))

        // The checks run in order and stop at the first failure with a toast: the contact field is
        // not empty, the contact is a phone number or an email (stored in phone or email, never
        // both), the account is not empty, the code is not empty, and the password equals its
        // confirmation.
        mTvBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val jsonUser = JsonUser()
                // The account comes from mEtUsername, while the phone or email comes from
                // mEtAccount below.
                jsonUser.account = mEtUsername.text.toString().trim()
                jsonUser.code = mEtCode.text.toString().trim()
                jsonUser.password = mEtPassword.text.toString().trim()

                val username = mEtAccount.text.toString().trim()
                if (TextUtils.isEmpty(username)) {
                    showToast(R.string.hint_username_error_empty)
                    return
                }

                if (ValidateUtil.isMobileNO(username)) {
                    jsonUser.phone = username
                } else if (ValidateUtil.isEmailNO(username)) {
                    jsonUser.email = username
                } else {
                    showToast(R.string.hint_account_error_1)
                    return
                }

                if (TextUtils.isEmpty(jsonUser.account)) {
                    showToast(R.string.hint_account_error_empty)
                    return
                }

                if (TextUtils.isEmpty(jsonUser.code)) {
                    showToast(R.string.hint_code_error_empty)
                    return
                }
                // Both values are trimmed before they are compared, so two empty fields pass this
                // check.
                if (jsonUser.password != mEtConfirmPassword.text.toString().trim()) {
                    showToast(R.string.hint_password_error_1)
                    return
                }

                // The request is dropped if the activity is destroyed first; on success the server
                // message is shown and the screen closes.
                RetrofitFactory.getInstence()
                    .create(UserService::class.java)
                    .register(jsonUser)
                    .compose(Transformer.setThread())
                    .bindUntilEvent(this@CreateAccountActivity, ActivityEvent.DESTROY)
                    .subscribe(object :
                        BaseObserver<String>(this@CreateAccountActivity) {

                        override fun onSuccees(t: BaseEntity<String>) {
                            showToast(t.msg)
                            finish()
                        }

                        override fun onFailure(error: String) {
                            showToast(error)
                        }
                    })
                return
            }
        })

        mTvSendCode.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                sendCode()
                return
            }
        })
    }

    private fun sendCode() {
        // Applies the same contact-field checks as the submit button, so a code is only requested
        // for a value that matches the phone or email pattern.
        val username = mEtAccount.text.toString().trim()
        if (TextUtils.isEmpty(username)) {
            showToast(R.string.hint_username_error_empty)
            return
        }
        if (!ValidateUtil.isMobileNO(username) && !ValidateUtil.isEmailNO(username)) {
            showToast(R.string.hint_account_error_1)
            return
        }

        val jsonSendCode = JsonSendCode()
        jsonSendCode.type = "1"
        jsonSendCode.account = username

        RetrofitFactory.getInstence()
            .create(UserService::class.java)
            .sendCode(jsonSendCode)
            .compose(Transformer.setThread())
            .bindUntilEvent(this@CreateAccountActivity, ActivityEvent.DESTROY)
            .subscribe(object :
                BaseObserver<String>(this@CreateAccountActivity) {

                override fun onSuccees(t: BaseEntity<String>) {
                    // The button stays disabled for the whole countdown, so the user cannot start
                    // another request or timer while one runs.
                    mTvSendCode.isEnabled = false
                    val time = 60
                    // intervalRange(0, 61, 0, 1s) emits 0 through 60 once a second, starting at
                    // once. The label therefore reads 60S, 59S and so on down to 0S, and the timer
                    // completes about 60 seconds later.
                    mdDisposable = Flowable.intervalRange(0, (time.toLong() + 1),
                        0, 1, TimeUnit.SECONDS)
                        .observeOn(
                            AndroidSchedulers.mainThread())
                        .doOnNext(object : Consumer<Long> {
                            @Throws(Exception::class)
                            override fun accept(aLong: Long) {
                                mTvSendCode.setText((time - aLong).toString() + "S")
                            }
                        })
                        .doOnComplete(object : Action {
                            @Throws(Exception::class)
                            override fun run() {
                                // On completion the button is enabled again and gets back its
                                // original label.
                                mTvSendCode.isEnabled = true
                                mTvSendCode.setText(getString(R.string.get_code))
                            }
                        })
                        .subscribe()
                    return
                }

                override fun onFailure(error: String) {
                    showToast(error)
                }
            })
    }

    /**
     * Holds only the countdown, which is not bound to the activity lifecycle, so onDestroy must
     * dispose it to stop updates to a destroyed view.
     */
    var mdDisposable: Disposable? = null

    override fun onDestroy() {
        super.onDestroy()
        mdDisposable?.dispose()
    }
}
