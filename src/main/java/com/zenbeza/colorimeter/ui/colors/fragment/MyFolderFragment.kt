/*
 * Lists the user's colour folders from the local database and changes its controls and click
 * behaviour according to the mode passed in its arguments. The modes cover opening a folder,
 * returning a picked folder to the calling activity, and multi-selecting folders to confirm,
 * delete or upload them. getDataList is the single reload path: it clears the adapter's list and
 * selection, queries the folder DAO with the current sort code and optional search key, and keeps
 * only local or shared folders. Sort headers, pull-to-refresh, becoming visible again and several
 * EventBus events all lead into that reload. Upload and unshare go through Retrofit with RxJava,
 * then write the changed flag back to the database.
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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.JsonObject
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.data.AppDataBase
import com.zenbeza.colorimeter.data.folder.model.ColorFolderModel
import com.zenbeza.colorimeter.retrofit.BaseEntity
import com.zenbeza.colorimeter.retrofit.BaseObserver
import com.zenbeza.colorimeter.retrofit.RetrofitFactory
import com.zenbeza.colorimeter.retrofit.Transformer
import com.zenbeza.colorimeter.retrofit.api.FolderService
import com.zenbeza.colorimeter.retrofit.model.FolderModel
import com.zenbeza.colorimeter.ui.base.BaseFragment
import com.zenbeza.colorimeter.ui.base.FolderSearchEvent
import com.zenbeza.colorimeter.ui.colors.ColorsFragment
import com.zenbeza.colorimeter.ui.colors.activity.ColorCardListActivity
import com.zenbeza.colorimeter.ui.colors.adapter.MyFolderAdapter
import com.zenbeza.colorimeter.ui.colors.adapter.ShareFolderAdapter
import com.zenbeza.colorimeter.ui.mesh.adapter.MeshFolderBean
import com.zenbeza.colorimeter.ui.mine.activity.BleListActivity
import com.zenbeza.colorimeter.ui.widgets.dialog.HintDialog
import com.zenbeza.colorimeter.ui.widgets.dialog.NewColorFolderDialog
import com.zenbeza.colorimeter.utils.CardTransferUtils
import com.zenbeza.colorimeter.utils.DividerItemDecoration
import com.zenbeza.colorimeter.MyApplication
import com.trello.rxlifecycle2.android.FragmentEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

/**
 * dataType falls back to 1 when the arguments lack "type" and to -1 when there are no arguments at
 * all, so a fragment built without arguments matches none of the listed modes.
 */
class MyFolderFragment : BaseFragment() {
    /**
     * 数据类型
     * 1、2：点击打开文件夹详情
     * 3：点击选择文件夹并返回结果
     * 4：多选文件夹后确认
     * 5：多选文件夹后删除或上传
     */
    private val dataType: Int by lazy { arguments?.getInt("type", 1) ?: -1 }
    /**
     * measureType is only read back in mode 3, where it is returned to the calling activity
     * together with the picked folder.
     */
    private val measureType: Int by lazy { arguments?.getInt("measureType",0) ?: 0 }
    /**
     * Sort code passed straight to the DAO: the name header toggles between 1 and 2, the time
     * header between 3 and 4, and the arrow rotation shows which of the pair is active.
     */
    var isAsc = 1    //    1:正序
    /**
     * isSearch and searchKey are set only by eventSearchFolder and choose between the search query
     * and the plain query in getDataList.
     */
    var isSearch = false
    var searchKey = ""

