/*
 * Lets the user pick color cards from one folder and delete them, rename them, or send them to a
 * save screen. The folder comes in through the intent that start builds. initData loads that
 * folder's cards from the database into the adapter's list. Every button and row tap shares one
 * selection, adapter.multiSelected, which holds list positions rather than card ids. Each action
 * reads those positions, changes the list items and the database, clears the selection and posts
 * EventBus refresh messages so other screens reload.
 */
package com.zenbeza.colorimeter.ui.colors.activity

import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.CheckBox
import androidx.recyclerview.widget.LinearLayoutManager
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.data.AppDataBase
import com.zenbeza.colorimeter.data.folder.model.ColorCardModel
import com.zenbeza.colorimeter.data.folder.model.ColorFolderModel
import com.zenbeza.colorimeter.ui.base.BaseActivity
import com.zenbeza.colorimeter.ui.colors.adapter.EditCardAdapter
import com.zenbeza.colorimeter.ui.widgets.dialog.ColorCardRenameDialog
import com.zenbeza.colorimeter.ui.widgets.dialog.HintDialog
import kotlinx.android.synthetic.main.activity_edit_color_card.*
import org.simple.eventbus.EventBus

class EditColorCarListActivity : BaseActivity() {
    /**
     * Filled once in initData. Afterwards it serves only as the emptiness guard for select-all and
     * for logging, since the adapter works on its own copy.
     */
    private var cardList: MutableList<ColorCardModel> = ArrayList()
    /**
     * Changed only by the select-all button, which uses it to decide whether the next press clears
     * the selection or fills it.
     */
    var isSelectedAll: Boolean = false

    companion object{
        /**
         * The folder goes in as a parcelable under the key "folder", which the lazy folder
         * property reads back, so this activity should be opened through start.
         */
        fun start(context: Context,model: ColorFolderModel) {
            val intent = Intent(context, EditColorCarListActivity::class.java)
            intent.putExtra("folder",model)
            context.startActivity(intent)
        }
    }

    /**
     * Read on first use: when cards are loaded in initData, and again in delete, where its id
     * scopes the database delete.
     */
    val folder:ColorFolderModel by lazy {
        intent.getParcelableExtra<ColorFolderModel>("folder")
    }
    /**
     * Holds the rows in list and the selected row positions in multiSelected. It starts empty and
     * is filled at the end of initData.
     */
    val adapter = EditCardAdapter(ArrayList())

    override fun getContentLayout(): Int {
        return R.layout.activity_edit_color_card
    }



