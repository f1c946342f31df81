/*
 * Loads shared colour folders from the server, lets the user reorder them by name, time or
 * popularity and filter them by name, and saves a chosen folder with all its colour cards into the
 * local database. The sort code in isAsc goes with every list request. Each reply refills both
 * folderList and the adapter's list, and search then narrows the adapter's list from folderList
 * without a new request. Starring a folder sends the favourite request, then either flags a folder
 * already stored locally or downloads its cards, turning each card's hex data into an RGB hex
 * string and a dark-background flag before inserting it. Subscriber methods receive search keys,
 * download requests and the selected tab position, and that position decides whether the parent
 * ColorsFragment is told the folder count.
 */
package com.zenbeza.colorimeter.ui.colors.fragment

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.google.gson.JsonObject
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
import com.zenbeza.colorimeter.retrofit.model.FolderModel
import com.zenbeza.colorimeter.ui.base.BaseFragment
import com.zenbeza.colorimeter.ui.base.FolderSearchEvent
import com.zenbeza.colorimeter.ui.colors.ColorsFragment
import com.zenbeza.colorimeter.ui.colors.adapter.ShareFolderAdapter
import com.zenbeza.colorimeter.utils.ByteUtils
import com.zenbeza.colorimeter.utils.ColorSpaceUtils
import com.zenbeza.colorimeter.utils.DateUtil
import com.zenbeza.colorimeter.utils.DividerItemDecoration
import com.zenbeza.colorimeter.utils.SystemData
import com.trello.rxlifecycle2.android.FragmentEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import java.util.Date
import java.util.regex.Pattern
import kotlinx.android.synthetic.main.fragment_share_folder.*
import org.json.JSONObject
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

class ShareFolderFragment : BaseFragment() {

    companion object {
        fun newInstance(): ShareFolderFragment {
            return ShareFolderFragment()
        }
    }

    /**
     * Last tab position received by eventSetFolderCount. Only the value 1 makes list reloads
     * report the folder count to the parent fragment.
     */
    var selectPosition = 0
    /**
     * Every folder that passed the filter in the last successful load. Search rebuilds the
     * adapter's list from here, so it must always be refilled together with adapter.list.
     */
    val folderList = mutableListOf<FolderModel>()
    /**
     * Starts empty. Its list holds what is on screen, either all of folderList or a search subset,
     * and the star and download handlers look folders up in it.
     */
    private val adapter by lazy { ShareFolderAdapter(arrayListOf<FolderModel>()) }
    /**
     * Sort code sent as the third argument of every list request. 1 and 2 belong to name, 3 and 4
     * to time, and 5 and 6 to popularity; within each pair the first value turns the arrow to 0
     * degrees and the second to 180.
     */
    var isAsc = 1
    override fun onCreateFragmentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_share_folder, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // From 1 the code only flips to 2 and the arrow turns. From any other code it returns to 1
        // and only the name arrow is shown, so tapping name twice while in time order gives 1 and
        // then 2.
        mLlName.setOnClickListener {
            when (isAsc) {
                1 -> {
                    isAsc = 2
                    mIvName.rotation = 180f
                }
                2, 6 -> {
                    isAsc = 1
                    mIvName.rotation = 0f
                    mIvName.visibility = View.VISIBLE
                    mIvTime.visibility = View.GONE
                    mIvPopularity.visibility = View.GONE
                }
                3, 4, 5 -> {
                    isAsc = 1
                    mIvName.rotation = 0f
                    mIvName.visibility = View.VISIBLE
                    mIvTime.visibility = View.GONE
                    mIvPopularity.visibility = View.GONE
                }
            }
            getDataList()
        }
        mLlTime.setOnClickListener {
            when (isAsc) {
                // Any code except 3 enters time order at 3 and hides the other arrows. Only 3
                // moves on to 4, so tapping again at 4 goes back to 3.
                1, 2, 4, 5, 6 -> {
                    isAsc = 3
                    mIvTime.rotation = 0f
                    mIvName.visibility = View.GONE
                    mIvTime.visibility = View.VISIBLE
                    mIvPopularity.visibility = View.GONE
                }
                3 -> {
                    isAsc = 4
                    mIvTime.rotation = 180f
                }
            }

            getDataList()
        }
        mLlPopularity.setOnClickListener {
            when (isAsc) {
                // Works like the time header: any code but 5 enters at 5, and 5 moves to 6.
                1, 2, 3, 4, 6 -> {
                    isAsc = 5
                    mIvPopularity.rotation = 0f
                    mIvName.visibility = View.GONE
                    mIvTime.visibility = View.GONE
                    mIvPopularity.visibility = View.VISIBLE
                }
                5 -> {
                    isAsc = 6
                    mIvPopularity.rotation = 180f
                }
            }
            getDataList()
        }
        // Pull-to-refresh reloads with whatever sort code is current.
        mRefreshLayout.setOnRefreshListener {
            getDataList()
        }
        mRvList.layoutManager = LinearLayoutManager(requireContext())
        // The divider is 1sp converted to pixels for this screen's density and truncated by toInt.
        mRvList.addItemDecoration(DividerItemDecoration(requireContext(), RecyclerView.VERTICAL, TypedValue.applyDimension( // 根据手机密度转换px单位
                TypedValue.COMPLEX_UNIT_SP, 1f, resources.displayMetrics).toInt(), R.color.lint))
        mRvList.setOnItemClickListener { view, position ->

        }
        mRvList.addHeaderView(LinearLayout(requireContext()))
        mRvList.adapter = adapter
        // The first load is queued on the list view rather than run directly, so it starts only
        // after the rest of onViewCreated has set up the listeners and the adapter.
        mRvList.post { getDataList() }

