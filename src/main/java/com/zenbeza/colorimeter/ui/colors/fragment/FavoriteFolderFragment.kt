/*
 * Shows the user's favorite color folders from the local database, sorted by name or time and
 * optionally filtered by a search key. The dataType argument picks the mode: 1 and 2 open a
 * folder's card list, 3 returns the chosen folder as an activity result, and 4 lets the user
 * select several folders and send them on the event bus. getLocalDataList is the one reload path:
 * view creation, pull-to-refresh, sort clicks, unhiding, and the search and refresh events all
 * call it. It rebuilds adapter.list and clears adapter.multiSelected, which holds positions into
 * that list. Network calls sync missing favorites, cancel a favorite, or download a folder's cards
 * into the database and then post a refresh event that leads back into getLocalDataList.
 */
package com.zenbeza.colorimeter.ui.colors.fragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager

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
import java.util.Date
import com.zenbeza.colorimeter.ui.colors.activity.ColorCardListActivity
import com.zenbeza.colorimeter.ui.colors.adapter.FavoriteFolderAdapter
import com.zenbeza.colorimeter.ui.mesh.adapter.MeshFolderBean
import com.zenbeza.colorimeter.utils.ByteUtils
import com.zenbeza.colorimeter.utils.ColorSpaceUtils
import com.zenbeza.colorimeter.utils.DividerItemDecoration
import com.zenbeza.colorimeter.utils.SystemData
import com.trello.rxlifecycle2.android.FragmentEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.yanzhenjie.recyclerview.OnItemClickListener

import kotlinx.android.synthetic.main.fragment_favorite_folder.*

import org.json.JSONObject
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

/**
 * Bundle key that newInstance writes and dataType reads back.
 */
private const val TYPE = "type"

class FavoriteFolderFragment : BaseFragment() {

    companion object {

        /**
         * The mode is stored only in the arguments bundle, and dataType reads it lazily on first
         * use.
         */
        fun newInstance(type: Int) =
            FavoriteFolderFragment().apply {
                arguments = Bundle().apply {
                    putInt(TYPE, type)
                }
            }
    }

    /**
     * Built lazily on first access, so it uses dataType as it stands then. The second constructor
     * flag is true only in mode 1 and the third only in mode 4.
     */
    val adapter: FavoriteFolderAdapter by lazy {
        FavoriteFolderAdapter(
            arrayListOf(),
            dataType == 1,
            dataType == 4
        )
    }

    private val dataType: Int by lazy {
        // Gives 1 when arguments exist but lack the key, and -1 when there are no arguments. With
        // -1 no click branch matches and the select bar stays hidden.
        arguments?.getInt(TYPE, 1) ?: -1
    }
    /**
     * Sort code passed unchanged to the DAO: states 1 and 2 are the two name orders, and states 3
     * and 4 are the two time orders.
     */
    var isAsc: Int = 1 //排序
    var isSearch = false
    var searchKey: String = ""
    var isSelectedAll: Boolean = false
    /**
     * Last tab position received on tag_update_folder_count. The folder count goes to the parent
     * only while this is 2.
     */
    var selectPosition = 0

    override fun onCreateFragmentView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_favorite_folder, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The multi-select bar with select-all and confirm appears only in mode 4.
        if (dataType == 4) {
            mLlFolderSelect.visibility = View.VISIBLE
        } else {
            mLlFolderSelect.visibility = View.GONE
        }

        mRefreshLayout.setOnRefreshListener {
            getLocalDataList()
        }