    override fun initData() {
        setTitleName(R.string.select)
        // With 4 cards, the first press sets multiSelected to [0, 1, 2, 3] and the second press
        // clears it. notifyDataSetChanged then redraws every checkbox.
        mTvColorListAll.setOnClickListener {
            if (cardList.isEmpty()) return@setOnClickListener

            if (isSelectedAll) {
                adapter.multiSelected.clear()
                isSelectedAll = !isSelectedAll
            } else {
                adapter.multiSelected.clear()
                for (i in 0 until adapter.list.size) {
                    adapter.multiSelected.add(i)
                }

                isSelectedAll = !isSelectedAll
            }
            adapter.notifyDataSetChanged()
        }
        mTvColorListDelete.setOnClickListener {
            if (adapter.multiSelected.size > 0) {
                HintDialog(this@EditColorCarListActivity, getString(R.string.delete_hint_sample)).apply {
                    onBtnConfirmClickListener = {
                        val deleteIdList: MutableList<String> = ArrayList()
                        // Remove from the highest position down so earlier removals don't shift later indices
                        if (adapter.multiSelected.size > 1) {
                            // With selected positions [1, 4, 2], sorting gives [4, 2, 1], so
                            // removing index 4 first leaves indices 2 and 1 still pointing at the
                            // intended cards.
                            adapter.multiSelected.sortByDescending { it }
                        }
                        for (i in adapter.multiSelected) {
                            // The card id is read before removeAt, because the removal shifts the
                            // item at that index.
                            deleteIdList.add(adapter.list[i].cardId)
                            adapter.list.removeAt(i)
                        }
                        AppDataBase.getDBInstace().getColorCardDao().deleteMultiple(deleteIdList, folder.id)
                        adapter.multiSelected.clear()
                        adapter.notifyDataSetChanged()

                        EventBus.getDefault().post("refresh_color_card_list","refresh_color_card_list")

                        EventBus.getDefault().post("refresh_my_folder","refresh_my_folder")
                        EventBus.getDefault().post("refresh_my_folder", "tag_refresh_favorite_folder")
                    }
                    show()
                }
            }
        }
        mTvColorListRename.setOnClickListener {
            if (checkDataBeforeClick()) {
                // The current name is prefilled only when exactly one card is selected. With
                // several selected, the field starts empty.
                val dialog = ColorCardRenameDialog(
                    this@EditColorCarListActivity,
                    if (adapter.multiSelected.size == 1) adapter.list[adapter.multiSelected[0]].colorName else ""
                )
                dialog.onBtnConfirmClickListener = {
                    if (adapter.multiSelected.size == 1) {

                        // A single selection takes the typed name as is, and the row is written
                        // back to the database at once.
                        adapter.list[adapter.multiSelected[0]].colorName = it

                        AppDataBase.getDBInstace().getColorCardDao().update(adapter.list[adapter.multiSelected[0]])

                    } else {
                        // Several cards: append the position to keep the names distinct
                        for (i in adapter.multiSelected) {
                            // The suffix is the list position, not a counter. For example, "Red"
                            // applied to positions 0 and 3 gives "Red0" and "Red3".
                            adapter.list[i].colorName = "${it}$i"
                            AppDataBase.getDBInstace().getColorCardDao().update(adapter.list[i])
                        }

                    }
                    adapter.multiSelected.clear()
                    adapter.notifyDataSetChanged()

                    EventBus.getDefault().post("refresh_color_card_list","refresh_color_card_list")

                }
                dialog.show()
            }
        }
        // Card ids are gathered in descending position order and passed to SavePathActivity with
        // saveType 260. The request code 260 is matched again in onActivityResult.
        mTvColorListSave.setOnClickListener {
            if (checkDataBeforeClick()) {
                val colorCardIdList = ArrayList<String>()
                if (adapter.multiSelected.size > 1) {
                    adapter.multiSelected.sortByDescending { it }
                }
                for (i in adapter.multiSelected) {
                    colorCardIdList.add(adapter.list[i].cardId)
                }
                Intent(this@EditColorCarListActivity,SavePathActivity::class.java).apply {
                    putExtra("saveType",260)
                    putStringArrayListExtra("colorCardIdList", colorCardIdList)
                    startActivityForResult(this, 260)
                }
            }
        }
        mRvList.layoutManager = LinearLayoutManager(this)

        // A tap toggles that row's position in the shared selection and sets the checkbox found in
        // the tapped row directly, without a rebind.
        mRvList.setOnItemClickListener { view, position ->
            val ck = view.findViewById<CheckBox>(R.id.mCb)
            if (adapter.multiSelected.contains(position)) {
                adapter.multiSelected.remove(position)
                ck.isChecked = false
            } else {
                adapter.multiSelected.add(position)
                ck.isChecked = true
            }
        }
        mRvList.adapter = adapter

        cardList = AppDataBase.getDBInstace().getColorCardDao().loadList(folder.id).toMutableList()

        for(c in cardList){
            Log.d(TAG, c.toString())
        }


        // The rows are copied into the adapter's own list, so later removals there leave cardList
        // unchanged.
        adapter.list.addAll(cardList)
        adapter.notifyDataSetChanged()
    }

    /**
     * Returns true only when at least one row is selected. Rename and save use it as their guard.
     */
    private fun checkDataBeforeClick(): Boolean {
        if (adapter.multiSelected.isEmpty()) {
            return false
        }
        return true
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both the request code and the result code must be 260; any other result is ignored. On
        // success the selection is cleared and the card list is told to refresh.
        if (requestCode == 260 && resultCode == 260) {
            showToast("保存成功")
            adapter.multiSelected.clear()
            adapter.notifyDataSetChanged()

            EventBus.getDefault().post("refresh_color_card_list","refresh_color_card_list")
        }

    }
}
