/*
 * Decides whether two six-digit hex RGB colors are close enough, channel by channel, to need a
 * stroke outline.
 */
package com.zenbeza.colorimeter.ui.test

import android.util.Log

object MeasurePageUtils {
    private const val TAG = "MeasureUtils"

    /**
     * 描述：判断是否需要显示描边
     * @param hexTypeColor 类型颜色，6位十六进制字符串，可为null
     * @param hexSampleColor 样本颜色，6位十六进制字符串，可为null
     * @return true显示 false 不显示
     */
    fun checkNeedShowStroke(hexTypeColor: String?, hexSampleColor: String?): Boolean {
        //颜色值无效，不需要显示描边
        if (hexTypeColor == null || hexTypeColor.length != 6 || hexSampleColor == null || hexSampleColor.length != 6) {
            // Any other length, including a leading # or an eight-digit ARGB form, gets no stroke.
            return false
        }
        //从字符0位置开始，获取2个字符 r
        val rTypeValue = hexTypeColor.substring(0, 2).toInt(16)
        // Each channel parses to 0..255; a non-hex pair makes toInt(16) throw
        // NumberFormatException instead of returning false.
        Log.d(TAG, "rTypeValue= $rTypeValue")
        val rSampleValue = hexSampleColor.substring(0, 2).toInt(16)
        Log.d(TAG, "rTypeValue= $rSampleValue")
        //从字符2位置开始，获取2个字符 g
        val gTypeValue = hexTypeColor.substring(2, 4).toInt(16)
        Log.d(TAG, "rTypeValue= $gTypeValue")
        val gSampleValue = hexSampleColor.substring(2, 4).toInt(16)
        Log.d(TAG, "rTypeValue= $gSampleValue")
        //从字符4位置开始，获取2个字符 b
        val bTypeValue = hexTypeColor.substring(4, 6).toInt(16)
        Log.d(TAG, "rTypeValue= $bTypeValue")
        val bSampleValue = hexSampleColor.substring(4, 6).toInt(16)
        // Example: 1A2B3C vs 232B3C differ by 9 in red and 0 elsewhere, so the stroke shows; a gap
        // of 10 in any channel hides it.
        Log.d(TAG, "rTypeValue= $bSampleValue")
        //所有值差值都小于10 显示
        return Math.abs(rTypeValue - rSampleValue) < 10 &&
                Math.abs(gTypeValue - gSampleValue) < 10 &&
                Math.abs(bTypeValue - bSampleValue) < 10
    }
}
