/*
 * Shows one stored colour card, looked up by the id passed to start(), as a coloured header above
 * five tabbed fragments. The header is styled and filled from the card in initData. A popup menu
 * acts on the card: it can hand the card to the main screen, rename it, save it, export it as a
 * shared file, send it to a Bluetooth instrument or delete it. Most actions tell other screens to
 * refresh by posting tagged EventBus events. A device upload shows a progress dialog, which stays
 * up until eventUploadLibrary receives the matching event.
 */
package com.zenbeza.colorimeter.ui.colors.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.serializer.SerializerFeature
import com.google.android.material.tabs.TabLayout
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.data.AppDataBase
import com.zenbeza.colorimeter.data.folder.model.ColorCardModel
import com.zenbeza.colorimeter.entity.DataModel
import com.zenbeza.colorimeter.MyApplication
import com.zenbeza.colorimeter.ui.base.BaseActivity
import com.zenbeza.colorimeter.ui.colors.fragment.CollocationFragment
import com.zenbeza.colorimeter.ui.colors.fragment.FormulaFragment
import com.zenbeza.colorimeter.ui.colors.fragment.IdeaFragment
import com.zenbeza.colorimeter.ui.colors.fragment.InfoFragment
import com.zenbeza.colorimeter.ui.colors.fragment.PhotoFragment
import com.zenbeza.colorimeter.ui.mine.activity.BleListActivity
import com.zenbeza.colorimeter.ui.widgets.dialog.ColorCardRenameDialog
import com.zenbeza.colorimeter.ui.widgets.dialog.HintDialog
import com.zenbeza.colorimeter.ui.widgets.dialog.HttpDialog
import com.zenbeza.colorimeter.ui.widgets.pw.ColorCardMenuPw
import com.zenbeza.colorimeter.utils.ByteUtils
import com.zenbeza.colorimeter.utils.CardTransferUtils
import com.zenbeza.colorimeter.utils.ShapeUtils
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

import kotlinx.android.synthetic.main.activity_color_card.*
import kotlinx.android.synthetic.main.tab_item.view.*

import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

class ColorCardActivity : BaseActivity() {
    companion object {
        /**
         * Puts the card id in the intent extra under the same key that colorCardId reads back.
         */
        fun start(context: Context, colorCardId: String) {
            val intent = Intent(context, ColorCardActivity::class.java)
            intent.putExtra("colorCardId", colorCardId)
            context.startActivity(intent)
        }
    }

    /**
     * Holds the tab whose fragment is shown; it starts at 0, so initData first selects the Info
     * tab.
     */
    private var index: Int = 0
    var position: Int = 0

    private val colorCardId: String by lazy { intent.getStringExtra("colorCardId") }

    /**
     * Loaded from the database on first access and then reused; the rename branch changes this
     * same instance before writing it back.
     */
    internal val colorCardModel: ColorCardModel by lazy {
        val dao = AppDataBase.getDBInstace().getColorCardDao()
        dao.loadById(colorCardId)
    }
    internal val httpDialog: HttpDialog by lazy { HttpDialog(this, getString(R.string.in_sync)) }