        // Clicking in state 1 flips to 2 and turns the name arrow over. Any other state returns to
        // 1 with the name arrow upright and the time arrow hidden; for example 4 goes to 1. Every
        // click reloads.
        mLlName.setOnClickListener {
            when (isAsc) {
                1 -> {
                    isAsc = 2
                    mIvName.rotation = 180f
                }
                2 -> {
                    isAsc = 1
                    mIvName.rotation = 0f
                    mIvName.visibility = View.VISIBLE
                    mIvTime.visibility = View.GONE
                }
                3 -> {
                    isAsc = 1
                    mIvName.rotation = 0f
                    mIvName.visibility = View.VISIBLE
                    mIvTime.visibility = View.GONE
                }
                4 -> {
                    isAsc = 1
                    mIvName.rotation = 0f
                    mIvName.visibility = View.VISIBLE
                    mIvTime.visibility = View.GONE
                }
            }
            getLocalDataList()
        }
        // Mirrors the name header: 3 flips to 4, and any other state moves to 3 with the time
        // arrow rotated 180 and shown instead of the name arrow.
        mLlTime.setOnClickListener {
            when (isAsc) {
                1 -> {
                    isAsc = 3
                    mIvTime.rotation = 180f
                    mIvName.visibility = View.GONE
                    mIvTime.visibility = View.VISIBLE
                }
                2 -> {
                    isAsc = 3
                    mIvTime.rotation = 180f
                    mIvName.visibility = View.GONE
                    mIvTime.visibility = View.VISIBLE
                }
                3 -> {
                    isAsc = 4
                    mIvTime.rotation = 0f
                }
                4 -> {
                    isAsc = 3
                    mIvTime.rotation = 180f
                    mIvName.visibility = View.GONE
                    mIvTime.visibility = View.VISIBLE
                }
            }

            getLocalDataList()
        }
        mRvList.layoutManager = LinearLayoutManager(requireContext())
        // Divider thickness is 1sp converted to pixels and truncated to an int.
        mRvList.addItemDecoration(
            DividerItemDecoration(
                requireContext(), LinearLayoutManager.VERTICAL, TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP, 1f, resources.displayMetrics
                ).toInt(), R.color.lint
            )
        )

        // While a row is re-downloading its cards (isUpdating), taps on it are ignored in every
        // mode.
        mRvList.setOnItemClickListener(OnItemClickListener { itemView, position ->
            if (adapter.list[position].isUpdating) {
                return@OnItemClickListener
            }
            when (dataType) {
                1,
                2 -> {
                    val colorFolder = adapter.list[position]
                    ColorCardListActivity.start(requireActivity(), colorFolder, dataType)
                }
                // In picker mode, the folder's id and name and the caller's measureType go back with
                // result code 5, and the activity closes.
                3 -> {
                    val intent = Intent()
                    intent.putExtra("folderId", adapter.list[position].id)
                    intent.putExtra("folderName", adapter.list[position].name)
                    intent.putExtra("measureType", requireActivity().intent.getIntExtra("measureType", 0))
                    requireActivity().setResult(5, intent)
                    requireActivity().finish()
                }
                // Toggles the tapped position in multiSelected and sets the row's checkbox
                // directly, then redraws every row.
                4 -> {
                    val mCbSlected: CheckBox = itemView.findViewById<CheckBox>(R.id.mCbSelectFolder)
                    if (adapter.multiSelected.contains(position)) {
                        adapter.multiSelected.remove(position)
                        mCbSlected.isChecked = false
                    } else {
                        adapter.multiSelected.add(position)
                        mCbSlected.isChecked = true
                    }
                    adapter.notifyDataSetChanged()
                }
            }
        })

        // An empty LinearLayout is added as a header before the adapter is attached.
        mRvList.addHeaderView(LinearLayout(requireContext()))
        mRvList.adapter = adapter
        // A star tap cancels the favorite for the folder at that index in adapter.list.
        adapter.setOnStarClickListener(object : FavoriteFolderAdapter.OnStarClickListener {
            override fun onStarClick(index: Int, folderId: String) {
                val colorFolderModel = adapter.list[index]
                cancelCollectTheColorFolder(folderId, colorFolderModel)
            }

        })
        //同步收藏文件夹
        mTvSyncFavoriteFolder.setOnClickListener {
            getFavoriteFolderList()
        }
        mTvSelectAll.setOnClickListener {
            // With an empty list nothing happens, so isSelectedAll is not flipped while nothing
            // can be selected.
            if (adapter.list.isEmpty()) {
                return@setOnClickListener
            }
            // isSelectedAll changes here and on a reload. Toggling single rows does not update it.
            if (isSelectedAll) { // 全选了,要取消了
                adapter.multiSelected.clear()
                isSelectedAll = !isSelectedAll
            } else {
                adapter.multiSelected.clear()
                // Stores every index, so a list of 3 gives {0, 1, 2}.
                for (i in 0 until adapter.list.size) {
                    adapter.multiSelected.add(i)
                }
                isSelectedAll = !isSelectedAll
            }
            adapter.notifyDataSetChanged()
        }
        mTvConfirm.setOnClickListener {
            // Confirm does nothing with no selection. Otherwise each selected position becomes a
            // MeshFolderBean of name and id, in multiSelected's iteration order. The list is
            // posted on update_mesh_folder and the activity closes.
            if (checkDataBeforeClick()) {
                val folderList: ArrayList<MeshFolderBean> = ArrayList()
                adapter.multiSelected.forEach {
                    folderList.add(
                        MeshFolderBean(
                            adapter.list[it].name,
                            adapter.list[it].id
                        )
                    )
                }
                org.simple.eventbus.EventBus.getDefault().post(folderList, "update_mesh_folder")
                requireActivity().finish()
            }
        }
        getLocalDataList()
    }

    /**
     * A fragment that is shown again after being hidden gets no new onViewCreated, so it reloads
     * here.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            getLocalDataList()
        }
    }

    fun getLocalDataList() {
        // The list is cleared and refilled synchronously from the database on the calling thread.
        // The refresh spinner is stopped afterwards. The selection holds positions into the list,
        // so it is cleared with it.
        isSelectedAll = false
        adapter.multiSelected.clear()
        adapter.list.clear()
        // The same isAsc code orders both queries. The search query also receives the stored key.
        val list = if (isSearch) {
            AppDataBase.getDBInstace().getColorFolderDao().loadSearchFavoriteList(isAsc, searchKey)
        } else {
            AppDataBase.getDBInstace().getColorFolderDao().loadFavoriteList(isAsc)
        }

        adapter.list.addAll(list)
        adapter.notifyDataSetChanged()
        // The parent's folder count is updated only in mode 1 while tab position 2 is selected,
        // and it relies on the parent being a ColorsFragment.
        if (dataType == 1 && selectPosition == 2) {
            (parentFragment as ColorsFragment).updateFolderNumber(adapter.list.size)
        }
        // The spinner is stopped whatever started the reload, not only a pull.
        mRefreshLayout.isRefreshing = false

        showNoDataView()
    }

    /**
     * An empty list hides the list area with INVISIBLE, which keeps its layout space, and shows
     * the no-data image.
     */
    private fun showNoDataView() {
        if (adapter.list.isNullOrEmpty()) {
            mRefreshLayout.visibility = View.INVISIBLE
            mIvNoData.visibility = View.VISIBLE

        } else {
            mRefreshLayout.visibility = View.VISIBLE
            mIvNoData.visibility = View.INVISIBLE
        }
    }

    /**
     * Only events with code 3 are handled. A null or empty key leaves search mode; any other key
     * is stored and filters the query. Both paths reload.
     */
    @Subscriber(tag = "tag_search_colors_folder", mode = ThreadMode.MAIN)
    fun eventSearchFolder(event: FolderSearchEvent) {
        val searchKey = event.searchKey
        if (event.code == 3) {
            if (TextUtils.isEmpty(searchKey)) {
                isSearch = false
                this.searchKey = ""
                getLocalDataList()
            } else {
                isSearch = true
                this.searchKey = searchKey
                getLocalDataList()
            }
        }
    }

    /**
     * The payload is ignored: any post on this tag reloads, including the one sent after a
     * folder's cards are downloaded.
     */
    @Subscriber(tag = "tag_refresh_favorite_folder", mode = ThreadMode.MAIN)
    fun eventFavoriteRefreshFolder(str: String) {
        getLocalDataList()
    }

    /**
     * 下载我的收藏列表
     */
    private fun getFavoriteFolderList() {
        // Fetches the server's favorite list. Each remote folder whose id is not among the rows
        // shown now is posted on download_favorite_folder, and the rest are skipped. The
        // subscription ends on DESTROY.
        RetrofitFactory.getInstence().create(FolderService::class.java)
            .myFavoriteList().compose(Transformer.setThread())
            .bindUntilEvent(this, FragmentEvent.DESTROY)
            .subscribe(object : BaseObserver<Any>(requireContext(), false) {
                override fun onSuccees(t: BaseEntity<Any>) {
                    // Snapshot of the ids currently in adapter.list, taken when the response
                    // arrives.
                    val folderIdList = ArrayList<String>().also { list ->
                        adapter.list.forEach {
                            list.add(it.id)
                        }

                    }
                    (t.rows as List<FolderModel>).forEach {
                        val folderId = it.id

                        //id存在则过滤
                        if (folderIdList.contains(folderId)) {
                            return@forEach
                        }
                        //文件夹不存在则下载
                        org.simple.eventbus.EventBus.getDefault()
                            .post(folderId, "download_favorite_folder")
                    }

                }

                // On failure only a toast is shown and the list is left as it is.
                override fun onFailure(error: String) {
                    showToast(error)
                }

            })
    }

    /**
     * 取消收藏
     */
    private fun cancelCollectTheColorFolder(folderID: String, colorFolderModel: ColorFolderModel) {
        //本地收藏无需联网取消收藏
        if (colorFolderModel.isLocalFavorites) {
            // A local-only favorite is handled without the network: both flags are cleared, the
            // row is saved, and the adapter is redrawn without a reload.
            colorFolderModel.also {
                it.isLocalFavorites = false
                it.favorites = false
            }.let { data ->
                AppDataBase.getDBInstace().getColorFolderDao().update(data)
                adapter.notifyDataSetChanged()
            }
            return
        }

        val map = JSONObject()
        map.put("folderId", folderID)

        // On server success a shared folder keeps its row with favorites set to false. Any other
        // folder is deleted together with all its cards. Both paths then reload.
        RetrofitFactory.getInstence().create(FolderService::class.java).cancelFavorite(folderID)
            .compose(Transformer.setThread())
            .bindUntilEvent(this, FragmentEvent.DESTROY)
            .subscribe(object : BaseObserver<JsonObject>(requireContext()) {
                override fun onSuccees(t: BaseEntity<JsonObject>) {
                    if (colorFolderModel.isShared) {
                        colorFolderModel.favorites = false
                        AppDataBase.getDBInstace().getColorFolderDao().update(colorFolderModel)
                    } else {
                        AppDataBase.getDBInstace().getColorFolderDao().delete(folderID)
                        AppDataBase.getDBInstace().getColorCardDao().deleteByFolderId(folderID)
                    }
                    getLocalDataList()
                }

                override fun onFailure(error: String) {
                    showToast(error)
                }
            })
    }

    /**
     * adapter点击前校验数据
     */
    private fun checkDataBeforeClick(): Boolean {
        // True when at least one position is selected.
        return (!adapter.multiSelected.isNullOrEmpty())
    }


    /**
     * Records the parent's tab position. At position 2 the current list size is sent to the parent
     * straight away.
     */
    @Subscriber(tag = "tag_update_folder_count", mode = ThreadMode.MAIN)
    fun eventSetFolderCount(position: Int) {
        selectPosition = position
        if (position == 2) {
            (parentFragment as ColorsFragment).updateFolderNumber(adapter.list.size)

        }
    }

    /**
     * The event's position indexes adapter.list directly and starts a card download for that
     * folder.
     */
    @Subscriber(tag = "tag_update_folder_card", mode = ThreadMode.MAIN)
    fun updateFolderCard(position: Int) {
        val folderModel = adapter.list[position]
        getColorCardListFromFolder(folderModel)
    }

    private fun getColorCardListFromFolder(folderModel: ColorFolderModel) {
        // Requests page 1 with a page size of 30000 for the folder. The callbacks touch the
        // adapter only through runOnUiThread.
        RetrofitFactory.getInstence().create(FolderService::class.java)
            .getColorCardListFromFolder(folderModel.id, 1, 30000)
            .compose(Transformer.setIoThread())
            .bindUntilEvent(this, FragmentEvent.DESTROY)
            .subscribe(object : BaseObserver<Any>(requireContext(), false) {
                // The folder's stored cards are deleted before inserting, so the download replaces
                // them. If data is null, the folder is left with no cards.
                override fun onSuccees(t: BaseEntity<Any>) {
                    //先删除数据库的数据
                    AppDataBase.getDBInstace().getColorCardDao().deleteByFolderId(folderModel.id)
                    //加入本地数据库
                    (t.data as List<FolderModel.ColorModelListDTO>?)?.forEachIndexed { index, it ->
                        Log.d(TAG, "add 云端model = $it")
                        // A spectrumStep that is not empty but not numeric makes parseInt throw
                        // inside this callback.
                        val step =
                            if (TextUtils.isEmpty(it.spectrumStep)) 10 else Integer.parseInt(
                                it.spectrumStep
                            )
                        // Each spectrum value falls back to its own default when it is empty.
                        // With the defaults, 400 to 700 in steps of 10 gives 31 points.
                        val start =
                            if (TextUtils.isEmpty(it.spectrumStart)) 400 else Integer.parseInt(
                                it.spectrumStart
                            )
                        val end =
                            if (TextUtils.isEmpty(it.spectrumEnd)) 700 else Integer.parseInt(
                                it.spectrumEnd
                            )

                        // Commas are removed before hex decoding, so "0A,1B" becomes "0A1B". The
                        // card's data field stores this joined form.
                        val colorData = it.colorData?.replace(",", "") ?: ""
                        val dataModel = DataModel(
                            ByteUtils.hexStr2bytes(colorData),
                            step, start, end
                        )
                        Log.e(TAG, "dataModel${JSON.toJSONString(dataModel)}")
                        // The RGB triple is derived from the decoded color type, space and data.
                        // It then gives the stored hex string and the dark-background flag used as
                        // textColor.
                        val rgb16 = SystemData.getRGB16(
                            dataModel.colorType,
                            dataModel.colorSpace,
                            dataModel.colorSpaceData
                        )
                        val rgbTo16 = SystemData.getRgbTo16(rgb16)
                        Log.d(TAG, "transfer RGB to HEX color = $rgbTo16")
                        val dark =
                            ColorSpaceUtils.isDarkBackground(rgb16[0], rgb16[1], rgb16[2])

                        // cardId joins the current millis and the row index as text; for example a
                        // time of 1000 with index 2 gives "10002". isSpectrum is true only for
                        // color type 0xf0.
                        val colorCardModel = ColorCardModel(
                            cardId = Date().time.toString() + index,
                            folderId = folderModel.id,
                            folderName = folderModel.name,
                            colorName = it.colorName,
                            data = colorData,
                            spectrumStep = step,
                            spectrumStart = start,
                            spectrumEnd = end,
                            imgUrl = it.imgUrl,
                            remarks = it.remark,
                            isLocalData = false,
                            colorHex = rgbTo16,
                            textColor = dark,
                            deviceType = it.devType,
                            deviceSn = it.devSn,
                            isSpectrum = (dataModel.colorType == 0xf0),
                        )

                        AppDataBase.getDBInstace().getColorCardDao().insert(colorCardModel)
                        Log.d(TAG, "add colorCardDao = $colorCardModel")

                    }
                    // The model is found again with indexOf, so a list reloaded with unequal
                    // objects gives -1 and no row is touched. Otherwise isUpdating is cleared and
                    // that row is redrawn.
                    requireActivity().runOnUiThread {
                        val indexOf = adapter.list.indexOf(folderModel)
                        if(indexOf > -1) {
                            adapter.list[indexOf].isUpdating = false
                            adapter.notifyItemChanged(indexOf)
                        }
                    }

                    // Posting on this tag reaches eventFavoriteRefreshFolder, which reloads the
                    // list from the newly written database.
                    org.simple.eventbus.EventBus.getDefault()
                        .post("refreshList", "tag_refresh_favorite_folder")

                }

                // A failure also clears the row's isUpdating flag so the row takes taps again,
                // then shows the error.
                override fun onFailure(error: String) {
                    requireActivity().runOnUiThread {
                        val indexOf = adapter.list.indexOf(folderModel)
                        if(indexOf > -1) {
                            adapter.list[indexOf].isUpdating = false
                            adapter.notifyItemChanged(indexOf)
                        }
                        showToast(error)
                    }
                }
            })

    }

}
