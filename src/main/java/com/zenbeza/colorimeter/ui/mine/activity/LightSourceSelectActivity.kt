/*
 * Shows a plain list of light sources in a RecyclerView, with 1sp dividers and the light_source_1
 * title. This screen passes no extras and saves nothing, so the list rows come only from
 * LightSourceSelectAdapter.
 */
package com.zenbeza.colorimeter.ui.mine.activity

import android.content.Context
import android.content.Intent
import android.util.TypedValue
import androidx.recyclerview.widget.LinearLayoutManager
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.ui.base.BaseActivity
import com.zenbeza.colorimeter.ui.mine.adapter.LightSourceSelectAdapter
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration
import kotlinx.android.synthetic.main.activity_light_source_select.*

class LightSourceSelectActivity : BaseActivity() {
    companion object {

        fun start(
            context: Context,

            ) {
            val intent = Intent(context, LightSourceSelectActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_light_source_select
    }

    // The adapter is created when the activity is constructed, so it already exists when initData
    // attaches it.
    val adapter = LightSourceSelectAdapter()
    override fun initData() {
        setTitleName(R.string.light_source_1)
        mRvList.layoutManager=LinearLayoutManager(this)
        // Same divider setup as in LightModeSelectActivity: 1sp converted to pixels and cut to an
        // Int.
        mRvList.addItemDecoration(  DefaultItemDecoration(
            -1, 0,
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1f, resources.displayMetrics)
                .toInt()
        ))
        mRvList.adapter=adapter
    }
}
