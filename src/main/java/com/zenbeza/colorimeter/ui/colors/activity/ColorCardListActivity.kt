/*
 * Shows the color cards of one folder in a list loaded from the local database, with search, card
 * creation and an edit screen. The launch type decides what a tap does: type 1 opens the card, and
 * type 2 returns it to the caller with result code 2. The adapter's list is the shared state: the
 * full load, the search watcher and the new-card dialog each change it and then call
 * notifyDataSetChanged. Methods tagged as subscribers reload the list or close the screen when
 * matching events are posted.
 */
package com.zenbeza.colorimeter.ui.colors.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager

import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.data.AppDataBase
import com.zenbeza.colorimeter.data.folder.model.ColorCardModel
import com.zenbeza.colorimeter.data.folder.model.ColorFolderModel
import com.zenbeza.colorimeter.ui.base.BaseActivity
import com.zenbeza.colorimeter.ui.colors.adapter.CardAdapter
import com.zenbeza.colorimeter.ui.widgets.dialog.NewColorCardDialog
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration

import kotlinx.android.synthetic.main.activity_card_color_list.*

import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

class ColorCardListActivity : BaseActivity() {

    companion object {

        /**
         * The type is also the request code, so a type 2 launch is answered in the caller's
         * onActivityResult with request code 2.
         */
        fun start(context: Activity, folder: ColorFolderModel, type: Int = 1) {
            val intent = Intent(context, ColorCardListActivity::class.java)
            intent.putExtra("folder", folder)
            intent.putExtra("type", type)
            context.startActivityForResult(intent, type)
        }
    }

    /**
     * The non-null cast throws if the "folder" extra is missing.
     */
    val folder: ColorFolderModel by lazy { intent.getParcelableExtra("folder") as ColorFolderModel }
    /**
     * Starts empty and is filled later; the folder's name, favorites and isShared flags are fixed
     * when the adapter is created.
     */
    val adapter: CardAdapter by lazy {
        CardAdapter(
            mutableListOf(),
            folder.name,
            folder.favorites,
            folder.isShared
        )
    }
    // 1 opens the tapped card, 2 returns the tapped card to the caller
    private val dataType: Int by lazy { intent.getIntExtra("type", 1) }


    override fun getContentLayout(): Int {
        return R.layout.activity_card_color_list
    }

    override fun initData() {
        setTitleName(R.string.color_card)
        // mLlView is hidden in pick mode, and also for a favorites folder whose data is not local.
        if (dataType == 2 || (folder.favorites && !folder.isLocalData)) {
            mLlView.visibility = View.GONE
        }
        mImgRight.setImageResource(R.mipmap.ic_search)
        // Clearing the text makes the watcher reload the full list.
        mIvClearSearch.setOnClickListener {
            mTitleView.visibility = View.VISIBLE
            mLlSearchContainer.visibility = View.INVISIBLE
            mEtSearch.setText("")
        }
        mImgRight.setOnClickListener {
            mTitleView.visibility = View.INVISIBLE
            mLlSearchContainer.visibility = View.VISIBLE
        }
        mEtSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Reads the whole trimmed field rather than the changed range, so "  red " searches
            // for "red". Blank text restores the full folder list.
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                var value = mEtSearch.text.toString().trim()
                if (TextUtils.isEmpty(value)) {
                    getDataList(folder.id)
                } else {
                    adapter.list.clear()
                    adapter.list.addAll(
                        AppDataBase.getDBInstace().getColorCardDao()
                            .loadSearchList(folder.id, value)
                    )
                    adapter.notifyDataSetChanged()
                }
            }

            override fun afterTextChanged(text: Editable?) {
            }

        })
        mTvNew.setOnClickListener {
            NewColorCardDialog(this, folder).apply {
                // The saved card is put at index 0, so it shows at the top without a reload, and
                // "refresh_my_folder" is posted.
                onBtnConfirmClickListener = {
                    AppDataBase.getDBInstace().getColorCardDao().insert(it)
                    adapter.list.add(0, it)
                    adapter.notifyDataSetChanged()
                    EventBus.getDefault()
                        .post("refresh_my_folder", "refresh_my_folder")
                }
            }.show()
        }
        mTvEdit.setOnClickListener {
            EditColorCarListActivity.start(this, folder)
        }
        mRvList.layoutManager = LinearLayoutManager(this)
        // Turns 10sp into whole pixels for the white divider between rows.
        val size = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            10F, resources.displayMetrics
        ).toInt()
        mRvList.addItemDecoration(DefaultItemDecoration(Color.WHITE, 0, size))
        // The position indexes adapter.list directly. In mode 1 the !! throws if the card has no
        // cardId.
        mRvList.setOnItemClickListener { view, adapterPosition ->
            when (dataType) {
                1 -> {
                    ColorCardActivity.start(
                        this,
                        adapter.list[adapterPosition].cardId!!
                    )
                }
                2 -> {
                    // In mode 2 the card travels under "colorCardModel" with result code 2, and
                    // this screen closes.
                    var intent = Intent()
                    intent.putExtra("colorCardModel", adapter.list.get(adapterPosition))
                    setResult(dataType, intent)
                    finish()
                }
            }
        }
        val headerView = LinearLayout(this)
        mRvList.addHeaderView(headerView)
        mRvList.adapter = adapter
        // Defers the first load to a later main-thread message instead of running it inside
        // initData.
        mRvList.post { getDataList(folder.id) }
    }

    /**
     * Replaces the list with every card of the folder, read synchronously on the calling thread.
     */
    private fun getDataList(folderId: String) {
        adapter.list.clear()
        adapter.list.addAll(AppDataBase.getDBInstace().getColorCardDao().loadList(folderId))
        adapter.notifyDataSetChanged()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When a screen started with request code 2 returns result code 2, its data is passed on
        // unchanged and this screen closes, so a pick made deeper in the flow still reaches the
        // original caller.
        if (requestCode == 2) {
            if (resultCode == 2) {
                setResult(resultCode, data)
                finish()
            }
        }
    }

    /**
     * Reloads the full list; the payload is ignored, so any active search filter is dropped.
     */
    @Subscriber(tag = "refresh_color_card_list", mode = ThreadMode.MAIN)
    fun eventRefresh(data: String) {
        getDataList(folder.id)
    }

    /**
     * Both card-set events only close this screen; the card payload is not used here.
     */
    @Subscriber(tag = "tag_set_color_card_2_type", mode = ThreadMode.MAIN)
    fun eventSetColorCard2Type(colorCardModel: ColorCardModel) {
        try {
            finish()
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
        }
    }

    @Subscriber(tag = "tag_set_color_card_2_mesh", mode = ThreadMode.MAIN)
    fun eventSetColorCard2Mesh(colorCardModel: ColorCardModel) {
        try {
            finish()
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
        }
    }

}
