/*
 * Runs a three-tab colors screen, with a search bar and a menu that can import a folder from a
 * JSON file. Each tab shows one of the child fragments in mFragments. Tab changes, search text and
 * becoming visible again are sent to the children as EventBus posts, with no direct calls. The
 * import starts in openFileSelector, which asks for storage permission and opens the system picker
 * with request code 1. onActivityResult then reads the chosen file into a FolderModel, and
 * createFolder2MyFolder inserts one folder row and one card row per color before posting a
 * refresh.
 */
package com.zenbeza.colorimeter.ui.colors

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.google.android.material.tabs.TabLayout
import com.zenbeza.colorimeter.MyApplication
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.data.AppDataBase
import com.zenbeza.colorimeter.data.folder.model.ColorCardModel
import com.zenbeza.colorimeter.data.folder.model.ColorFolderModel
import com.zenbeza.colorimeter.entity.DataModel
import com.zenbeza.colorimeter.retrofit.model.FolderModel
import com.zenbeza.colorimeter.ui.base.BaseFragment
import com.zenbeza.colorimeter.ui.base.FolderSearchEvent
import com.zenbeza.colorimeter.ui.colors.activity.EditMyFolderActivity
import com.zenbeza.colorimeter.ui.colors.fragment.FavoriteFolderFragment
import com.zenbeza.colorimeter.ui.colors.fragment.MyFolderFragment
import com.zenbeza.colorimeter.ui.colors.fragment.ShareFolderFragment
import com.zenbeza.colorimeter.ui.test.activity.HelpActivity
import com.zenbeza.colorimeter.ui.widgets.pw.ColorMenuPw
import com.zenbeza.colorimeter.utils.ByteUtils
import com.zenbeza.colorimeter.utils.ColorSpaceUtils
import com.zenbeza.colorimeter.utils.DateUtil
import com.zenbeza.colorimeter.utils.SystemData
import com.zenbeza.colorimeter.utils.fileUtils.FileOperateUtils
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission

import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.Reader
import java.util.Date

import org.simple.eventbus.EventBus

class ColorsFragment : BaseFragment() {
    /**
     * Index of the selected tab, set only in onTabSelected; notifySearch sends it plus one, so tab
     * 0 goes out as 1.
     */
    var position = 0
        set(value) {
            field = value
        }
    private var index: Int = 0
    /**
     * Child fragments in tab order. onTabSelected uses a tab's position directly as an index into
     * this list.
     */
    val mFragments: ArrayList<Fragment> = ArrayList<Fragment>()

