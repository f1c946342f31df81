/*
 * Shows a search screen over the colour cards of one folder passed in the intent. An IME search
 * action queries the database for matching cards and refills the list adapter. Tapping a row
 * either opens that card or hands it back to the caller, depending on the "type" extra. The
 * "folder" and "type" extras must be set by start before the activity is created, because the lazy
 * fields read them on first use.
 */
package com.zenbeza.colorimeter.ui.colors.activity

import android.app.Activity
import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.data.AppDataBase
import com.zenbeza.colorimeter.data.folder.model.ColorFolderModel
import com.zenbeza.colorimeter.ui.base.BaseActivity
import com.zenbeza.colorimeter.ui.colors.adapter.CardAdapter
import kotlinx.android.synthetic.main.activity_search_card_color.*

class SearchCardColorActivity: BaseActivity() {
    val folder: ColorFolderModel by lazy { intent.getParcelableExtra("folder") }
    val adapter: CardAdapter by lazy {
        // The adapter starts with an empty list that the search handler fills in place.
        CardAdapter(arrayListOf(), folder.name, folder!!.favorites, folder!!.isShared)
    }

    private val dataType:Int by lazy { intent.getIntExtra("type", 1) }

    override fun initData() {
        findViewById<ImageView>(R.id.mIvClose).setOnClickListener {
            finish()
        }
        mEtSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val searchContent = mEtSearch.text.toString().trim()
                //根据搜索进行查询数据库
                adapter.list.clear()
                // Clearing and refilling the same list keeps the adapter's reference valid, and an
                // empty query result leaves the list blank.
                adapter.list.addAll(AppDataBase.getDBInstace().getColorCardDao().loadSearchList(folder!!.id, searchContent))
                adapter.notifyDataSetChanged()
                // Returning true consumes the search action; any other action returns false so the
                // default editor handling still runs.
                return@setOnEditorActionListener true
            }
            false
        }

        mRvList.layoutManager = LinearLayoutManager(this)
        mRvList.setOnItemClickListener { _, adapterPosition ->
            when (dataType) {
                1 -> {
                    val cardId = adapter.list[adapterPosition].cardId
                    // Type 1 opens the card's own screen and keeps this search screen on the back
                    // stack.
                    ColorCardActivity.start(this, cardId!!)
                }
                2 -> {
                    val intent = Intent()
                    intent.putExtra("colorCardModel",adapter.list[adapterPosition])
                    // Type 2 uses the type itself, 2, as the result code, so the caller receives
                    // the chosen card under "colorCardModel".
                    setResult(dataType,intent)
                    finish()
                }
                else -> {

                }
            }
        }
        mRvList.adapter = adapter
    }

    override fun getContentLayout(): Int = R.layout.activity_search_card_color

    companion object {
        fun start(context: Activity,model: ColorFolderModel,type: Int) {
            val intent = Intent(context, SearchCardColorActivity::class.java)


            intent.putExtra("folder",model)
            intent.putExtra("type",type)

            // The type is also the request code, so a type 2 search comes back with request code 2
            // and result code 2.
            context.startActivityForResult(intent, type);
        }
    }
}
