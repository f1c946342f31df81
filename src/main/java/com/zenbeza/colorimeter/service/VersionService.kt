/*
 * Runs one update check when the service is created. It queries the version endpoint, and if a
 * download url is present and the server's versionCode is above the installed version, it saves
 * the VersionModel to preferences and opens VersionDialogActivity. The observer is built without a
 * context, so no progress dialog appears and failures are dropped silently. The service cannot be
 * bound and leaves start requests to the default behaviour.
 */
package com.zenbeza.colorimeter.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.text.TextUtils
import com.zenbeza.colorimeter.MyApplication
import com.zenbeza.colorimeter.retrofit.BaseEntity
import com.zenbeza.colorimeter.retrofit.BaseObserver
import com.zenbeza.colorimeter.retrofit.RetrofitFactory
import com.zenbeza.colorimeter.retrofit.Transformer
import com.zenbeza.colorimeter.retrofit.model.VersionModel
import com.zenbeza.colorimeter.ui.activity.VersionDialogActivity
import com.zenbeza.colorimeter.utils.AppVersion
import com.zenbeza.colorimeter.utils.PreferencesManager

class VersionService : Service() {
    val TAG = javaClass.simpleName

    override fun onCreate() {
        super.onCreate()
        // The API interface is fully qualified because this class has the same simple name.
        RetrofitFactory.getInstence().create(com.zenbeza.colorimeter.retrofit.api.VersionService::class.java)
                .queryVersion()
                .compose(Transformer.setThread())
                .subscribe(object : BaseObserver<VersionModel>() {

                    override fun onSuccees(t: BaseEntity<VersionModel>) {
                        // Without a versionCode there is nothing to compare, so the response is
                        // ignored.
                        if (t.data == null || t.data?.versionCode == null) {
                            return
                        }
                        val versionModel = t.data!!

                        if (!TextUtils.isEmpty(versionModel.url)) {
                            // 本地版本低于服务端版本时弹出更新提示
                            val isNewer =
                                    versionModel.versionCode?.let { versionModel.url?.let { _ -> AppVersion.getLocalVersion(MyApplication.instance) < it } }

                            // isNewer is null when versionCode or url is null, so only a true
                            // comparison opens the prompt.
                            if (isNewer == true) {
                                // For example, a local version of 12 against a server versionCode
                                // of 13 reaches this point, while 13 against 13 does not. The
                                // model is saved before the activity is started.
                                PreferencesManager.getInstance(applicationContext).put(versionModel)
                                val intent = Intent(applicationContext, VersionDialogActivity::class.java)
                                // A Service is not an Activity, so Android requires
                                // FLAG_ACTIVITY_NEW_TASK to start an activity from it.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                startActivity(intent)
                            }
                        }
                    }

                    override fun onFailure(error: String) {

                    }
                })
    }

    /**
     * Returning null means clients cannot bind; the service is only started.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return super.onStartCommand(intent, flags, startId)

    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
