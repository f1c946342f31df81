/*
 * Shows stored update information as a dialog-style screen. initData loads a VersionModel from
 * PreferencesManager, and the submit button asks for write-storage permission. If permission is
 * granted, it passes the model's url to UpdateAppManager's download dialog. Cancel and the back
 * key both branch on isForce, and a null isForce counts as 0.
 */
package com.zenbeza.colorimeter.ui.activity

import android.view.KeyEvent
import android.view.View
import android.widget.TextView

import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.retrofit.model.VersionModel
import com.zenbeza.colorimeter.ui.base.BaseActivity
import com.zenbeza.colorimeter.utils.AppManager
import com.zenbeza.colorimeter.utils.PreferencesManager
import com.zenbeza.colorimeter.utils.UpdateAppManager
import com.tbruyelle.rxpermissions3.RxPermissions

class VersionDialogActivity : BaseActivity(), View.OnClickListener {
    /**
     * 版本信息
     */
    private var versionModel: VersionModel? = null
    override fun getContentLayout(): Int {
        return R.layout.activity_version_dialog
    }

    override fun initData() {
        versionModel = PreferencesManager.getInstance(this).get<VersionModel>(VersionModel::class.java)
        // Outside touches are ignored, so only the buttons or the back key can leave.
        setFinishOnTouchOutside(false)
        findViewById<TextView>(R.id.mTxtSubmit).setOnClickListener(this)
        findViewById<TextView>(R.id.mTxtCancel).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The request emits one boolean once the user answers: true opens the download dialog,
            // false shows a toast.
            R.id.mTxtSubmit -> RxPermissions(this)
                .request("android.permission.WRITE_EXTERNAL_STORAGE")
                .subscribe { b ->
                    if (b) {
                        UpdateAppManager(this@VersionDialogActivity).showDownloadDialog(
                            versionModel!!.url,
                            0
                        )
                    } else {
                        showToast("没有SD卡权限,下载失败")
                    }
                }
            // A forced update cannot be dismissed
            R.id.mTxtCancel -> if (versionModel!!.isForce ?: 0 == 0) {
                // Elvis binds tighter than ==, so an isForce of null or 0 closes the screen, while
                // 1 makes the tap do nothing.
                finish()
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Backing out of a forced update exits the whole app
            if (versionModel!!.isForce ?: 0 == 1) {
                finish()
                AppManager.getAppManager().AppExit(application)
            } else {
                finish()
            }
            // Back is reported as unhandled after finishing, and other keys get the default
            // handling.
            false
        } else super.onKeyDown(keyCode, event)
    }
}