    private fun showMenuPopup(view: View) {
        val pw = ColorCardMenuPw(this, colorCardModel.isLocalData)
        pw.onBtnClickListener = {
            when (it) {
                "setType" -> {
                    // Posts the card to the main screen, then switches the main tab (0 here, 1 for
                    // "mesh") before closing this screen.
                    EventBus.getDefault().post(colorCardModel, "tag_set_color_card_2_type")
                    EventBus.getDefault().post(0, "change_main_tab")
                    finish()
                }
                "mesh" -> {
                    EventBus.getDefault().post(colorCardModel, "tag_set_color_card_2_mesh")
                    EventBus.getDefault().post(1, "change_main_tab")
                    finish()
                }
                "rename" -> {
                    val renameDialog = ColorCardRenameDialog(this, colorCardModel.colorName)
                    // The model and the on-screen name change first, then the row is updated, then
                    // list screens are told to refresh.
                    renameDialog.onBtnConfirmClickListener = { newName ->
                        colorCardModel.colorName = newName
                        mTvName.text = newName;

                        val colorCardDao = AppDataBase.getDBInstace().getColorCardDao()
                        colorCardDao.update(colorCardModel)
                        EventBus.getDefault().post("refresh_color_card_list", "refresh_color_card_list")
                    }
                    renameDialog.show()
                }
                "save" -> {
                    val intent = Intent(this, SavePathActivity::class.java)
                    // The same value 260 serves as the save type and as the request code, and the
                    // list holds only this card's id.
                    intent.putExtra("saveType", 260);
                    intent.putStringArrayListExtra("colorCardIdList", arrayListOf(colorCardModel.cardId));
                    startActivityForResult(intent, 260)
                }
                "export" -> {
                    try {
                        // The card is serialised, parsed back into a JSONObject and serialised
                        // again, pretty-printed and with null fields kept. The text is built
                        // before the permission request, so the callback only writes it out.
                        val cardJson: String = JSON.toJSONString(
                                JSONObject.parseObject(JSON.toJSONString(CardTransferUtils.transferCardToNetFormat(colorCardModel))), SerializerFeature.PrettyFormat,
                                SerializerFeature.WriteMapNullValue,
                                SerializerFeature.WriteDateUseDateFormat)
                        Log.d(TAG, "write json to csv file = $cardJson");

                        // The file name is a fixed prefix plus the card name plus ".csv", so
                        // exporting a card twice under one name overwrites the file.
                        val fileTitle = "色卡-" + colorCardModel.colorName + ".csv"

                        AndPermission.with(this)
                                .runtime()
                                .permission(Permission.Group.STORAGE)
                                .onGranted {
                                    val rootFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                                    val fileSavePath = File(rootFile, fileTitle)

                                    try {
                                        val fos = FileOutputStream(fileSavePath)
                                        fos.write(cardJson.toByteArray())
                                        fos.close()
                                    } catch (e: FileNotFoundException) {
                                        e.printStackTrace()
                                        // If the write fails, the stack trace is printed and the
                                        // callback returns, so no share sheet or toast appears.
                                        return@onGranted
                                    } catch (e: IOException) {
                                        e.printStackTrace()
                                        return@onGranted
                                    }
                                    // The authority string must match a FileProvider declared for
                                    // the app, or getUriForFile throws.
                                    val fileUri = FileProvider.getUriForFile(this, "com.zenbeza.colorimeter.fileProvider", fileSavePath)
                                    startIntent(this, fileUri)
                                    showToast("已保存到download文件夹下")
                                }
                                .onDenied {
                                    showToast("请授予存储权限")
                                }
                                .start()
                    } catch (e: Exception) {
                        Log.d(TAG, e.toString())
                    }
                }
                "uploadDevice" -> {
                    if (MyApplication.instance.isBleConnected()) {
                        // The card's data is kept as a hex string and is turned back into bytes
                        // for the device payload, together with the spectrum step, start and end.
                        val realDataHex = ByteUtils.hexStr2bytes(colorCardModel.data)
                        val sampleName = colorCardModel.colorName

                        val dataModel = DataModel(realDataHex, colorCardModel.spectrumStep, colorCardModel.spectrumStart, colorCardModel.spectrumEnd)
                        dataModel.name = sampleName

                        // The dialog stays up until eventUploadLibrary hides it.
                        httpDialog.show()
                        MyApplication.instance.sendLibrary(0, 1, dataModel)
                    } else {
                        // When no instrument is connected, confirming the hint opens the Bluetooth
                        // device list instead.
                        val hintDialog = HintDialog(this, getString(R.string.test_hint))
                        hintDialog.show()
                        hintDialog.onBtnConfirmClickListener = {
                            BleListActivity.start(this)
                        }
                    }
                }
                "delete" -> {
                    val hintDialog = HintDialog(this, getString(R.string.delete_hint_sample))
                    // Deletion is keyed by both card id and folder id. Three refresh events
                    // follow, and the last one sends the same payload under a different tag.
                    hintDialog.onBtnConfirmClickListener = {
                        val dao = AppDataBase.getDBInstace().getColorCardDao()
                        dao.delete(colorCardModel.cardId, colorCardModel.folderId)
                        EventBus.getDefault().post("refresh_color_card_list", "refresh_color_card_list")
                        EventBus.getDefault().post("refresh_my_folder", "refresh_my_folder")
                        EventBus.getDefault().post("refresh_my_folder", "tag_refresh_favorite_folder")

                        finish()
                    }
                    hintDialog.show()
                }
            }
        }
        pw.showPopupWindow(view)
    }

