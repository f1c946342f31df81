/*
 * Lets the user change their phone number or e-mail through a verification code. start() passes a
 * type of 1 (phone) or 2 (e-mail) and initData() picks the title, the label and a label tag from
 * it; the tag later decides which kind of code sendCode() asks for. After a code is sent, the send
 * button is locked behind a one-minute countdown held in mdDisposable, which onDestroy() disposes.
 * bind() then submits the typed code and closes the screen on success.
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
import kotlinx.android.synthetic.main.activity_phone_or_email.*
import java.util.concurrent.TimeUnit

class ChangePhoneOrEmail : BaseActivity() {

    /**
     * Countdown subscription from the last successful code request; it stays null until then.
     */
    private var mdDisposable: Disposable? = null

    override fun initData() {
        // A missing extra gives -1, which falls to the else branch.
        val type = intent.getIntExtra("type", -1)
        when (type) {
            1 -> {
                setTitleName(R.string.change_phone_number)
                mTvName.text = getString(R.string.phone)
                // sendCode() reads this tag back to choose the code type.
                mTvName.tag = "phone"
                mTvAccount.text = UserHelper.getUser().phone
            }
            2 -> {
                setTitleName(R.string.change_email)
                mTvName.text = getString(R.string.email)
                mTvName.tag = "email"
                mTvAccount.text = UserHelper.getUser().email
            }
            else -> {
                // finish() does not return from initData(), so the click listeners below are still
                // set.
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
        val account = mTvAccount.text.toString().trim()
        val data = JsonSendCode()
        // "5" requests a code for an e-mail account, "4" for a phone number
        data.type = if ("email" == mTvName.tag.toString().trim()) "5" else "4"
        data.account = account
        val observable = RetrofitFactory.getInstence().create(UserService::class.java).sendCode(data).compose(Transformer.setThread())
        // The request is dropped when the activity is destroyed, so no callback reaches dead
        // views.
        observable.bindUntilEvent(this, ActivityEvent.DESTROY).subscribe(object : BaseObserver<String>(this) {
            override fun onSuccees(t: BaseEntity<String>) {
                // Disabled so no second request can start while the countdown runs.
                // intervalRange(0, 61, 0, 1, SECONDS) emits 0 to 60, one per second from now, so
                // the label reads "60S" down to "0S".
                mTvSendCode.isEnabled = false
                // 60 second countdown before a new code can be requested
                mdDisposable = Flowable.intervalRange(0, 61, 0, 1, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext { mTvSendCode.text = "${(60 - it)}S" }
                        .doOnComplete {
                            // Runs once "0S" has shown, about 60 seconds after the send succeeded.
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
        // An empty code never reaches the server.
        if (TextUtils.isEmpty(user.code)) {
            showToast(R.string.hint_code_error_empty)
            return
        }
        // Only the code is put into the JsonUser here.
        val observable = RetrofitFactory.getInstence().create(UserService::class.java).bind(user).compose(Transformer.setThread())
        observable.bindUntilEvent(this, ActivityEvent.DESTROY).subscribe(object : BaseObserver<String>(this) {
            override fun onSuccees(t: BaseEntity<String>) {
                // The server's message is shown, then the screen closes.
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
        // The check is needed because no timer exists if no code was ever sent.
        if (mdDisposable != null) {
            mdDisposable!!.dispose()
        }
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_phone_or_email
    }

    companion object {
        /**
         * Types other than 1 or 2 make the screen close as soon as initData() runs.
         */
        fun start(context: Context, type: Int) {
            val intent = Intent(context, ChangePhoneOrEmail::class.java)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }
}
