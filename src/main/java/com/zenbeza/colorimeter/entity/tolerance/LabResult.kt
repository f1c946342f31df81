/*
 * Holds localized result labels for the L, a and b channels, each defaulting to a string resource
 * fetched through the application instance, so that instance must be ready before construction.
 */
package com.zenbeza.colorimeter.entity.tolerance

import com.zenbeza.colorimeter.MyApplication
import com.zenbeza.colorimeter.R

/**
 * The l, a and b fields start as the pass label, while each greater_than and less_than field takes
 * its own resource string; all are var, so callers can overwrite them.
 */
data class LabResult
    (
    var l: String = MyApplication.instance.getString(R.string.pass),
    var greater_than_l: String = MyApplication.instance.getString(R.string.tolerrance_lab_greater_than_l),
    var less_than_l: String = MyApplication.instance.getString(R.string.tolerrance_lab_less_than_l),
    var a : String = MyApplication.instance.getString(R.string.pass),
    var greater_than_a: String = MyApplication.instance.getString(R.string.tolerrance_lab_greater_than_a),
    var less_than_a: String = MyApplication.instance.getString(R.string.tolerrance_lab_less_than_a),
    var b: String = MyApplication.instance.getString(R.string.pass),
    var greater_than_b: String = MyApplication.instance.getString(R.string.tolerrance_lab_greater_than_b),
    var less_than_b: String = MyApplication.instance.getString(R.string.tolerrance_lab_less_than_b)

)
