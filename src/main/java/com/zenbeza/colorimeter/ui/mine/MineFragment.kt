/*
 * Drives the "mine" screen. Each menu row opens its own activity. Reading and the instrument
 * library first check the Bluetooth connection, and if there is none they offer a hint dialog
 * whose confirm button opens the device list. The account name and avatar are filled in when the
 * view is created and again whenever the fragment is shown after being hidden. Tagged event bus
 * messages change the screen: device settings toggle the instrument row, user-info updates reload
 * the avatar, and a language change updates the resource locale and restarts MainActivity in a
 * fresh task.
 */
package com.zenbeza.colorimeter.ui.mine

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.zenbeza.colorimeter.Helper.DeviceHelper
import com.zenbeza.colorimeter.Helper.UserHelper
import com.zenbeza.colorimeter.MyApplication
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.ui.activity.MainActivity
import com.zenbeza.colorimeter.ui.base.BaseFragment
import com.zenbeza.colorimeter.ui.mine.activity.AboutActivity
import com.zenbeza.colorimeter.ui.mine.activity.BleListActivity
import com.zenbeza.colorimeter.ui.mine.activity.ColorCardInputActivity
import com.zenbeza.colorimeter.ui.mine.activity.LibraryActivity
import com.zenbeza.colorimeter.ui.mine.activity.ReadDataActivity
import com.zenbeza.colorimeter.ui.mine.activity.TestSettingActivity
import com.zenbeza.colorimeter.ui.mine.activity.UserInfoActivity
import com.zenbeza.colorimeter.ui.mine.activity.VoiceAndVibrationActivity
import com.zenbeza.colorimeter.ui.widgets.MineItemView
import com.zenbeza.colorimeter.ui.widgets.dialog.HintDialog
import com.zenbeza.colorimeter.ui.widgets.pw.LanguagePw

import java.util.Locale

import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

/**
 *
 *    desc   : 我的
 */
class MineFragment : BaseFragment() {
    companion object{
        /**
         * Takes no arguments, so the fragment's state comes from UserHelper, DeviceHelper and
         * events, not from a Bundle.
         */
        fun newInstance(): MineFragment {
            return MineFragment()
        }
    }