        adapter.setOnStarClickListener(object : ShareFolderAdapter.OnStarClickListener {
            override fun onStarClick(index: Int, folderId: String) {
                val model = adapter.list[index]
                // Only collectState 0 counts as not yet collected. Null and every other value are
                // treated as already collected, and the toast sends the user to the favourites
                // list to undo it.
                if (model.collectState == null || model.collectState != 0) {
                    showToast("请在收藏列表中取消收藏")
                } else {
                    collectTheColorFolder(folderId, model)
                }
            }

        })
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // The spinner is switched on before the request because both onSuccees and onFailure
            // in getDataList switch it off.
            mRefreshLayout.isRefreshing = true
            getDataList()
        }
    }

    fun getDataList() {
        // Requests page 1 with up to 1000 folders in the current sort order. bindUntilEvent drops
        // the subscription when the fragment is destroyed, so the callbacks never touch the views
        // after that.
        RetrofitFactory.getInstence().create(FolderService::class.java)
                .list(1, 1000, isAsc)
                .compose(Transformer.setThread())
                .bindUntilEvent(this, FragmentEvent.DESTROY)
                .subscribe(object: BaseObserver<List<FolderModel>>(requireContext(), false){
                    override fun onSuccees(t: BaseEntity<List<FolderModel>>) {
                        mRefreshLayout.isRefreshing = false
                        // Both lists are cleared so a reload replaces the rows instead of
                        // appending. A search key typed earlier is not applied again, so after a
                        // reload the full list shows.
                        adapter.list.clear()
                        folderList.clear()
                        t.rows!!.forEach { folderModel ->
                            Log.d(TAG, folderModel.toString())
                            // 只显示颜色数不为0且id以数字开头、长度不少于9的文件夹
                            if (folderModel.colorModelCount == null || folderModel.colorModelCount != 0) {
                                // Example: id "123456789" is kept, while "12345678" (eight
                                // characters) and "a23456789" (letter first) are dropped.
                                if (!TextUtils.isEmpty(folderModel.id) && folderModel.id.length >= 9
                                        && startWithNumber(folderModel.id)) {
                                    adapter.list.add(folderModel)
                                    folderList.add(folderModel)
                                }
                            }
                        }
                        adapter.notifyDataSetChanged()
                        // The count goes to the parent only while the last received tab position
                        // is 1.
                        if (selectPosition == 1) {
                            (parentFragment as ColorsFragment).updateFolderNumber(adapter.list.size)
                        }
                    }

                    override fun onFailure(error: String) {
                        // On failure the rows from the previous load stay on screen.
                        mRefreshLayout.isRefreshing = false
                        showToast(error)
                    }
                })
    }

    // 判断一个字符串是否是以数字开头
    fun startWithNumber(test: String): Boolean {
        // Pattern.matches must match the whole string, and "." does not match line terminators by
        // default. So "9abc" passes, while "abc9", "" and a string with a line break after its
        // first digit fail.
        val regex = "[0-9].*"
        return Pattern.matches(regex, test)
    }

    /**
     * 根据名称进行搜索
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "tag_search_colors_folder")
    fun eventSearchFolder(folderSearchEvent: FolderSearchEvent) {
        val folderName = folderSearchEvent.searchKey
        // Events with any other code are ignored.
        if (folderSearchEvent.code == 2) {
            // An empty or null key restores the full folderList.
            if (TextUtils.isEmpty(folderName)) {
                adapter.list.clear()
                adapter.list.addAll(folderList)
                adapter.notifyDataSetChanged()
            } else {
                adapter.list.clear()
                val tempList = mutableListOf<FolderModel>()
                folderList.forEach {
                    // 如果文件夹名称包含搜索字符串，则进行刷新为搜索结果列表
                    if (it.name.contains(folderName, true)) {
                        tempList.add(it)
                    }
                }
                adapter.list.addAll(tempList)
                adapter.notifyDataSetChanged()
            }
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "download_favorite_folder")
    fun eventDownloadFolder(folderId: String) {
        // Only the adapter's current list is searched, so a folder hidden by an active search is
        // not downloaded. The return inside the inline forEach leaves eventDownloadFolder after
        // the first match.
        adapter.list.forEach {
            if (folderId == it.id) {
                getColorCardListFromFolder(folderId, it)
                return
            }
        }
    }

    /**
     * 收藏一个文件夹
     */
    private fun collectTheColorFolder(folderID: String, folderModel: FolderModel) {
        val jsonObject = JSONObject()
        jsonObject.put("folderId", folderID)
        RetrofitFactory.getInstence().create(FolderService::class.java)
                .favorite(folderID)
                .compose(Transformer.setThread())
                .bindUntilEvent(this, FragmentEvent.DESTROY)
                .subscribe(object : BaseObserver<JsonObject>(requireContext()) {
                    override fun onSuccees(t: BaseEntity<JsonObject>) {
                        // The list reload starts before the local lookup, so the star state is
                        // refreshed on both of the paths that follow.
                        getDataList()
                        // 判断本地历史folder是否保存该folder
                        val colorFolderModel = AppDataBase.getDBInstace().getColorFolderDao().loadById(folderID)
                        // 如果之前下载过该folder，则直接设为favorite
                        if (null != colorFolderModel) {
                            // A folder that was downloaded before only has its local favourite
                            // flag set. Its cards are not fetched again.
                            colorFolderModel.favorites = true
                            AppDataBase.getDBInstace().getColorFolderDao().update(colorFolderModel)
                            return
                        }
                        // Reached only when no local folder with this id exists.
                        getColorCardListFromFolder(folderID, folderModel)
                    }

                    override fun onFailure(error: String) {
                        showToast(error)
                    }
                })
    }

    /**
     * Downloads page 1 with up to 30000 cards. It uses setIoThread rather than the setThread used
     * by the other requests, and every database write happens inside onSuccees.
     */
    fun getColorCardListFromFolder(folderID: String, folderModel: FolderModel) {
        // 从云端将这个folder下载到本地
        RetrofitFactory.getInstence().create(FolderService::class.java)
                .getColorCardListFromFolder(folderID, 1, 30000)
                .compose(Transformer.setIoThread())
                .bindUntilEvent(this, FragmentEvent.DESTROY)
                .subscribe(object : BaseObserver<List<*>>(requireContext(), false){
                    override fun onSuccees(t: BaseEntity<List<*>>) {
                        // 将这个color folder保存到本地ColorFolderDao中
                        val tempFolderModel = ColorFolderModel(folderModel.id,
                                folderModel.name,
                                folderModel.company,
                                folderModel.remarks,
                                folderModel.operater,
                                folderModel.devType,
                                false,
                                true,
                                folderModel.colorNumber,
                                folderModel.folderTime,
                                DateUtil.getDateToString(Date()),
                                isLocalData = false,
                                isShared = false)
                        Log.d(TAG, "add tempFolderModel = ${tempFolderModel.toString()}")
                        // The folder row is inserted before the data check. An empty card list
                        // therefore still leaves a saved folder, but the refresh event at the end
                        // is then not posted.
                        AppDataBase.getDBInstace().getColorFolderDao().insert(tempFolderModel)
                        if (t.data == null || t.data!!.isEmpty()) return
                        t.data!!.forEachIndexed { index, it ->
                            val model = it as FolderModel.ColorModelListDTO
                            Log.d(TAG, "add 云端model = ${model.toString()}")
                            var colorData: String = model.colorData ?: ""
                            // Commas are stripped before the string is turned into bytes, and the
                            // stripped string is also the colour data stored on the card.
                            colorData =  colorData.replace(",", "")
                            // Each empty value takes its default: 10, 400 and 700, which is 31
                            // points.
                            val step = if (TextUtils.isEmpty(model.spectrumStep)) 10 else model.spectrumStep!!.toInt()
                            val spectrumStart = if (TextUtils.isEmpty(model.spectrumStart)) 400 else model.spectrumStart!!.toInt()
                            val spectrumEnd = if (TextUtils.isEmpty(model.spectrumEnd)) 700 else model.spectrumEnd!!.toInt()
                            val bytes = ByteUtils.hexStr2bytes(colorData)
                            val dataModel = DataModel(bytes, step, spectrumStart, spectrumEnd)
                            Log.e(TAG, "dataModel" + JSON.toJSONString(dataModel))
                            // The RGB values come from the colour type, colour space and data that
                            // DataModel parsed from the bytes. The first three entries feed both
                            // the hex string and the dark-background check.
                            val rgb16: DoubleArray? = SystemData.getRGB16(dataModel.colorType, dataModel.colorSpace, dataModel.colorSpaceData)
                            // 将colorRGB值转换为RGB16颜色值，即显示的16进制颜色
                            val rgbTo16: String = SystemData.getRgbTo16(rgb16!!)
                            Log.d(TAG, "transfer RGB to HEX color = $rgbTo16")

                            val isDarkBackground = ColorSpaceUtils.isDarkBackground(
                                    rgb16[0], rgb16[1], rgb16[2])

                            // The card id is the current millisecond count followed by the index,
                            // so a count ending in 123 with index 4 gives an id ending in 1234.
                            // The card points to the folder through tempFolderModel.id and copies
                            // the folder's save time and name.
                            val colorCardModel = ColorCardModel(
                                    Date().time.toString() + index,
                                    tempFolderModel.id,
                                    model.colorName,
                                    colorData.replace(",", ""),
                                    step,
                                    spectrumStart,
                                    spectrumEnd,
                                    null,
                                    null,
                                    null,
                                    model.imgUrl,
                                    model.remark,
                                    rgbTo16,
                                    isDarkBackground,
                                    tempFolderModel.saveTime,
                                    tempFolderModel.name,
                                    isLocalData = false,
                                    deviceType =  model.devType,
                                    deviceSn = model.devSn,
                                    favorites = false,
                                    isSpectrum = dataModel.colorType == 240)
                            AppDataBase.getDBInstace().getColorCardDao().insertCard(colorCardModel)
                            Log.d(TAG, "add colorCardDao = ${colorCardModel.toString()}")
                        }
                        // Posted once, after every card is inserted, so subscribers of
                        // tag_refresh_favorite_folder reload only when the whole folder is stored.
                        EventBus.getDefault().post("refreshList", "tag_refresh_favorite_folder")
                    }

                    // A failed download shows nothing. The folder row is written only on success,
                    // so a failure stores nothing.
                    override fun onFailure(error: String) {
                    }

                })
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "tag_update_folder_count")
    fun eventSetFolderCount(position: Int) {
        // The position is stored so later reloads know whether to report. For position 1 the
        // current count is also sent at once, without waiting for a reload.
        selectPosition = position
        if (position == 1) {
            (parentFragment as ColorsFragment).updateFolderNumber(adapter.list.size)
        }
    }
}
