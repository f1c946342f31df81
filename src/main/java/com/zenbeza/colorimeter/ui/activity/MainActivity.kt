/*
 * Hosts the app's four main tabs and runs the startup work that follows login. initData builds the
 * tab bar and attaches all four fragments to one container at once; after that, switching tabs
 * only shows one fragment and hides the rest, and the chosen position is copied into
 * MyApplication.currentPage. EventBus subscribers let other code switch tabs, start a delayed
 * check for overdue calibration, and close the dialog that check opens. At startup the activity
 * also refreshes the stored user. On first login it downloads every cloud folder, then each
 * folder's colour cards, and converts them into local database rows.
 */
package com.zenbeza.colorimeter.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.alibaba.fastjson.JSON
import com.google.android.material.tabs.TabLayout
import com.zenbeza.colorimeter.Helper.DeviceHelper
import com.zenbeza.colorimeter.Helper.User
import com.zenbeza.colorimeter.Helper.UserHelper
import com.zenbeza.colorimeter.MyApplication
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.data.AppDataBase
import com.zenbeza.colorimeter.data.folder.model.ColorCardModel
import com.zenbeza.colorimeter.data.folder.model.ColorFolderModel
import com.zenbeza.colorimeter.entity.DataModel
import com.zenbeza.colorimeter.retrofit.BaseEntity
import com.zenbeza.colorimeter.retrofit.BaseObserver
import com.zenbeza.colorimeter.retrofit.RetrofitFactory
import com.zenbeza.colorimeter.retrofit.Transformer
import com.zenbeza.colorimeter.retrofit.api.FolderService
import com.zenbeza.colorimeter.retrofit.api.UserService
import com.zenbeza.colorimeter.retrofit.model.FolderModel
import com.zenbeza.colorimeter.service.VersionService
import com.zenbeza.colorimeter.ui.base.BaseActivity
import com.zenbeza.colorimeter.ui.colors.ColorsFragment
import com.zenbeza.colorimeter.ui.mesh.MeshFragment
import com.zenbeza.colorimeter.ui.mine.MineFragment
import com.zenbeza.colorimeter.ui.mine.activity.CalibrationActivity
import com.zenbeza.colorimeter.ui.test.TestFragment
import com.zenbeza.colorimeter.ui.widgets.dialog.HintDialog
import com.zenbeza.colorimeter.utils.ByteUtils
import com.zenbeza.colorimeter.utils.ColorSpaceUtils
import com.zenbeza.colorimeter.utils.DateUtil
import com.zenbeza.colorimeter.utils.SystemData
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import java.util.Date
import kotlinx.android.synthetic.main.activity_main.*
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

class MainActivity : BaseActivity() {
    /**
     * Filled in tab order: test, mesh, colors, mine. The tab listener treats a tab's position as
     * the index into this list, so the two orders must match.
     */
    val mFragments = ArrayList<Fragment>()
    /**
     * Index of the last selected tab. It starts at 0, and both the tab listener and eventChangeTab
     * write to it.
     */
    var index = 0
    var position: Int = 0
    var dialog: HintDialog? = null
    /**
     * Set by the first download_device_settings event and not cleared in this class, so every
     * later event returns at once. eventCalibration acts only while it is true.
     */
    var isDialog = false

    override fun getContentLayout(): Int {
        return R.layout.activity_main
    }

