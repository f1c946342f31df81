/*
 * Shows a help text chosen by the "type" extra that start passes in. The values "test", "colors"
 * and "ColorCardInput" each pick a string resource, and "ColorCardInput" also reveals an extra
 * layout section.
 */
package com.zenbeza.colorimeter.ui.test.activity

import android.content.Context
import android.content.Intent
import android.view.View
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_help.*

class HelpActivity : BaseActivity() {

    override fun getContentLayout(): Int {
        return R.layout.activity_help
    }

    override fun initData() {
        setTitleName(R.string.manual)

        // Any other value, or a missing extra, matches no branch and leaves the content as the
        // layout defines it.
        when(intent.getStringExtra("type")) {
            "test" -> {
                mTvContent.text = getText(R.string.help_content)
            }

            "colors" -> {
                mTvContent.text =getText(R.string.help_color)
            }

            "ColorCardInput" -> {
                mTvContent.text =getText(R.string.color_card_input_help)
                mLlColorCardInput.visibility = View.VISIBLE
            }

        }

    }

    companion object {
        /**
         * The type must be one of the strings matched in initData for any text to be set.
         */
        fun start(context: Context, type: String) {
            val intent = Intent(context, HelpActivity::class.java)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }

}
