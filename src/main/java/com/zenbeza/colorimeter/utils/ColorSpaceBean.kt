/*
 * Holds one colour space entry: its code, display name and parameter labels, printed together by
 * toString for logging.
 */
package com.zenbeza.colorimeter.utils

class ColorSpaceBean(colorSpaceId: Int, colorSpaceName: String, colorSpacePrams: Array<String>){

    var id: Int = colorSpaceId
    var name: String = colorSpaceName
    var parameters: Array<String> = colorSpacePrams

    override fun toString(): String {
        return "蓝牙颜色空间code =" + id + "   颜色空间名称=" + name + "   颜色空间参数=" + parameters.joinToString { it } ;
    }
}