    override fun onCreateFragmentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?):View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_mine,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All listeners are registered once here, so they stay in place for the life of this view.
        requireView().apply {//点击事件
            findViewById<MineItemView>(R.id.mMiRead).setOnClickListener {//读取
                // Reading needs a live device. When there is no connection, the dialog is shown
                // instead and nothing is read.
                if (MyApplication.instance.isBleConnected()){//已经连接
                    ReadDataActivity.start(requireContext())
                }else{//没有连接
                    HintDialog(requireContext(),getString(R.string.test_hint)).apply {
                        show()
                        // The confirm callback is assigned after show(), but it only runs when the
                        // user presses confirm, so the order does not matter.
                        onBtnConfirmClickListener = {
                            //进入连接 界面
                            BleListActivity.start(requireActivity())
                        }
                    }
                }
            }
            findViewById<ConstraintLayout>(R.id.mUserInfo).setOnClickListener {//个人信息
                UserInfoActivity.start(requireContext())
            }
            findViewById<MineItemView>(R.id.mMiConnections).setOnClickListener {//连接
                // Unlike reading and the library, this row opens the device list without checking
                // the connection.
                BleListActivity.start(requireContext())
            }
            findViewById<MineItemView>(R.id.mMiInstrument).setOnClickListener{//仪器库
                // Uses the same connection check and dialog as the read row.
                if (MyApplication.instance.isBleConnected()){//已经连接
                    LibraryActivity.start(requireContext())
                }else{//没有连接
                    HintDialog(requireContext(),getString(R.string.test_hint)).apply {
                        show()
                        onBtnConfirmClickListener = {
                            //进入连接 界面
                            BleListActivity.start(requireActivity())
                        }
                    }
                }
            }
            findViewById<MineItemView>(R.id.mMiColorCard).setOnClickListener {//色卡输入
                ColorCardInputActivity.start(requireContext())
            }
            findViewById<MineItemView>(R.id.mMiTestSetting).setOnClickListener {//测量设置
                TestSettingActivity.start(requireContext())
            }
            findViewById<MineItemView>(R.id.mMiVoice).setOnClickListener {//语音震动
                VoiceAndVibrationActivity.start(requireContext())
            }
            findViewById<MineItemView>(R.id.mMiAbout).setOnClickListener {//关于
                AboutActivity.start(requireContext())
            }
            findViewById<MineItemView>(R.id.mMiLanguage).setOnClickListener {//语言

                //修改语言popWindow
                LanguagePw(requireActivity()).apply {
                    // it is the clicked row, which serves as the popup's anchor.
                    showPopupWindow(it)
                }
            }
        }
        //先设置账号，再设置图标
        requireView().findViewById<TextView>(R.id.mTvUserName).text = UserHelper.getUser().account
        // If the stored icon is empty, nothing is loaded and the ImageView keeps whatever it
        // showed before.
        showIconView()

    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // onHiddenChanged fires on show and hide transactions, not on first creation. Refreshing
        // on becoming visible picks up account or avatar changes made on other screens.
        if (!hidden){
            requireView().findViewById<TextView>(R.id.mTvUserName).text = UserHelper.getUser().account
            showIconView()
        }
    }

    /**
     * 展示图标ImageView
     */
    private fun showIconView(){
        UserHelper.getUser().icon.apply {
            // TextUtils.isEmpty is true for both null and "", so neither starts a Glide request.
            if (!TextUtils.isEmpty(this)){
                //忽略缓存
                var options = RequestOptions.circleCropTransform()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                // Glide.with(fragment) ties the request to this fragment's lifecycle, so the load
                // stops when the fragment is destroyed.
                Glide.with(this@MineFragment).load(this).apply(options).into(requireView().findViewById<ImageView>(R.id.mIvAvatar))
            }
        }
    }

    /**
     * The string payload is ignored. The handler reads the current config from DeviceHelper
     * instead.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "download_device_settings")
    fun changeDeviceConfig(string: String) {
        // If the config or its typeLibraryConfig is null, the row keeps its current visibility.
        DeviceHelper.getDeviceConfig()?.let {
            it.typeLibraryConfig?.let {
                // Only 0 hides the row and mViewInstrument together. Any other value, e.g. 1,
                // shows both.
                if (it.isTypeLibrary == 0){//无仪器库
                    requireView().findViewById<MineItemView>(R.id.mMiInstrument).visibility = View.GONE
                    requireView().findViewById<View>(R.id.mViewInstrument).visibility = View.GONE
                }else{
                    requireView().findViewById<MineItemView>(R.id.mMiInstrument).visibility = View.VISIBLE
                    requireView().findViewById<View>(R.id.mViewInstrument).visibility = View.VISIBLE
                }
            }
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "tag_update_user_info")
    fun eventUpdateUserInfo(string: String){
        // Only the avatar is reloaded here. The account name is refreshed only on view creation or
        // when the fragment is shown again.
        showIconView()
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "tag_change_language")
    fun eventChangeLanguage(language: String){
        //更新App语言
        if (language == "en") {
            changeAppLanguage(Locale.US)
        } else if (language == "ch") {
            changeAppLanguage(Locale.CHINA)
        }
    }

    /**
     * 切换语言
     * @param locale 指定语言
     */
    private fun changeAppLanguage(locale: Locale) {
        val dm: DisplayMetrics = resources.displayMetrics
        val conf: Configuration = resources.configuration
        // setLocale changes the Configuration object obtained from resources, and
        // updateConfiguration then applies it to this Resources instance with the current display
        // metrics.
        conf.setLocale(locale)
        @Suppress("DEPRECATION") resources.updateConfiguration(conf, dm)

        val intent = Intent(activity, MainActivity::class.java)
        // CLEAR_TASK with NEW_TASK finishes every activity in the task. MainActivity becomes the
        // new root, so all screens are rebuilt and load strings in the new locale.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }
}
