/*
 * Shows the activity_import_color layout and does no setup in initData; start opens it from any
 * Context with no extras.
 */
package com.zenbeza.colorimeter.ui.colors.activity

import android.content.Context
import android.content.Intent
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.ui.base.BaseActivity

class ImportColorActivity : BaseActivity() {
    override fun getContentLayout(): Int {
        return R.layout.activity_import_color
    }

    override fun initData() {

    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, ImportColorActivity::class.java)
            context.startActivity(intent)
        }
    }
}