    override fun onCreateFragmentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_colors, container, false)
    }

    /**
     * Every search post carries the tab number and the key under one tag, so each listener gets
     * the same event for every tab.
     */
    private fun notifySearch(searchKey: String) {
        EventBus.getDefault().post(
            FolderSearchEvent(position+1, searchKey), "tag_search_colors_folder"
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Clearing the text also fires the watcher below, so an empty key is posted and the
        // current list drops its filter.
        requireView().findViewById<ImageView>(R.id.mIvClearSearch).setOnClickListener {
            requireView().findViewById<LinearLayout>(R.id.mTitleView).setVisibility(View.VISIBLE)
            requireView().findViewById<LinearLayout>(R.id.mLlSearchContainer).setVisibility(View.INVISIBLE)

            requireView().findViewById<EditText>(R.id.mEtSearch).setText("")
        }

        requireView().findViewById<ImageView>(R.id.mIVSearch).setOnClickListener {
            requireView().findViewById<LinearLayout>(R.id.mTitleView).setVisibility(View.INVISIBLE)
            requireView().findViewById<LinearLayout>(R.id.mLlSearchContainer).setVisibility(View.VISIBLE)
        }

        // Each edit posts the trimmed text at once, with no delay. For example, "  red " goes out
        // as "red".
        requireView().findViewById<EditText>(R.id.mEtSearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            override fun onTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                val searchKey: String = sequence.toString().trim()
                notifySearch(searchKey)
            }

            override fun afterTextChanged(editable: Editable?) {
            }
        })


        // The popup reports the pressed button as a string. Each known key opens its screen and
        // dismisses the popup, and any other key is ignored, which leaves the popup open.
        requireView().findViewById<ImageView>(R.id.mIvMenu).setOnClickListener(View.OnClickListener {
            val menuPw = ColorMenuPw(requireActivity())
            menuPw.onBtnClickListener = {
                when (it) {
                    "edit" -> {
                        EditMyFolderActivity.start(requireActivity())
                        menuPw.dismiss()
                    }
                    "help" -> {
                        HelpActivity.start(requireContext(), "colors")
                        menuPw.dismiss()
                    }
                    "import" -> {
                        openFileSelector()
                        menuPw.dismiss()
                    }
                }
            }
            menuPw.showPopupWindow(requireView().findViewById<ImageView>(R.id.mIvMenu))
        })


        requireView().findViewById<ImageView>(R.id.mIvHelp).setOnClickListener(View.OnClickListener {
            HelpActivity.start(requireContext(), "colors")
        })


        //添加 tab
        requireView().findViewById<TabLayout>(R.id.mTab).addTab(requireView().findViewById<TabLayout>(R.id.mTab).newTab())
        // Tabs are added in the order my, share, favorite, and that order fixes the positions 0, 1
        // and 2 used for mFragments and the icon rules below.
        requireView().findViewById<TabLayout>(R.id.mTab).getTabAt(0)?.customView = getTabView(getString(R.string.my_color))

        requireView().findViewById<TabLayout>(R.id.mTab).addTab(requireView().findViewById<TabLayout>(R.id.mTab).newTab())
        requireView().findViewById<TabLayout>(R.id.mTab).getTabAt(1)?.customView = getTabView(getString(R.string.color_share))

        requireView().findViewById<TabLayout>(R.id.mTab).addTab(requireView().findViewById<TabLayout>(R.id.mTab).newTab())
        requireView().findViewById<TabLayout>(R.id.mTab).getTabAt(2)?.customView = getTabView(getString(R.string.favorite))

        // The listener is attached after the tabs are added, so adding them does not call it.
        requireView().findViewById<TabLayout>(R.id.mTab).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The text is cleared before position changes. The watcher therefore posts an
                // empty search for the tab being left.
                requireView().findViewById<EditText>(R.id.mEtSearch).setText("")

                // A null tab throws here, before any child is shown or hidden.
                position = tab?.position ?: throw  NullPointerException()
                // The guard skips the transaction while the list holds no child for this position.
                if (mFragments.size > position) {
                    val fragmentTransaction = childFragmentManager.beginTransaction()
                    for (i in 0 until mFragments.size) {
                        if (i == position) {
                            index = i
                            fragmentTransaction.show(mFragments[i])
                        } else {
                            fragmentTransaction.hide(mFragments[i])
                        }
                    }
                    // commitAllowingStateLoss lets the switch go through even after state is
                    // saved, at the cost of it possibly being lost on restore.
                    fragmentTransaction.commitAllowingStateLoss()
                }

                // Only the first tab shows the menu, which holds edit and import. The other two
                // tabs show a plain help icon instead.
                if (position == 0) {
                    requireView().findViewById<ImageView>(R.id.mIvMenu).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.mIvHelp).visibility = View.GONE
                } else {
                    requireView().findViewById<ImageView>(R.id.mIvMenu).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.mIvHelp).visibility = View.VISIBLE
                }

                // Switching tabs always closes the search bar, matching the text cleared above.
                requireView().findViewById<LinearLayout>(R.id.mTitleView).setVisibility(View.VISIBLE)
                requireView().findViewById<LinearLayout>(R.id.mLlSearchContainer).setVisibility(View.INVISIBLE)

                //通知更新文件夹数量
                EventBus.getDefault().post(position, "tag_update_folder_count")
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })

        // The order must match the tab order set above (0 my, 1 share, 2 favorite), because tab
        // positions index straight into this list. A view made again on this instance starts it anew.
        mFragments.clear()
        mFragments.add(MyFolderFragment.newInstance(1))
        mFragments.add(ShareFolderFragment.newInstance())
        mFragments.add(FavoriteFolderFragment.newInstance(1))

        val beginTransaction = childFragmentManager.beginTransaction()
        // All three children are added once to the same container, with only the first shown; the
        // replace drops children left from an earlier view. Switching tabs toggles hide/show
        // instead of replacing them, so each child keeps its state.
        beginTransaction.replace(R.id.mFrameLayout, mFragments[0]).add(R.id.mFrameLayout, mFragments[1]).add(R.id.mFrameLayout, mFragments[2])
            .show(mFragments[0]).hide(mFragments[1]).hide(mFragments[2]).commitAllowingStateLoss()

        // On a first view index is 0, and that tab is already selected, so this only counts as a
        // reselect and runs nothing. A nonzero index, kept from an earlier view, fires
        // onTabSelected and shows the matching child.
        requireView().findViewById<TabLayout>(R.id.mTab).getTabAt(index)?.select()

    }

    /**
     * Inflated without a parent, so the tab takes the custom view's own layout when it attaches
     * it.
     */
    private fun getTabView(title: String): View {
        val v: View = LayoutInflater.from(requireContext()).inflate(R.layout.tab_item, null)
        val tv = v.findViewById<View>(R.id.mTv) as TextView
        tv.text = title
        return v
    }

    fun updateFolderNumber(number: Int) {
        // Fills the count into the folders format string, for example 5 becomes that text with 5
        // in it.
        requireView().findViewById<TextView>(R.id.mTvNumber).text = String.format(getString(R.string.folders), number)
    }

    // 拉起文件选择器
    fun openFileSelector() {
        // 申请存储权限
        AndPermission.with(this).runtime().permission(Permission.Group.STORAGE)
            .onGranted { // Storage permission are allowed.

                // 外部存储目录不存在时创建
                val path = Environment.getExternalStorageDirectory().absolutePath.toString()

                // The external storage root is created if it is missing, before the picker opens.
                val file = File(path)
                if (!file.exists()) {
                    file.mkdirs()
                }

                val intent = Intent(Intent.ACTION_GET_CONTENT)
                // 设置类型、这里设置为任意类型
                val uri: Uri = FileProvider.getUriForFile(
                    MyApplication.instance,
                    "com.zenbeza.colorimeter.fileProvider",
                    File(FileOperateUtils.getDownloadPath(context))
                )
                intent.setDataAndType(uri, "*/*")
                // 授予读取权限，并限定为可以被打开的文件
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.addCategory(Intent.CATEGORY_OPENABLE)

                // 拉起系统文件选择器
                startActivityForResult(intent, 1)
            } // 拒绝授权
            .onDenied { showToast("请授予存储权限") } // 开始申请权限
            .start()
    }

    // 系统文件选择后回调
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 1 from openFileSelector is handled here, and only when the result
        // carries an Intent.
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && data != null) {
            val uri = data.data
            Log.d(TAG, "文件路径：" + uri!!.path.toString())
            // The stream is opened before the try, and the finally block closes it whether parsing
            // works or fails.
            val inputStream = requireActivity().getContentResolver().openInputStream(uri)
            try {
                val jsonStr = readJsonFile(inputStream ?: throw  NullPointerException())
                Log.d(TAG, "读取后的字符串：$jsonStr")
                // This first parse only builds an object for the log line. The model below parses
                // the same text again.
                val jsonObject: JSONObject = JSON.parseObject(jsonStr.toString())

                Log.d(TAG, "读取后的字符串：$jsonObject")

                val folderModel: FolderModel = JSON.parseObject(jsonStr.toString(), FolderModel::class.java)

                // A file that parses but has no colorModelList is rejected with the same toast as
                // a parse error.
                if (folderModel.colorModelList != null) {
                    Log.d(TAG, "解析后的folder：$folderModel")
                    createFolder2MyFolder(folderModel)

                } else {
                    showToast("这不是一个色彩包文件")
                }
            } catch (e: Exception) {
                Log.e(TAG, e.toString())
                showToast("这不是一个色彩包文件")
            } finally {
                inputStream?.close()
            }
        }
    }

    //读取json文件内容
    fun readJsonFile(inputStream: InputStream): String? {
        // Returns null if reading throws an IOException. Otherwise it returns the whole stream
        // decoded as UTF-8.
        var jsonStr: String? = null
        try {
            val reader: Reader = InputStreamReader(inputStream, "utf-8")
            var ch = 0
            val sb = StringBuffer()
            // Reads one character per call until read returns -1 at end of stream.
            while (reader.read().also { ch = it } != -1) {
                sb.append(ch.toChar())
            }
            reader.close()
            jsonStr = sb.toString()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return jsonStr
    }

    /**
     * The folder row is inserted first, because each card stores that folder's id, save time and
     * name.
     */
    private fun createFolder2MyFolder(folderModel: FolderModel) {
        // 解析 json 并创建数据
        val tempFolderModel = ColorFolderModel(
            Date().time.toString(),
            folderModel.name,
            folderModel.company ?: "",
            folderModel.remarks ?: "",
            folderModel.operater ?: "",
            folderModel.devType ?: "",
            false,
            false,
            0,
            folderModel.folderTime ?: DateUtil.getDateToString(Date()),
            DateUtil.getDateToString(Date()),
            true,
            false
        )
        Log.d(TAG, "add tempFolderModel = " + tempFolderModel.toString())
        AppDataBase.getDBInstace().getColorFolderDao().insert(tempFolderModel)

        // A card id is the current time in milliseconds followed by its list index. A time of 123
        // and index 4 give "1234".
        for ((index, dto) in folderModel.colorModelList.withIndex()) {
            Log.d(TAG, "add 从csv 导入 = " + dto.toString())

            // 去掉颜色数据中的","
            var colorData = dto.colorData?.replace(",", "") ?: ""

            // 获取光谱参数
            val spectrumStep = if (TextUtils.isEmpty(dto.spectrumStep)) 10 else  Integer.parseInt(dto.spectrumStep)
            // A value that is present but not a number makes parseInt throw, and the catch in
            // onActivityResult handles it.
            val spectrumStart = if (TextUtils.isEmpty(dto.spectrumStart)) 400 else  Integer.parseInt(dto.spectrumStart)
            val spectrumEnd = if (TextUtils.isEmpty(dto.spectrumEnd)) 700 else  Integer.parseInt(dto.spectrumEnd)

            var dataByte: ByteArray = ByteUtils.hexStr2bytes(colorData)
            // Empty values take the defaults 10, 400 and 700. That gives (700 -
            // 400) / 10 + 1 = 31 samples.
            val dataModel = DataModel(dataByte, spectrumStep, spectrumStart, spectrumEnd)
            Log.e(TAG, "dataModel" + JSON.toJSONString(dataModel))
            val rgb = SystemData.getRGB16(
                dataModel.colorType,
                dataModel.colorSpace, dataModel.colorSpaceData
            )
            //转成16进制
            val RGB = SystemData.getRgbTo16(rgb)
            Log.d(TAG, "transfer RGB to HEX color = $RGB")
            // The dark-background flag is worked out from the red, green and blue values of the
            // same rgb array used for the hex color.
            var isDarkBackground = ColorSpaceUtils.isDarkBackground(rgb[0], rgb[1], rgb[2])

            val colorCardModel = ColorCardModel(
                Date().time.toString() + index,
                tempFolderModel.id,
                dto.colorName,
                colorData,
                spectrumStep,
                spectrumStart,
                spectrumEnd,
                null,
                null,
                null,
                dto.imgUrl,
                dto.remark,
                RGB,
                isDarkBackground,
                tempFolderModel.saveTime,
                tempFolderModel.name,
                false,
                 dto.devType,
                dto.devSn,
                true,
                dataModel.colorType == 0xF0
            )

            // Each card is inserted inside the loop, one database call per color.
            AppDataBase.getDBInstace().getColorCardDao().insert(colorCardModel)
            Log.d(TAG, "add colorCardDao = " + colorCardModel.toString())
        }

        // 创建后刷新myfolder页面
        EventBus.getDefault().post("", "refresh_my_folder")
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // When the fragment is shown again, the current search text is posted again so the visible
        // child's filter matches the field.
        if (!hidden)
            notifySearch(requireView().findViewById<EditText>(R.id.mEtSearch).text.toString().trim())
    }

    companion object {
        fun newInstance(): ColorsFragment {
            return ColorsFragment()
        }
    }
}
