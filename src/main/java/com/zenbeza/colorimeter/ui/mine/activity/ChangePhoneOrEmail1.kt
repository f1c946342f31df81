/*
 * First step of changing the signed-in user's phone number or email. The launch extra "type"
 * selects the case: 1 is phone, 2 is email, and any other value closes the screen. It sets the
 * title, the label and the current account shown. The send-code button posts that account, then
 * locks itself during a 60-second countdown. The next button submits the typed code and, on
 * success, opens ChangePhoneOrEmail2 with the same type.
 */
package com.zenbeza.colorimeter.ui.mine.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView

import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.Helper.UserHelper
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

import java.util.concurrent.TimeUnit

/**
 * 修改手机或邮箱
 */
class ChangePhoneOrEmail1 : BaseActivity() {

    override fun getContentLayout(): Int {
        return R.layout.activity_phone_or_email_1
    }

    /**
     * Read lazily from the launch intent; a missing extra gives -1, which falls to the branch that
     * finishes the activity.
     */
    val type by lazy { intent.getIntExtra("type", -1) }
    override fun initData() {
        when (type) {
            1 -> {
                setTitleName(R.string.change_phone_number)
                this.findViewById<TextView>(R.id.mTvName).text = getString(R.string.phone)
                // The tag records which account kind is shown, so sendCode can pick the
                // verification code type from the view without reading the intent again.
                this.findViewById<TextView>(R.id.mTvName).tag = "phone"
                this.findViewById<TextView>(R.id.mTvAccount).text = UserHelper.getUser().phone
            }
            2 -> {
                setTitleName(R.string.change_email)
                this.findViewById<TextView>(R.id.mTvName).text = getString(R.string.email)
                this.findViewById<TextView>(R.id.mTvName).tag = "email"
                this.findViewById<TextView>(R.id.mTvAccount).text = UserHelper.getUser().email
            }
            else -> {
                finish()
            }
        }

        findViewById<TextView>(R.id.mTvSendCode).setOnClickListener { sendCode() }
        findViewById<TextView>(R.id.mTvBtn).setOnClickListener { next() }
    }

    private fun sendCode() {
        val account = this.findViewById<TextView>(R.id.mTvAccount).text.toString().trim()
        var code=JsonSendCode()
        var type = this.findViewById<TextView>(R.id.mTvName).tag.toString()
        // A tag of "email" requests code type "5"; "phone", or any other tag, requests "4".
        code.type=if( "email" == type.trim()) "5" else "4"
        code.account=account
        RetrofitFactory.getInstence().create(UserService::class.java)
                .sendCode(code)
                .compose(Transformer.setThread())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : BaseObserver<String>(this) {
                    override fun onSuccees(t: BaseEntity<String>) {
                        findViewById<TextView>(R.id.mTvSendCode).isEnabled = false
                        // intervalRange(0, 61, 0, 1s) emits 0 at once and then one value per
                        // second up to 60, so the label counts 60S, 59S … 0S over 60 seconds. On
                        // completion the button is re-enabled and its text is restored.
                        mdDisposable = Flowable.intervalRange(0, 61, 0, 1, TimeUnit.SECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnNext {
                                    findViewById<TextView>(R.id.mTvSendCode).text = "${60 - it}S"
                                }.doOnComplete {
                                    findViewById<TextView>(R.id.mTvSendCode).isEnabled = true
                                    findViewById<TextView>(R.id.mTvSendCode).text = getString(R.string.get_code)
                                }.subscribe()
                    }

                    override fun onFailure(error: String) {
                        showToast(error)
                    }
                })

    }

    /**
     * Holds the countdown subscription, which is not bound to the activity lifecycle, so onDestroy
     * can dispose it.
     */
    var  mdDisposable: Disposable? = null
    private fun next() {
        var user=JsonUser()
        user.code=findViewById<EditText>(R.id.mEtCode).text.toString().trim()
        // A blank code is rejected locally and never reaches the server.
        if (TextUtils.isEmpty(user.code)){
            showToast(R.string.hint_code_error_empty)
            return
        }
        // Only the entered code is placed in the request body; the account is not sent.
        RetrofitFactory.getInstence().create(UserService::class.java)
                .updateNext(user)
                .compose(Transformer.setThread())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : BaseObserver<String>(this) {
                    override fun onSuccees(t: BaseEntity<String>) {
                        // Forwards the same type so the second step knows whether the phone or the
                        // email is being changed.
                        ChangePhoneOrEmail2.start(this@ChangePhoneOrEmail1,type)
                    }

                    override fun onFailure(error: String) {
                        showToast(error)
                    }
                })
    }


    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops the timer from updating the send-code view after the activity is gone.
        mdDisposable?.dispose()
    }

    companion object {
        /**
         * The type argument should be 1 for phone or 2 for email; any other value makes the opened
         * screen finish immediately.
         */
        fun start(context: Context,type:Int) {
            val intent = Intent(context, ChangePhoneOrEmail1::class.java)
            intent.putExtra("type",type)
            context.startActivity(intent)
        }
    }
}
