/*
 * Screen that lists mesh records in a SwipeRecyclerView. start launches it from any Context,
 * getContentLayout supplies its layout, and initData attaches a vertical LinearLayoutManager and a
 * MeshRecordAdapter built over an initially empty list.
 */
package com.zenbeza.colorimeter.ui.mesh.activity

import android.content.Context
import android.content.Intent

import androidx.recyclerview.widget.LinearLayoutManager

import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.ui.base.BaseActivity
import com.zenbeza.colorimeter.ui.mesh.adapter.MeshRecordAdapter
import com.yanzhenjie.recyclerview.SwipeRecyclerView

class SearchMeshRecordActivity : BaseActivity() {
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, SearchMeshRecordActivity::class.java))
        }
    }


    val adapter = MeshRecordAdapter(arrayListOf())

    override fun getContentLayout(): Int {
        return R.layout.activity_search_mesh_record

    }

    override fun initData() {
        // Both lookups rely on R.id.mRvList existing in activity_search_mesh_record, and the
        // layout manager is attached before the adapter.
        findViewById<SwipeRecyclerView>(R.id.mRvList).layoutManager = LinearLayoutManager(this)
        findViewById<SwipeRecyclerView>(R.id.mRvList).adapter = adapter
    }
}
