/*
 * Shows stored project tests in a swipeable list and returns the id of the tapped one to the
 * caller. One adapter holds the rows, and every refresh clears its backing list, refills it from
 * the project-test DAO and calls notifyDataSetChanged. getDataList loads the full list, and
 * loadSearchList loads a filtered one as the search box changes. The title bar and search bar swap
 * visibility, and a test_delete event reloads the full list.
 */
package com.zenbeza.colorimeter.ui.test.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.data.AppDataBase
import com.zenbeza.colorimeter.ui.base.BaseActivity
import com.zenbeza.colorimeter.ui.test.adapter.HistoryAdapter
import com.yanzhenjie.recyclerview.OnItemClickListener
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration

import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

/**
 * 历史记录（选择项目）
 */
class HistoryActivity : BaseActivity() {

    /**
     * Created once with an empty list; the full and search loads both change its list in place
     * rather than replacing the adapter.
     */
    private val adapter = HistoryAdapter(mutableListOf())

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, HistoryActivity::class.java))
        }
    }

    override fun getContentLayout(): Int = R.layout.activity_test_project

    override fun initData() {
        setTitleName(R.string.test_project)
        findViewById<ImageView>(R.id.mImgRight).setImageResource(R.mipmap.ic_search)

        // Closing search brings back the title bar and edit button. Setting the text to empty
        // fires onTextChanged, which sees an empty query and reloads the full list.
        findViewById<ImageView>(R.id.mIvClearSearch).setOnClickListener {
            findViewById<LinearLayout>(R.id.mTitleView).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.mLlSearchContainer).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.mTvEdit).visibility = View.VISIBLE
            findViewById<EditText>(R.id.mEtSearch).setText("")
        }

        findViewById<ImageView>(R.id.mImgRight).setOnClickListener {
            findViewById<LinearLayout>(R.id.mTitleView).visibility = View.INVISIBLE
            findViewById<LinearLayout>(R.id.mLlSearchContainer).visibility = View.VISIBLE
            findViewById<TextView>(R.id.mTvEdit).visibility = View.INVISIBLE
        }

        findViewById<EditText>(R.id.mEtSearch).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(text: Editable?) {}

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                // The box is read and trimmed here instead of using the callback argument. A query
                // of only spaces counts as empty, and "  ab " is searched as "ab".
                val s = findViewById<EditText>(R.id.mEtSearch).text.toString().trim()
                if (TextUtils.isEmpty(s)) {
                    getDataList()
                } else {
                    adapter.list.clear()
                    adapter.list.addAll(AppDataBase.getDBInstace().getProjectTestDao().loadSearchList(searchName = s))
                    adapter.notifyDataSetChanged()
                }
            }

        })
        findViewById<SwipeRecyclerView>(R.id.mRvList).layoutManager = LinearLayoutManager(this)
        // The divider is transparent, with a size of 1sp converted to pixels and truncated by
        // toInt. At a scale of 2.75 that gives 2.75, which becomes 2, so rows are spaced rather
        // than ruled.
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
        findViewById<SwipeRecyclerView>(R.id.mRvList).setOnItemClickListener(
                OnItemClickListener { view, adapterPosition ->
                    val intent = Intent()
                    // adapterPosition indexes the adapter's current list, so during a search it
                    // picks from the filtered results.
                    intent.putExtra("testProjectId", adapter.list[adapterPosition].id)
                    // The id goes back under the key testProjectId with result code 1, then the
                    // activity closes.
                    setResult(1, intent)
                    finish()
                })
        findViewById<SwipeRecyclerView>(R.id.mRvList).adapter = adapter

        //编辑
        findViewById<TextView>(R.id.mTvEdit).setOnClickListener {
            EditHistoryActivity.start(this)
        }

        getDataList()
    }

    private fun getDataList() {
        adapter.list.clear()
        adapter.list.addAll(AppDataBase.getDBInstace().getProjectTestDao().loadList())
        adapter.notifyDataSetChanged()
    }

    /**
     * Runs on the main thread for events tagged test_delete. The ids are ignored and the whole
     * list is reloaded, even while a search query is still typed.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "test_delete")
    fun refreshTest(ids: List<Long>) {
        getDataList()
    }
}
