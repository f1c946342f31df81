/*
 * Adapts RxJava's Observer to responses wrapped in BaseEntity, routing each response by its code
 * to onSuccees or onFailure and turning transport exceptions into short messages. With a non-null
 * context and isDialog true, the init block builds an HttpDialog. onSubscribe shows it, and
 * onError or onComplete dismisses it. Cancelling that dialog disposes the stored subscription and
 * reports "cancel". Some codes also clear the user session and open LoginActivity. Subclasses
 * implement only the two abstract callbacks.
 */
package com.zenbeza.colorimeter.retrofit

import android.accounts.NetworkErrorException
import android.content.Context
import android.content.Intent
import com.zenbeza.colorimeter.Helper.UserHelper
import com.zenbeza.colorimeter.MyApplication
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.ui.activity.LoginActivity
import com.zenbeza.colorimeter.ui.widgets.dialog.HttpDialog
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.net.ConnectException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException

/**
 * Retrofit返回的Observer基类
 *
 *
 *
 * 可用处理成功，失败，网络错误等方法，并对返回code统一处理
 */
abstract class BaseObserver<T>(
    context: Context? = null,
    isDialog: Boolean = true
) : Observer<BaseEntity<T>> {
    /**
     * Used only to build the dialog; a null context means no dialog and no stored subscription.
     */
    private val mContext: Context?

    private var mHttpDialog: HttpDialog? = null
    private var disposable: Disposable? = null //用于取消对话框时中断请求
    protected abstract fun onSuccees(t: BaseEntity<T>)
    protected abstract fun onFailure(error: String)
    /**
     * The disposable is stored only when a dialog exists, because the dialog's cancel action is
     * the only code that reads it.
     */
    override fun onSubscribe(d: Disposable) { //开始事件跟在body data调用前 所以可在这控制对话框显示
        if (mHttpDialog != null) {
            disposable = d
            mHttpDialog!!.show()
        }
    }

    override fun onNext(tBaseEntity: BaseEntity<T>) {
        // Codes 200 and 406 both count as success. An exception thrown by the subclass is caught
        // and printed instead of leaving onNext.
        if (tBaseEntity.code == 200 || tBaseEntity.code == 406) {
            try {
                onSuccees(tBaseEntity)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (tBaseEntity.code == 401 || tBaseEntity.code == 402 || tBaseEntity.code == 700) {
            // Codes 401, 402 and 700 end the session and open the login screen before the failure
            // callback runs with the server message, or an empty string when there is none.
            UserHelper.logout()
            val intent = Intent(
                MyApplication.instance,
                LoginActivity::class.java
            )
            // The application context is not an Activity, so Android requires the new-task flag to
            // start an activity from it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            MyApplication.instance.startActivity(intent)
            onFailure(tBaseEntity.msg ?: "")
        } else {
            try {
                onFailure(tBaseEntity.msg ?: "")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onError(e: Throwable) {
        if (mHttpDialog != null) {
            mHttpDialog!!.dismiss()
        }
        try {
            // For example, an UnknownHostException yields "网络错误". Any other throwable passes its
            // own message, or "未知错误" when it has none.
            if (e is ConnectException //连接错误
                || e is TimeoutException //连接超时
                || e is NetworkErrorException
                || e is UnknownHostException
            ) {
                onFailure("网络错误")
            } else {
                onFailure(e.message ?: "未知错误")
            }
        } catch (e1: Exception) {
            e1.printStackTrace()
        }
    }

    override fun onComplete() {
        if (mHttpDialog != null) {
            if (mHttpDialog != null) mHttpDialog!!.dismiss()
        }
    }

    /**
     *
     * @param context 上下文，为null不显示
     * @param isDialog 是否需要对话框
     */
    init {
        mContext = context
        if (isDialog && mContext != null) {
            mHttpDialog = HttpDialog(mContext, R.style.HttpDialog)
            mHttpDialog?.setmCancelInterface(object : HttpDialog.CancelInterface {
                override fun onCancel() {
                    if (disposable != null) {
                        if (!disposable!!.isDisposed) {
                            disposable!!.dispose()
                            onFailure("cancel")
                        }
                    }
                }

            })
        }
    }
}
