package com.zenbeza.colorimeter.ui.colors.activity

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.ui.base.BaseActivity
import com.zenbeza.colorimeter.ui.colors.fragment.MyFolderFragment
import kotlinx.android.synthetic.main.activity_select_type.*

class EditMyFolderActivity : BaseActivity() {


    companion object {
        private const val TAG = "SelectTypeActivity"
        fun start(activity: Activity) {
            activity.startActivityForResult(
                Intent(
                    activity,
                    EditMyFolderActivity::class.java
                ), 1
            )
        }
    }


    val mFragments: ArrayList<Fragment> = ArrayList()
    private var index = 0
    var position = 0
    override fun getContentLayout(): Int {
        return R.layout.activity_select_type
    }

    override fun initData() {
        setTitleName(R.string.select)
        mFLRight.setOnClickListener {
        }

        // There is a single tab, so index 0 is always the one selected below.
        mTab.addTab(mTab.newTab())
        mTab.getTabAt(0)?.customView = getTabView(getString(R.string.my_color))

        // After a recreation the folder list restored in the container is kept.
        mFragments.add(supportFragmentManager.findFragmentById(R.id.mFrameLayout) ?: MyFolderFragment.newInstance(5))

        // commitAllowingStateLoss does not throw when state is already saved, but then the add can
        // be lost on restore. Replace keeps a fragment that is already in the container.
        supportFragmentManager.beginTransaction().replace(R.id.mFrameLayout, mFragments[0])
            .show(mFragments[0]).commitAllowingStateLoss()

        mTab.getTabAt(index)?.select()
    }

    private fun getTabView(title: String): View {
        // Inflated with no parent, so the root layout params of tab_item are not applied.
        val view = LayoutInflater.from(this).inflate(R.layout.tab_item, null)
        (view.findViewById<View>(R.id.mTv) as TextView).text = title
        return view
    }

}
