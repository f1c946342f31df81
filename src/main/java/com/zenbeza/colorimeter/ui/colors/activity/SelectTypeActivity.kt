/*
 * Lets the user pick from two tabs, own colours and favourites, each backed by a fragment stacked
 * in one frame layout. Tabs switch by showing one fragment and hiding the rest. initData builds
 * the tabs and registers the selection listener, then adds all fragments with only the first
 * visible. The "type" and "measureType" extras are forwarded to the fragments. A result that comes
 * back with request and result code 2 is relayed to this activity's own caller before it closes.
 */
package com.zenbeza.colorimeter.ui.colors.activity

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.ui.base.BaseActivity
import com.zenbeza.colorimeter.ui.colors.fragment.FavoriteFolderFragment
import com.zenbeza.colorimeter.ui.colors.fragment.MyFolderFragment
import kotlinx.android.synthetic.main.activity_select_type.*

class SelectTypeActivity : BaseActivity() {
    val type by lazy { intent.getIntExtra("type", 1) }
    private val measureType: Int by lazy { intent.getIntExtra("measureType", 0) }

    override fun initData() {
        setTitleName(R.string.select)
        mFLRight.setOnClickListener {

        }
        // Only two tabs are created, so tab positions 0 and 1 map to mFragments indices 0 and 1.
        mTab.addTab(mTab.newTab())
        mTab.getTabAt(0)?.setCustomView(getTabView(getString(R.string.my_color)))
        mTab.addTab(mTab.newTab())
        mTab.getTabAt(1)?.setCustomView(getTabView(getString(R.string.favorite)))
        mTab.addOnTabSelectedListener(
                object : TabLayout.OnTabSelectedListener {
                    override fun onTabReselected(tab: TabLayout.Tab?) {

                    }

                    override fun onTabUnselected(tab: TabLayout.Tab?) {

                    }

                    override fun onTabSelected(tab: TabLayout.Tab?) {

                        position = tab!!.position
                        // The size check skips switching if a tab is selected before the fragment
                        // list has been filled.
                        if (mFragments.size > position) {
                            val ft = supportFragmentManager.beginTransaction()
                            for (i in mFragments.indices) {
                                if (i == position) {
                                    // index records which fragment is shown, so the matching tab
                                    // can be selected again by position.
                                    index = i
                                    ft.show(mFragments[i])
                                } else {
                                    ft.hide(mFragments[i])
                                }
                            }
                            // Allowing state loss lets the switch commit even after the activity
                            // state has been saved, instead of throwing.
                            ft.commitAllowingStateLoss()
                        }
                    }
                }
        )
        mFragments.add(MyFolderFragment.newInstance(type, measureType))
        mFragments.add(FavoriteFolderFragment.newInstance(type))
        mFragments.add(Fragment())
        // All three fragments are added once and kept. Later tab changes only toggle visibility,
        // so each fragment keeps its state across switches.
        supportFragmentManager.beginTransaction()
                .add(R.id.mFrameLayout, mFragments[0])
                .add(R.id.mFrameLayout, mFragments[1])
                .add(R.id.mFrameLayout, mFragments[2])
                .show(mFragments[0])
                .hide(mFragments[1])
                .hide(mFragments[2])
                .commitAllowingStateLoss()

        // index is still 0 here unless a selection has already changed it, so the first tab ends
        // up selected.
        mTab.getTabAt(index)?.select()

    }


    // These fields are initialised when the activity is constructed, which is before initData
    // runs, even though they are declared below it.
    var position = 0
    val mFragments = arrayListOf<Fragment>()
    private var index = 0
    override fun getContentLayout(): Int = R.layout.activity_select_type

    /**
     * 标签项
     */
    private fun getTabView(title: String): View {
        // Inflating with a null parent gives a detached view, which the tab then takes as its
        // custom view.
        val v = LayoutInflater.from(this).inflate(R.layout.tab_item, null)
        val tv = v.findViewById(R.id.mTv) as TextView
        tv.text = title
        return v
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the pick result from a type 2 search is forwarded. For example, requestCode 2 with
        // resultCode 2 passes the data up unchanged and finishes, while any other pair is ignored
        // here.
        if (requestCode == 2 && resultCode == 2) {
            setResult(resultCode, data)
            finish()
        }

    }

    companion object {
        private const val TAG = "SelectTypeActivity"

        fun start(activity: Activity, isTypeModel: Boolean = false, type: Int = 1) {
            Log.d(TAG, "start intent parameters  isTypeModel= ${isTypeModel}  type = ${type}")

            val intent = Intent(activity, SelectTypeActivity::class.java)

            intent.putExtra("type", type)
            intent.putExtra("isTypeModel", isTypeModel)

            // Request code 1 identifies this screen's result to the calling activity.
            activity.startActivityForResult(intent, 1);
        }
    }
}
