/*
 * Shows the signed-in user's account, phone, email and avatar from UserHelper, and sends taps to
 * the bind, change, password and login screens. Tapping the camera icon opens a picker for a
 * single image. The picked image comes back through onActivityResult under REQUEST_CODE. There the
 * first path is compressed and uploaded as a multipart part, and the URL that comes back becomes
 * the avatar. The stored user is then updated and an event tagged "tag_update_user_info" is
 * posted. Last, updateUserInfo sends that stored user to the server.
 */
package com.zenbeza.colorimeter.ui.mine.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log

import com.bumptech.glide.Glide
import com.donkingliang.imageselector.utils.ImageSelector
import com.zenbeza.colorimeter.Helper.UserHelper
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.retrofit.BaseEntity
import com.zenbeza.colorimeter.retrofit.BaseObserver
import com.zenbeza.colorimeter.retrofit.RetrofitFactory
import com.zenbeza.colorimeter.retrofit.Transformer
import com.zenbeza.colorimeter.retrofit.api.UserService
import com.zenbeza.colorimeter.ui.activity.LoginActivity
import com.zenbeza.colorimeter.ui.base.BaseActivity
import com.zenbeza.colorimeter.utils.BitmapUtils
import com.zenbeza.colorimeter.utils.DateUtil

import java.io.File
import java.util.Date

import kotlinx.android.synthetic.main.activity_user_info.*

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.simple.eventbus.EventBus

/**
 * 用户信息
 */
class UserInfoActivity : BaseActivity() {
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, UserInfoActivity::class.java))
        }
    }

    override fun getContentLayout() = R.layout.activity_user_info

    override fun initData() {
        setTitleName(R.string.title_user_information)
        val user = UserHelper.getUser()
        // Puts the account into the username format string.
        mTvAccount.text = String.format(getString(R.string.username), user.account)
        mUvPhone.setContent(user.phone)
        mUvEmail.setContent(user.email)
        Glide.with(applicationContext).load(user.icon).into(mIvAvatar)
        // Asks for one image, with the camera allowed and no preview, cropped at ratio 1. The
        // result comes back tagged with REQUEST_CODE.
        mIvCamera.setOnClickListener {
            ImageSelector.builder()
                    .useCamera(true)
                    .setSingle(true)
                    .canPreview(false)
                    .setCrop(true)
                    .setCropRatio(1f)
                    .start(this@UserInfoActivity, REQUEST_CODE)
        }
        // Reads the user again at click time rather than using the captured user, so a phone bound
        // since the screen opened picks the change screen. An empty phone opens BindActivity.
        // Otherwise ChangePhoneOrEmail1 opens, with 1 passed in both cases.
        mUvPhone.setOnClickListener {
            if (TextUtils.isEmpty(UserHelper.getUser().phone)) {
                BindActivity.start(this@UserInfoActivity, 1)
            } else {
                ChangePhoneOrEmail1.start(this@UserInfoActivity, 1)
            }
        }
        // Works the same way as the phone row, but checks email and passes 2.
        mUvEmail.setOnClickListener {
            if (TextUtils.isEmpty(UserHelper.getUser().email)) {
                BindActivity.start(this@UserInfoActivity, 2)
            } else {
                ChangePhoneOrEmail1.start(this@UserInfoActivity, 2)
            }
        }
        mUvChange.setOnClickListener {
            ChangePasswordActivity.start(this@UserInfoActivity, 1)
        }
        // Logs out through UserHelper before opening the login screen.
        mTvSignOut.setOnClickListener {
            UserHelper.logout()
            LoginActivity.start(this@UserInfoActivity)
        }
    }

    /**
     * Compared against the incoming requestCode so that only the picker's result starts an upload.
     */
    private val REQUEST_CODE = 0x110

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE) {
            // No intent comes back when the picker returns without data, so nothing is uploaded.
            if (data == null) return
            val pathList = data.getStringArrayListExtra("select_result")
            Log.d(TAG, listOf(pathList).toString())
            // Needs at least one path, and only the first path is used.
            if (pathList != null && pathList.size >= 1) { //是否是摄像头拍的照片
                val isCameraImage = data.getBooleanExtra("is_camera_image", false)
                val imgPath = pathList[0]
                val str = File(BitmapUtils.compressImage(imgPath)).toString()
                if (str == null) {
                    return
                }
                // The upload file name is the result of DateUtil.getToday for the current date
                // with ".jpg" added.
                var fileSuffix = DateUtil.getToday(Date()).toString() + ".jpg"
                val file = File(str)
                var requestFile: RequestBody = RequestBody.create(
                    "image/jpeg".toMediaTypeOrNull(), file)
                // The image is sent as the form field "file" with the JPEG media type.
                val part = MultipartBody.Part.createFormData("file", fileSuffix, requestFile)
                RetrofitFactory.getInstence().create(UserService::class.java)
                    .uploadPic(part)
                    .compose(Transformer.setThread())
                    .subscribe(object : BaseObserver<String>(this@UserInfoActivity) {
                        // t.data is the new avatar source. It is shown right away and saved as the
                        // user's icon.
                        override fun onSuccees(t: BaseEntity<String>) {
                            val data = t.data
                            Glide.with(applicationContext).load(data).into(mIvAvatar)
                            val user = UserHelper.getUser()
                            user.icon = data
                            UserHelper.updateUser(user)
                            // Posts an empty payload, so listeners only get the tag.
                            EventBus.getDefault().post("", "tag_update_user_info")
                            // Must run after updateUser, because updateUserInfo reads the user
                            // from UserHelper.
                            updateUserInfo()
                        }

                        override fun onFailure(error: String) {
                            showToast(error)
                        }

                    })

            }
        }
    }

    /**
     * Sends the whole stored user to the update endpoint. A success result is ignored and a
     * failure shows a toast.
     */
    private fun updateUserInfo() {
        val user = UserHelper.getUser()
        RetrofitFactory.getInstence().create(UserService::class.java)
            .update(user)
            .compose(Transformer.setThread())
            .subscribe(object : BaseObserver<String>(this) {
                override fun onSuccees(t: BaseEntity<String>) {
                }

                override fun onFailure(error: String) {
                    showToast(error)
                }
            })
    }
}
