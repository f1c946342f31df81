/*
 * Holds localized pass and fail labels, read from string resources through the application
 * instance whenever defaults are used.
 */
package com.zenbeza.colorimeter.entity.tolerance

import com.zenbeza.colorimeter.MyApplication
import com.zenbeza.colorimeter.R

data class ColorDifferenceResult
    (
    var fail: String =  MyApplication.instance.getString(R.string.fail),
    var pass: String = MyApplication.instance.getString(R.string.pass)
)
