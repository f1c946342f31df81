/*
 * Shows a help screen whose title and body text both come from string resources; start() opens it
 * with no extras, and initData fills in the text.
 */
package com.zenbeza.colorimeter.ui.mesh.activity

import android.content.Context
import android.content.Intent

import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.ui.base.BaseActivity

import kotlinx.android.synthetic.main.activity_help.*

class MeshHelpActivity : BaseActivity() {
    override fun getContentLayout(): Int {
        return R.layout.activity_help
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, MeshHelpActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun initData() {
        setTitleName(R.string.manual)
        mTvContent.text = getString(R.string.mesh_help_content)
    }
}
