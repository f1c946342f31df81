/*
 * Searches stored project tests by name only when the keyboard's search action is pressed, and
 * shows the results in a swipeable list. Each search clears the adapter's backing list, refills it
 * from the project-test DAO's loadSearchList and notifies the adapter. The close icon finishes the
 * activity.
 */
package com.zenbeza.colorimeter.ui.test.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.util.TypedValue
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.data.AppDataBase
import com.zenbeza.colorimeter.ui.base.BaseActivity
import com.zenbeza.colorimeter.ui.test.adapter.HistoryAdapter
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration

/**
 * 历史记录(搜索)
 */
class SearchHistoryActivity : BaseActivity() {

    /**
     * Starts with no rows, so the list stays empty until the first search.
     */
    private val adapter = HistoryAdapter(mutableListOf())

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, SearchHistoryActivity::class.java))
        }
    }

    override fun getContentLayout(): Int = R.layout.activity_search_history

    override fun initData() {
        findViewById<ImageView>(R.id.mIvClose).setOnClickListener {
            finish()
        }

        findViewById<EditText>(R.id.mEtSearch).setOnEditorActionListener(object :
                TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only IME_ACTION_SEARCH is consumed and returns true. Any other action returns
                // false so the editor's default handling still runs. The query is trimmed, and an
                // empty result is still passed to loadSearchList.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    val s = findViewById<EditText>(R.id.mEtSearch).text.toString().trim()
                    adapter.list.clear()
                    adapter.list.addAll(AppDataBase.getDBInstace().getProjectTestDao().loadSearchList(searchName = s))
                    adapter.notifyDataSetChanged()
                    return true
                }
                return false
            }

        })

        findViewById<SwipeRecyclerView>(R.id.mRvList).layoutManager = LinearLayoutManager(this)
        // The same spacing as the project list: a transparent divider sized at 1sp in pixels,
        // truncated toward zero.
        findViewById<SwipeRecyclerView>(R.id.mRvList).addItemDecoration(
                DefaultItemDecoration(
                        Color.TRANSPARENT,
                        0,
                        TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_SP,
                                1f,
                                resources.displayMetrics
                        ).toInt()
                )
        )
        // No item click listener is attached, unlike the project list.
        findViewById<SwipeRecyclerView>(R.id.mRvList).adapter = adapter
    }
}