    override fun initData() {
        startService(Intent(this, VersionService::class.java))
        mTab.addTab(mTab.newTab())
        mTab.getTabAt(0)?.customView = getTabView(getString(R.string.title_test), R.drawable.tab_test)
        mTab.addTab(mTab.newTab())
        mTab.getTabAt(1)?.customView = getTabView(getString(R.string.title_mesh), R.drawable.tab_mesh)
        mTab.addTab(mTab.newTab())
        mTab.getTabAt(2)?.customView = getTabView(getString(R.string.title_colors), R.drawable.tab_colors)
        mTab.addTab(mTab.newTab())
        mTab.getTabAt(3)?.customView = getTabView(getString(R.string.title_mine), R.drawable.tab_mine)
        // The listener is added before mFragments is filled. The size check below skips any
        // selection whose position has no fragment yet.
        mTab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The loop below reuses the name index. The outer field is reached through
                // this@MainActivity and ends up holding the selected position.
                position = tab?.position!!
                if (mFragments.size > position) {
                    val changeTran = supportFragmentManager.beginTransaction()
                    for (index in mFragments.indices) {
                        if (index == position) {
                            this@MainActivity.index = index
                            changeTran.show(mFragments[index])
                        } else {
                            changeTran.hide(mFragments[index])
                        }
                    }
                    // Allows the switch even after the activity state has been saved, at the cost
                    // that the change may be lost on restore.
                    changeTran.commitAllowingStateLoss()
                }
                MyApplication.currentPage = position
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
        mFragments.add(TestFragment.newInstance())
        mFragments.add(MeshFragment.newInstance())
        mFragments.add(ColorsFragment.newInstance())
        mFragments.add(MineFragment.newInstance())

        // All four fragments are added once and only the first is visible. Later tab changes
        // toggle visibility, so each fragment keeps its views and state.
        supportFragmentManager.beginTransaction()
            .add(R.id.mFrameLayout, mFragments[0])
            .add(R.id.mFrameLayout, mFragments[1])
            .add(R.id.mFrameLayout, mFragments[2])
            .add(R.id.mFrameLayout, mFragments[3])
            .show(mFragments[0])
            .hide(mFragments[1])
            .hide(mFragments[2])
            .hide(mFragments[3])
            .commitAllowingStateLoss()
        mTab.getTabAt(index)?.select()

        getUserInfo()
        // Cloud folders are pulled into the local database only on the first login. The flag is
        // cleared once the folder list has arrived, so a failed request is tried again.
        if (UserHelper.isFirstLogin()) {
            getDataList()
        }
        // Set explicitly to match the test fragment, which is the one shown first.
        MyApplication.currentPage = 0
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, MainActivity::class.java)
            context.startActivity(intent)
        }
    }

    @Subscriber(tag = "change_main_tab", mode = ThreadMode.MAIN)
    fun eventChangeTab(index: Int) {
        // Selecting the tab runs onTabSelected, which swaps the visible fragment and updates
        // currentPage. An index with no tab makes getTabAt return null, and nothing happens.
        this.index = index
        mTab.getTabAt(this.index)?.select()
    }

    @Subscriber(tag = "download_device_settings", mode = ThreadMode.MAIN)
    fun eventGetDeviceSettings(result: String) {
        if (isDialog) return
        isDialog = true
        // Waits 5000 ms before reading the device config. If the activity is finishing or
        // destroyed by then, the check is dropped so that no dialog is shown on it.
        Handler().postDelayed(Runnable {
            if (isFinishing || isDestroyed) return@Runnable
            val device = DeviceHelper.getDeviceConfig()
            device?.let {
                val calibration = it.calibrationConfig
                calibration?.let {
                    var message = ""
                    var overdue = 0
                    var type = ""
                    // 15 marks the calibration as enabled; elapsed time is compared in whole days
                    if (15 == it.isWhite) {
                        val now = System.currentTimeMillis()
                        val lastTime = it.whiteDate.time
                        // Integer division drops partial days. For example, 3.5 days since
                        // calibration gives 3, which counts as overdue only when whiteDays is 2 or
                        // less.
                        val calibrationTime = (now - lastTime) / 86400000
                        if (calibrationTime > it.whiteDays) {
                            overdue++
                            message = getString(R.string.white_calibration_overdue_hint)
                            type = "white"
                        }
                    }
                    // Black is checked after white. When only one is overdue, message and type
                    // describe that one; when both are, black's values are written last.
                    if (15 == it.isBlack) {
                        val now = System.currentTimeMillis()
                        val lastTime = it.blackDate.time
                        val calibrationTime = (now - lastTime) / 86400000
                        if (calibrationTime > it.blackDays) {
                            overdue++
                            message = getString(R.string.black_calibration_overdue_hint)
                            type = "black"
                        }
                    }
                    // When both are overdue, the white hint text is shown, and the confirm button
                    // passes "both" instead of type.
                    if (overdue > 0 && overdue == 2) {
                        message = getString(R.string.white_calibration_overdue_hint)
                    }
                    if (overdue > 0) {
                        dialog = HintDialog(this@MainActivity, message)
                        dialog?.let {
                            it.onBtnConfirmClickListener = {
                                val tag = if (overdue == 2) "both" else type
                                CalibrationActivity.start(this@MainActivity, tag)
                            }
                            it.show()
                        }
                    }
                }
            }
        }, 5000)

    }

    @Subscriber(tag = "Calibration", mode = ThreadMode.MAIN)
    fun eventCalibration(data: Int) {
        // A data value of 1 closes the overdue dialog and drops the reference to it, but only
        // after the calibration check has been triggered.
        if (isDialog) {
            if (1 == data) {
                dialog?.let { it.dismiss() }
                dialog = null
            }
        }
    }

    init {
        // Runs when each instance is constructed, before any of its lifecycle methods. Later
        // loadLibrary calls for a library that is already loaded do nothing.
        System.loadLibrary("native-lib")
    }


    /**
     * 获取Tab 显示的内容
     */
    private fun getTabView(title: String, imageSrc: Int): View {
        // Inflated with a null parent because TabLayout attaches the custom view itself.
        val v = LayoutInflater.from(applicationContext).inflate(
            R.layout.tab_main, null
        )
        val tv = v.findViewById<View>(R.id.mTv) as TextView
        tv.text = title
        val img = v.findViewById<View>(R.id.mImg) as ImageView
        img.setImageResource(imageSrc)
        return v
    }

    private fun getUserInfo() {
        RetrofitFactory.getInstence().create(UserService::class.java)
            .getInfo()
            .compose(Transformer.setThread())
            .bindUntilEvent(this@MainActivity, ActivityEvent.DESTROY)
            .subscribe(object : BaseObserver<User>(this@MainActivity) {
                // The stored token is copied onto the fetched user before updateUser, so the saved
                // record keeps the current token. A failed request leaves the stored user
                // unchanged.
                override fun onSuccees(t: BaseEntity<User>) {
                    val user = t.data
                    user.token = UserHelper.getToken()
                    UserHelper.updateUser(user)
                }

                override fun onFailure(error: String) {
                }
            })
    }

    private fun getDataList() {
        // The folder list arrives through Transformer.setThread. The subscription ends when the
        // activity is destroyed, so any folder or card downloads still pending at that point are
        // dropped.
        RetrofitFactory.getInstence().create(FolderService::class.java)
            .myList(1, 10000, 0)
            .compose(Transformer.setThread())
            .bindUntilEvent(this@MainActivity, ActivityEvent.DESTROY)
            .subscribe(object : BaseObserver<List<FolderModel?>?>(this@MainActivity, false) {
                override fun onSuccees(t: BaseEntity<List<FolderModel?>?>) {
                    // The flag is cleared before the rows are handled. A later launch therefore
                    // skips the download even if some card requests fail afterwards.
                    UserHelper.setFirstLogin()
                    val rows: List<FolderModel?>? = t.rows
                    // One card request is sent for each folder. A folder is written to the
                    // database only when its own card request succeeds.
                    for (model in rows!!) {
                        getColorCardListFromFolder(model!!.id, model)
                    }
                }

                override fun onFailure(error: String) {
                }
            })
    }

    private fun getColorCardListFromFolder(folderId: String, folderModel: FolderModel) {
        // Unlike the other requests here, this one uses Transformer.setIoThread. onSuccees writes
        // to the database directly on whatever thread that delivers on.
        RetrofitFactory.getInstence().create(FolderService::class.java)
            .getColorCardListFromFolder(folderId,1, 30000)
            .compose(Transformer.setIoThread())
            .bindUntilEvent(this@MainActivity, ActivityEvent.DESTROY)
            .subscribe(object : BaseObserver<List<FolderModel.ColorModelListDTO?>?>(this, false) {
                override fun onSuccees(t: BaseEntity<List<FolderModel.ColorModelListDTO?>?>) {
                    // The folder row copies the cloud fields and uses the current time as its save
                    // time; a collectState of 1 becomes the favourite flag. The row is inserted
                    // even when the folder has no cards.
                    val tempFolderModel = ColorFolderModel(
                        folderModel.id,
                        folderModel.name,
                        folderModel.company,
                        folderModel.remarks,
                        folderModel.operater,
                        folderModel.devType,
                        false,
                        folderModel.collectState.let { it == 1 },
                        folderModel.colorNumber,
                        folderModel.folderTime,
                        DateUtil.getDateToString(Date()),
                        true,
                        true
                    )

                    Log.d(TAG, "add tempFolderModel = ${tempFolderModel.toString()}")
                    AppDataBase.getDBInstace().getColorFolderDao().insert(tempFolderModel)

                    if (t.data != null && t.data!!.isNotEmpty()) {
                        for ((index, bean) in t.data!!.withIndex()) {
                            Log.d(TAG, "add 云端model = ${bean.toString()}")
                            // Commas are removed so that hexStr2bytes gets one continuous hex
                            // string. A missing colorData becomes an empty string.
                            val colorData = bean?.colorData?.replace(",","") ?: ""

                            // Blank spectrum fields fall back to 10, 400 and 700. A value that is
                            // not a number makes Integer.parseInt throw NumberFormatException.
                            val spectrumStep = if (!TextUtils.isEmpty(bean!!.spectrumStep)) {
                                Integer.parseInt(bean!!.spectrumStep)
                            } else {
                                10
                            }
                            val spectrumStart= if (!TextUtils.isEmpty(bean!!.spectrumStart)) {
                                Integer.parseInt(bean!!.spectrumStart)
                            } else {
                                400
                            }
                            val spectrumEnd = if (!TextUtils.isEmpty(bean!!.spectrumEnd)) {
                                Integer.parseInt(bean!!.spectrumEnd)
                            } else {
                                700
                            }
                            // DataModel parses the bytes using the spectrum range. Its colorType,
                            // colorSpace and colorSpaceData feed the RGB conversion, and rgb[0..2]
                            // give the hex colour and the text-colour choice.
                            val dataModel = DataModel(ByteUtils.hexStr2bytes(colorData), spectrumStep, spectrumStart, spectrumEnd)
                            Log.e(TAG, "dataModel" + JSON.toJSONString(dataModel))
                            val rgb = SystemData.getRGB16(
                                dataModel.colorType,
                                dataModel.colorSpace,
                                dataModel.colorSpaceData
                            )

                            // cardId appends the loop index to the current millis. For example,
                            // time 1234 and index 3 give "12343", so ids within one folder's batch
                            // differ. Every card takes the folder's saveTime as its test time.
                            val model: ColorCardModel =
                                ColorCardModel(
                                    cardId = Date().time.toString() + index,
                                    folderId = tempFolderModel.id,
                                    colorName = bean.colorName,
                                    data = colorData,
                                    spectrumStep = spectrumStep,
                                    spectrumStart = spectrumStart,
                                    spectrumEnd = spectrumEnd,
                                    imgUrl = bean.imgUrl,
                                    remarks = bean.remark,
                                    colorHex = SystemData.getRgbTo16(rgb),
                                    textColor = ColorSpaceUtils.isDarkBackground(rgb[0],rgb[1],rgb[2]),
                                    testTime = tempFolderModel.saveTime,
                                    folderName = tempFolderModel.name,
                                    favorites = folderModel.collectState.let { it == 1 },
                                    deviceType = bean.devType,
                                    deviceSn = bean.devSn,
                                    isSpectrum = dataModel.colorType == 240
                                )
                            AppDataBase.getDBInstace().getColorCardDao().insertCard(model)
                        }
                    }
                }

                override fun onFailure(error: String) {
                }
            })
    }
}
