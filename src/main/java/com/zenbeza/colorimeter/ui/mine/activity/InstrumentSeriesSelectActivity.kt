/*
 * Shows the instrument-series selection screen; it only sets its layout and title, and start opens
 * it from any Context without extras.
 */
package com.zenbeza.colorimeter.ui.mine.activity

import android.content.Context
import android.content.Intent
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.ui.base.BaseActivity

class InstrumentSeriesSelectActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, InstrumentSeriesSelectActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_instrument_series_select
    }

    override fun initData() {
        setTitleName(R.string.instrument_series_select)

    }
}
