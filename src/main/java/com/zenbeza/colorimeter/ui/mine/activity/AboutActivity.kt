/*
 * Shows the app's about screen with the installed version name, two entries that open a web page,
 * and a manual update check. Tapping update asks the version service for the latest release and
 * runs the request as Transformer.setThread arranges. The request is tied to the activity's
 * DESTROY event, so callbacks stop once the screen is gone. When the reply has a version code
 * above the local one and a non-empty url, the model is saved to PreferencesManager and
 * VersionDialogActivity is started. Any other reply shows a latest-version toast, and failures
 * toast the error text.
 */
package com.zenbeza.colorimeter.ui.mine.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.zenbeza.colorimeter.MyApplication
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.retrofit.BaseEntity
import com.zenbeza.colorimeter.retrofit.BaseObserver
import com.zenbeza.colorimeter.retrofit.RetrofitFactory
import com.zenbeza.colorimeter.retrofit.Transformer
import com.zenbeza.colorimeter.retrofit.api.VersionService
import com.zenbeza.colorimeter.retrofit.model.VersionModel
import com.zenbeza.colorimeter.ui.activity.VersionDialogActivity
import com.zenbeza.colorimeter.ui.base.BaseActivity
import com.zenbeza.colorimeter.utils.AppVersion
import com.zenbeza.colorimeter.utils.PreferencesManager
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import kotlinx.android.synthetic.main.activity_about.*

class AboutActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, AboutActivity::class.java))
        }
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_about
    }

    override fun initData() {
        setTitleName(R.string.title_about)
        // The version resource is a format string with one placeholder, filled with two tabs, "V"
        // and the local version name, so version name 1.2.0 shows as "\t\tV1.2.0".
        mTvVersion.text =
            String.format(getString(R.string.version), "\t\tV" + AppVersion.getLocalVersionName(this))
        mTvLicense.setOnClickListener {
            val uri = Uri.parse("http://www.vendor.example")
            // ACTION_VIEW with a parsed URI hands the link to whichever installed app handles it,
            // usually a browser.
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }
        mTvPrivacy.setOnClickListener {
            val uri = Uri.parse("http://www.vendor.example")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }
        mTvUpdate.setOnClickListener {
            update()
        }
    }

    private fun update() {
        // bindUntilEvent disposes the subscription at DESTROY, so onSuccees never starts a dialog
        // or shows a toast for a closed screen.
        RetrofitFactory.getInstence().create(VersionService::class.java)
            .queryVersion()
            .compose(Transformer.setThread()).bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : BaseObserver<VersionModel>(this) {
                override fun onSuccees(versionModelBaseEntity: BaseEntity<VersionModel>) {
                    // All three checks must pass before the !! dereferences below; a null data, a
                    // null versionCode or an empty url falls through to the latest-version toast.
                    if (versionModelBaseEntity.data != null && versionModelBaseEntity.data?.versionCode != null && !TextUtils.isEmpty(
                            versionModelBaseEntity.data!!.url
                        )) {
                        // Compares the installed version code with the server's: local 12 against
                        // remote 13 takes the update path, while 13 against 13 shows the toast.
                        if (AppVersion.getLocalVersion(MyApplication.instance) < versionModelBaseEntity.data!!.versionCode!!) {
                            // The whole version model is saved before the dialog activity is
                            // launched.
                            PreferencesManager.getInstance(applicationContext)
                                .put(versionModelBaseEntity.data)
                            val intent = Intent(applicationContext, VersionDialogActivity::class.java)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            startActivity(intent)
                            // Returning here skips the latest-version toast below.
                            return
                        }
                    }
                    showToast(R.string.latest_version)
                }

                override fun onFailure(errmsg: String) {
                    showToast(errmsg)
                }
            })
    }

}