    /**
     * Shares the exported file through a chooser. The read grant lets the receiving app open the
     * content URI.
     */
    internal fun startIntent(context: Context, fileUri: Uri) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.putExtra(Intent.EXTRA_STREAM, fileUri)
        intent.type = "application/vnd.ms-excel"
        context.startActivity(Intent.createChooser(intent, "分享标题"))
    }

    override fun initData() {
        setTitleName(R.string.color_card)

        mImgRight.setImageResource(R.mipmap.ic_menu)

        mFLRight.setOnClickListener {
            showMenuPopup(mFLRight)
        }

        // Tab i must stay in the same order as mFragments[i], because the selection listener shows
        // fragments by tab position.
        mTab.addTab(mTab.newTab())
        mTab.getTabAt(0)?.let {
            it.customView = getTabView(getString(R.string.info))
        }
        mTab.addTab(mTab.newTab())
        mTab.getTabAt(1)?.let {
            it.customView = getTabView(getString(R.string.collocation))
        }
        mTab.addTab(mTab.newTab())
        mTab.getTabAt(2)?.let {
            it.customView = getTabView(getString(R.string.idea))
        }
        mTab.addTab(mTab.newTab())
        mTab.getTabAt(3)?.let {
            it.customView = getTabView(getString(R.string.formula))
        }
        mTab.addTab(mTab.newTab())
        mTab.getTabAt(4)?.let {
            it.customView = getTabView(getString(R.string.photo))
        }

        // The listener is registered before any fragments are added. The size check below makes a
        // selection that fires early do nothing rather than index an empty list.
        mTab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Within one transaction, only the chosen fragment is shown and every other is
                // hidden. For example, selecting tab 3 shows FormulaFragment, hides 0, 1, 2 and 4,
                // and sets index to 3. commitAllowingStateLoss keeps the commit from throwing
                // after state has been saved.
                position = tab!!.position
                if (mFragments.size > position) {
                    val ft = supportFragmentManager.beginTransaction()
                    for (i in 0 until mFragments.size) {
                        if (i == position) {
                            index = i
                            ft.show(mFragments[i])
                        } else {
                            ft.hide(mFragments[i])
                        }
                    }
                    ft.commitAllowingStateLoss()
                }
            }
        })

        // All five fragments are added at once and later toggled by show or hide, not replaced.
        // FormulaFragment is the only one created without the card.
        mFragments.add(InfoFragment.newInstance(colorCardModel))
        mFragments.add(CollocationFragment.newInstance(colorCardModel))
        mFragments.add(IdeaFragment.newInstance(colorCardModel))
        mFragments.add(FormulaFragment.newInstance())
        mFragments.add(PhotoFragment.newInstance(colorCardModel))
        supportFragmentManager
                .beginTransaction()
                .add(R.id.mFrameLayout, mFragments[0])
                .add(R.id.mFrameLayout, mFragments[1])
                .add(R.id.mFrameLayout, mFragments[2])
                .add(R.id.mFrameLayout, mFragments[3])
                .add(R.id.mFrameLayout, mFragments[4])
                .show(mFragments[0])
                .hide(mFragments[1])
                .hide(mFragments[2])
                .hide(mFragments[3])
                .hide(mFragments[4])
                .commitAllowingStateLoss()
        mTab.getTabAt(index)?.select()

        // textColor 0 gives black text; any other value, such as 1, gives white. The same colour
        // is applied to all four header labels.
        val color = if (colorCardModel.textColor == 0) {
            ContextCompat.getColor(this, R.color.tv_black)
        } else {
            ContextCompat.getColor(this, R.color.tv_white)
        }
        mTvName.setTextColor(color)
        mTvRemarks.setTextColor(color)
        mTvTime.setTextColor(color)
        mTvFolderName.setTextColor(color)

        // The stored hex gets a leading '#'. The float is 15 sp converted to pixels, which gives
        // 30 px at a scaled density of 2.
        mLlView.background = ShapeUtils.setShapeColor("#${colorCardModel.colorHex}", TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15f, resources.displayMetrics))
        mTvName.text = colorCardModel.colorName
        // isEmpty treats both null and "" as empty, so either value hides the folder label; the
        // same applies to remarks below.
        if (TextUtils.isEmpty(colorCardModel.folderName))
            mTvFolderName.visibility = View.GONE
        else
            mTvFolderName.text = colorCardModel.folderName
        if (TextUtils.isEmpty(colorCardModel.remarks))
            mTvRemarks.visibility = View.GONE
        else
            mTvRemarks.text = colorCardModel.remarks
        mTvTime.text = colorCardModel.testTime
    }

    private fun getTabView(title: String): View {
        // Inflated with no parent, because TabLayout attaches the view when it is set as a tab's
        // custom view.
        val view = LayoutInflater.from(applicationContext).inflate(R.layout.tab_item, null)
        view.mTv.text = title
        return view
    }

    /**
     * Although it is declared after initData, this list is created when the activity is
     * constructed, so it exists before initData adds to it.
     */
    val mFragments: ArrayList<Fragment> = arrayListOf()

    //上传库文件到仪器
    @Subscriber(tag = "upload_library_to_slave", mode = ThreadMode.MAIN)
    fun eventUploadLibrary(uploadDataType: Int) {
        // Runs on the main thread because of ThreadMode.MAIN, and closes the dialog opened by the
        // uploadDevice branch.
        httpDialog.hide()
        showToast("Sync success")
        Log.d(TAG, "upload data type = $uploadDataType")
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun getContentLayout(): Int {
        // Supplies the layout that holds the views used here through the synthetic imports, such
        // as mTab, mFrameLayout and mTvName.
        return R.layout.activity_color_card
    }

}