    override fun onCreateFragmentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_my_folder, container, false)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The divider and the New button are made visible only in modes 1 and 3.
        if (dataType == 1 || dataType == 3) {
            requireView().findViewById<View>(R.id.mView).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.mTvNew).visibility = View.VISIBLE
        }
        requireView().findViewById<TextView>(R.id.mTvNew).setOnClickListener {
            // Creating a folder requires a connected BLE device; otherwise the hint dialog's
            // confirm button opens the device list.
            if (MyApplication.instance.isBleConnected()) {
                NewColorFolderDialog(requireContext()).apply {
                    OnBtnConfirmClickListener = { newColorFolderModel ->
                        newColorFolderModel.id =
                            AppDataBase.getDBInstace().getColorFolderDao().insert(newColorFolderModel)
                                .toString()
                        adapter.list.add(newColorFolderModel)
                        adapter.notifyItemChanged(adapter.list.size)
                        getDataList()
                    }
                }.show()
            } else {
                HintDialog(requireContext(), getString(R.string.test_hint)).apply {
                    show()
                    onBtnConfirmClickListener = {
                        BleListActivity.start(requireActivity())
                    }
                }
            }
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout)
            .setOnRefreshListener {
                getDataList()
            }
        // The confirm bar appears only in mode 4, and the edit bar with select all, delete and
        // upload appears only in mode 5.
        if (dataType == 4) {
            requireView().findViewById<LinearLayout>(R.id.mLlFolderSelect).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.mLlFolderSelect).visibility = View.GONE
        }
        if (dataType == 5) {
            requireView().findViewById<LinearLayout>(R.id.mLlEditFolderContainer).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.mLlEditFolderContainer).visibility =
                View.GONE
        }
        requireView().findViewById<LinearLayout>(R.id.mLlName).setOnClickListener {
            // From 2, 3 or 4, a tap on the name header resets to 1 and swaps which arrow is shown;
            // from 1 it goes to 2 with the arrow flipped.
            when (isAsc) {
                1 -> {
                    isAsc = 2
                    requireView().findViewById<ImageView>(R.id.mIvName).rotation = 180f
                }
                2, 3, 4 -> {
                    isAsc = 1
                    requireView().findViewById<ImageView>(R.id.mIvName).rotation = 0f
                    requireView().findViewById<ImageView>(R.id.mIvName).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.mIvTime).visibility = View.GONE
                }
            }
            getDataList()
        }
        requireView().findViewById<LinearLayout>(R.id.mLlTime).setOnClickListener {
            // Example: starting at 1, one tap gives 3 with the time arrow upright and the name
            // arrow hidden, and a second tap gives 4 with the arrow turned 180 degrees; each
            // branch reloads and returns.
            when (isAsc) {
                1, 2, 4 -> {
                    isAsc = 3
                    requireView().findViewById<ImageView>(R.id.mIvTime).rotation = 0f
                    requireView().findViewById<ImageView>(R.id.mIvName).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.mIvTime).visibility = View.VISIBLE
                    getDataList()
                    return@setOnClickListener
                }

                3 -> {
                    isAsc = 4
                    requireView().findViewById<ImageView>(R.id.mIvTime).rotation = 180f
                    getDataList()
                    return@setOnClickListener
                }
            }
            getDataList()
        }
        requireView().findViewById<SwipeRecyclerView>(R.id.mRvList).layoutManager =
            LinearLayoutManager(requireContext())
        // Divider thickness is 1sp converted to pixels for the current display, truncated to an
        // int.
        requireView().findViewById<SwipeRecyclerView>(R.id.mRvList).addItemDecoration(
            DividerItemDecoration(
                requireContext(),
                LinearLayoutManager.VERTICAL,
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP,
                    1f,
                    resources.displayMetrics
                ).toInt(),
                R.color.lint
            )
        )
        adapter.setOnStarClickListener(object : ShareFolderAdapter.OnStarClickListener{
            override fun onStarClick(position: Int, folderId: String) {
                // Stars are ignored in mode 5, where item taps select rows instead; unstarring is
                // refused here with a toast pointing to the favourites list.
                if(dataType == 5) return
                val colorFolderModel = adapter.list[position]
                if (colorFolderModel.isLocalFavorites) {
                    //需要取消收藏
                    showToast("请在收藏列表中取消收藏")
                }else {
                    // 需要添加收藏
                    colorFolderModel.isLocalFavorites = true
                    // Both favourite flags are set before the update, so the stored row and the
                    // redrawn item agree; the posted event lets subscribers of
                    // tag_refresh_favorite_folder reload.
                    colorFolderModel.favorites = true
                    AppDataBase.getDBInstace().getColorFolderDao().update(colorFolderModel)
                    adapter.notifyItemChanged(position)
                    EventBus.getDefault()
                        .post("refreshList", "tag_refresh_favorite_folder")
                }


            }

        })
        requireView().findViewById<SwipeRecyclerView>(R.id.mRvList).setOnItemClickListener { itemView, position ->
            when (dataType) {
                1, 2 -> {
                    ColorCardListActivity.start(requireActivity(), adapter.list[position], dataType)
                }
                3 -> {
                    val intent = Intent()
                    intent.putExtra("folderId", adapter.list[position].id)
                    intent.putExtra("folderName", adapter.list[position].name)
                    intent.putExtra("measureType",measureType)
                    // The result code 5 and the three extras are what the calling activity
                    // receives; the host activity is closed right after.
                    requireActivity().setResult(5, intent)
                    requireActivity().finish()
                }
                4,5 -> {
                    val checkBox = itemView.findViewById<CheckBox>(R.id.mCbSelectFolder)
                    // multiSelected holds list positions, not ids, so it is meaningful only until
                    // the next reload, which clears it.
                    if (adapter.multiSelected.contains(position)) {
                        adapter.multiSelected.remove(position)
                        checkBox.isChecked = false
                    } else {
                        adapter.multiSelected.add(position)
                        checkBox.isChecked = true
                    }
                    adapter.notifyDataSetChanged()
                }
            }
        }
        // Both select-all buttons share one toggle and do nothing on an empty list.
        requireView().findViewById<TextView>(R.id.mTvSelectAll).setOnClickListener {
            if (adapter.list.isEmpty()) return@setOnClickListener
            selectAllOperation()
        }
        requireView().findViewById<TextView>(R.id.mTvFolderEditAll).setOnClickListener {
            if (adapter.list.isEmpty()) return@setOnClickListener
            selectAllOperation()
        }
        requireView().findViewById<TextView>(R.id.mTvConfirm).setOnClickListener {
            // With nothing selected the tap is ignored; otherwise each selected folder becomes a
            // MeshFolderBean of name and id, and the list is posted on update_mesh_folder before
            // the host activity finishes.
            if (!checkDataBeforeClick()) return@setOnClickListener
            val updateMeshFolderList = arrayListOf<MeshFolderBean>()
            adapter.multiSelected.forEach {
                updateMeshFolderList.add(
                    MeshFolderBean(
                        adapter.list[it].name,
                        adapter.list[it].id
                    )
                )
            }
            EventBus.getDefault().post(updateMeshFolderList, "update_mesh_folder")
            requireActivity().finish()
        }
        requireView().findViewById<TextView>(R.id.mTvFolderEditDelete).setOnClickListener {
            doDeleteFolderOperation()
        }
        requireView().findViewById<TextView>(R.id.mTvFolderEditUpload).setOnClickListener {
            // Each selected folder is uploaded with its own request, and each success triggers a
            // full reload.
            if (!checkDataBeforeClick()) return@setOnClickListener
            adapter.multiSelected.forEach {
                val tempColorFolderModel = adapter.list[it]
                uploadFolder(tempColorFolderModel)
            }
        }
        // An empty LinearLayout is added as a header view before the adapter is attached.
        requireView().findViewById<SwipeRecyclerView>(R.id.mRvList)
            .addHeaderView(LinearLayout(requireContext()))
        requireView().findViewById<SwipeRecyclerView>(R.id.mRvList).adapter = adapter
        getDataList()
    }

    /**
     * When shown again after being hidden, the fragment reloads so it matches the database as it
     * is now.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            getDataList()
        }
    }

    /**
     * INVISIBLE rather than GONE keeps each view's space in the layout while the other one is
     * shown.
     */
    private fun showNoDataView() {
        if (adapter.list.isEmpty()) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).visibility =
                View.INVISIBLE
            requireView().findViewById<ImageView>(R.id.mIvMyFolderNoData).visibility = View.VISIBLE
        } else {
            requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).visibility =
                View.VISIBLE
            requireView().findViewById<ImageView>(R.id.mIvMyFolderNoData).visibility =
                View.INVISIBLE
        }
    }

    private fun doDeleteFolderOperation() {
        // Ids are copied before the dialog opens, so deletion acts on the selection as it was at
        // tap time. Confirming calls delete on the folder DAO and deleteByFolderId on the card DAO
        // for each id, then posts refresh_my_folder, which this fragment receives itself to
        // reload.
        if (!checkDataBeforeClick()) return
        // 收集选中文件夹的 id
        val idArrayList = arrayListOf<String>()
        adapter.multiSelected.forEach {
            idArrayList.add(adapter.list[it].id)
        }
        HintDialog(
            requireContext(),
            requireContext().getString(R.string.delete_hint_1)
        ).apply {
            onBtnConfirmClickListener = {
                idArrayList.forEach {
                    AppDataBase.getDBInstace().getColorFolderDao().delete(it)
                    AppDataBase.getDBInstace().getColorCardDao().deleteByFolderId(it)
                }
                EventBus.getDefault().post("refresh_my_folder", "refresh_my_folder")
            }
        }.show()

    }

    private fun selectAllOperation() {
        // Selecting all clears the set and then adds positions 0 until size, so three folders give
        // {0, 1, 2}; a second call empties the set. getDataList resets isSelectedAll, so the first
        // call after a reload always selects all.
        if (isSelectedAll) {
            // 当前是全选 => 全不选
            adapter.multiSelected.clear()
            isSelectedAll = !isSelectedAll
        } else {
            // 当前是全不选 => 全选
            adapter.multiSelected.clear()
            for (i in 0 until adapter.list.size) {
                adapter.multiSelected.add(i)
            }
            isSelectedAll = !isSelectedAll
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Used as a guard for confirm, delete and upload: it returns true only when at least one row
     * is selected.
     */
    private fun checkDataBeforeClick(): Boolean {
        return if (adapter.multiSelected.isEmpty()) {
            false
        } else {
            true
        }
    }


    /**
     * Built lazily with an empty list that getDataList fills; the last flag is true only in the
     * multi-select modes 4 and 5.
     */
    val adapter: MyFolderAdapter by lazy {
        MyFolderAdapter(
            requireActivity(),
            arrayListOf(),
            dataType == 1,
            dataType == 4 || dataType == 5
        )
    }
    /**
     * Records whether the select-all toggle last selected everything; single row taps do not
     * change it.
     */
    var isSelectedAll = false
    fun getDataList() {
        isSelectedAll = false
        // Selection is cleared together with the list because it stores positions that the new
        // query may reorder.
        adapter.multiSelected.clear()
        adapter.list.clear()
        var cardsFolders = if (isSearch) {
            AppDataBase.getDBInstace().getColorFolderDao().loadSearchList(isAsc, searchKey)
        } else {
            AppDataBase.getDBInstace().getColorFolderDao().loadList(isAsc)
        }
        // Rows that are neither local nor shared are dropped. For example, a folder with
        // isLocalData false whose isShared was cleared by cancelShareFolder disappears on the next
        // reload.
        if (cardsFolders.isNotEmpty()) {
            cardsFolders.forEach {
                if (it.isLocalData) {
                    adapter.list.add(it)
                }else if(it.isShared) {
                    adapter.list.add(it)
                }
            }
        }
        // After notifying, mode 1 pushes the count to the parent only while selectPosition is 0;
        // the cast throws if the parent is not a ColorsFragment.
        adapter.notifyDataSetChanged()
        // 更新 ColorFragments 中的 folder 数量
        if (dataType == 1 && selectPosition == 0) {
            (parentFragment as ColorsFragment).updateFolderNumber(adapter.list.size)
        }
        // Stops the refresh spinner whether or not the reload came from a pull.
        requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = false
        showNoDataView()
    }

    /**
     * Last position received on tag_update_folder_count; only 0 lets reloads and this event push
     * the folder count to the parent.
     */
    var selectPosition = 0

    @Subscriber(mode = ThreadMode.MAIN, tag = "tag_update_folder_count")
    fun eventSetFolderCount(position: Int) {
        selectPosition = position
        if (position == 0) {
            (parentFragment as ColorsFragment).updateFolderNumber(adapter.list.size)
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "tag_search_colors_folder")
    fun eventSearchFolder(bean: FolderSearchEvent) {
        val keyWord = bean.searchKey
        // Only events with code 1 are handled; an empty keyword turns searching off and reloads
        // the full list.
        if (bean.code == 1) {
            if (!TextUtils.isEmpty(keyWord)) {
                isSearch = true
                searchKey = keyWord
                getDataList()
            } else {
                isSearch = false
                searchKey = ""
                getDataList()
            }
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "refresh_my_folder")
    fun eventRefreshFolder(event: String) {
        getDataList()
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "upload_folder")
    fun eventUploadFolder(folderPosition: Int) {
        // The posted position indexes the current adapter list, and an index outside it throws.
        val tempColorFolderModel = adapter.list[folderPosition]
        uploadFolder(tempColorFolderModel)
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "update_folder")
    fun eventUpdateFolder(folderPosition: Int) {
        // The update event is handled the same way as upload: the folder is sent again through
        // uploadFolder.
        val tempColorFolderModel = adapter.list[folderPosition]
        uploadFolder(tempColorFolderModel)
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "cancel_share_folder")
    fun eventCancelShareFolder(folderPosition: Int) {
        cancelShareFolder(folderPosition)
    }

    private fun cancelShareFolder(folderPosition: Int) {
        val colorFolderModel = adapter.list[folderPosition]
        // Asks the server to delete the folder by id, and the request is disposed if the fragment
        // is destroyed first. On success only isShared is cleared, stored and redrawn; the list is
        // not reloaded.
        RetrofitFactory.getInstence().create(FolderService::class.java)
            .delete(colorFolderModel.id)
            .compose(Transformer.setThread())
            .bindUntilEvent(this@MyFolderFragment, FragmentEvent.DESTROY)
            .subscribe(object : BaseObserver<String>(activity) {
                override fun onSuccees(t: BaseEntity<String>) {
                    // 取消上传
                    colorFolderModel.isShared = false
                    AppDataBase.getDBInstace().getColorFolderDao().update(colorFolderModel)
                    adapter.notifyDataSetChanged()
                }

                override fun onFailure(error: String) {

                }
            })
    }

    private fun uploadFolder(colorFolderModel: ColorFolderModel) {
        // The local model is converted to the server form and sent as a one-element list.
        val folderModel = CardTransferUtils.transferFolderForShare(colorFolderModel)
        val folderList = arrayListOf<FolderModel>()
        folderList.add(folderModel)
        RetrofitFactory.getInstence().create(FolderService::class.java).add(folderList)
            .compose(Transformer.setThread())
            .bindUntilEvent(this@MyFolderFragment, FragmentEvent.DESTROY)
            .subscribe(object : BaseObserver<JsonObject>(activity) {
                override fun onSuccees(t: BaseEntity<JsonObject>) {
                    // 设置上传成功
                    colorFolderModel.isShared = true
                    AppDataBase.getDBInstace().getColorFolderDao().update(colorFolderModel)
                    EventBus.getDefault().post("refresh_my_folder", "refresh_my_folder")
                    showToast("Upload Success")
                }

                override fun onFailure(error: String) {

                }
            })
    }

    companion object {
        private const val TAG = "MyFolderFragment"
        /**
         * Puts type and measureType into the arguments, which dataType and measureType read lazily
         * the first time they are used.
         */
        fun newInstance(type: Int, measureType : Int = 0): MyFolderFragment {
            Log.d(TAG, "start intent parameters " + " measureType= " + measureType + "  type = " + type)
            val args = Bundle()
            args.putInt("type", type)
            args.putInt("measureType",measureType)
            val fragment = MyFolderFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
