/*
 * Keeps a fixed table of 35 colour spaces, codes 0 to 34, built once when the object is first
 * used. Lookups by code use a linear scan and return either the parameter count or the entry
 * itself, falling back to the first entry when the code is unknown. It also picks a text colour
 * for a background: isDarkBackground turns RGB into a 1 or 0 flag, and getTextColor turns that
 * flag into a hex colour string.
 */
package com.zenbeza.colorimeter.utils

import android.util.Log

object ColorSpaceUtils {

    private val TAG = "ColorSpaceUtils:";
    /**
     * Starts empty; the init block below fills this same list, since initialisers run in
     * declaration order before init.
     */
    private var colorSpaceList = arrayListOf<ColorSpaceBean>();

    init {
        // initColorSpaceList appends to the list and returns it, so this assignment keeps the
        // same, now filled, list.
        colorSpaceList = initColorSpaceList();
    }

    /**
     * 根据颜色空间code，获取其参数数量
     */
    fun computeColorSpaceParamQuantity(colorSpaceCode: Int): Int{
        // Stays 0 when no entry has the code, so an unknown code reads as zero parameters; code 7
        // gives 5.
        var targetQuantity: Int = 0;

        for (colorSpace in colorSpaceList) {
            if (colorSpace.id == colorSpaceCode) {
                targetQuantity = colorSpace.parameters.size;
                Log.d(TAG, colorSpace.toString());
                break;
            }
        }

        return targetQuantity;
    }

    fun getColorSpaceBean(colorSpaceCode: Int): ColorSpaceBean{
        // The first entry with a matching id wins and is logged.
        var targetColorSpace: ColorSpaceBean ?= null;

        for (colorSpace in colorSpaceList) {
            if (colorSpace.id == colorSpaceCode) {
                targetColorSpace = colorSpace;
                Log.d(TAG, colorSpace.toString());
                break;
            }
        }

        // An unknown code returns entry 0, CIE-Lab, rather than null.
        if (targetColorSpace == null) {
            targetColorSpace = colorSpaceList[0];
        }

        return targetColorSpace;
    }

    private fun initColorSpaceList(): ArrayList<ColorSpaceBean> {
        // Codes equal list positions here, though lookups compare id, not index.
        colorSpaceList.add(ColorSpaceBean(0, "CIE-Lab", arrayOf("L*","a*","b*")));
        colorSpaceList.add(ColorSpaceBean(1, "CIE-LCh", arrayOf("L*","C*","h*")));
        colorSpaceList.add(ColorSpaceBean(2, "Luv", arrayOf("L*","u*","v*")));
        colorSpaceList.add(ColorSpaceBean(3, "Hunter-Lab", arrayOf("L","a","b")));
        colorSpaceList.add(ColorSpaceBean(4, "XYZ", arrayOf("X","Y","Z")));
        colorSpaceList.add(ColorSpaceBean(5, "Yxy", arrayOf("Y","x","y")));
        colorSpaceList.add(ColorSpaceBean(6, "sRGB", arrayOf("R","G","B")));
        colorSpaceList.add(ColorSpaceBean(7, "DIN LAB99", arrayOf("L99","a99","b99","C99","h99")));
        colorSpaceList.add(ColorSpaceBean(8, "DENSITY(A)C,M,Y,K", arrayOf("C","M","Y","K")));
        colorSpaceList.add(ColorSpaceBean(9, "DENSITY(T)C,M,Y,K", arrayOf("C","M","Y","K")));
        colorSpaceList.add(ColorSpaceBean(10, "DENSITY(E)C,M,Y,K", arrayOf("C","M","Y","K")));
        colorSpaceList.add(ColorSpaceBean(11, "DENSITY(M)C,M,Y,K", arrayOf("C","M","Y","K")));
        colorSpaceList.add(ColorSpaceBean(12, "DENSITY(I)C,M,Y,K", arrayOf("C","M","Y","K")));
        colorSpaceList.add(ColorSpaceBean(13, "Munsell", arrayOf("H","V","C")));
        colorSpaceList.add(ColorSpaceBean(14, "反射率(明视觉)", arrayOf("Ref")));
        colorSpaceList.add(ColorSpaceBean(15, "透过率（明视觉）", arrayOf("OTR")));
        colorSpaceList.add(ColorSpaceBean(16, "黑度", arrayOf("My","dM","Mc")));
        colorSpaceList.add(ColorSpaceBean(17, "YI黄度", arrayOf("E313-10","D1925")));
        colorSpaceList.add(ColorSpaceBean(18, "同色异谱（跳灯）", arrayOf("L*","a*","b*")));
        colorSpaceList.add(ColorSpaceBean(19, "遮盖力", arrayOf("L*","a*","b*")));
        colorSpaceList.add(ColorSpaceBean(20, "着色力/力度/染料强度", arrayOf("L*","a*","b*")));
        colorSpaceList.add(ColorSpaceBean(21, "色牢度", arrayOf("L*","a*","b*")));
        colorSpaceList.add(ColorSpaceBean(22, "Taube白度", arrayOf("Taube")));
        colorSpaceList.add(ColorSpaceBean(23, "Berger白度", arrayOf("Berger")));
        colorSpaceList.add(ColorSpaceBean(24, "Tappi白度", arrayOf("Tappi")));
        colorSpaceList.add(ColorSpaceBean(25, "Cros白度", arrayOf("Cros")));
        colorSpaceList.add(ColorSpaceBean(26, "Stephansen白度", arrayOf("Stephansen")));
        colorSpaceList.add(ColorSpaceBean(27, "甘茨白度（Ganz）", arrayOf("WI","Tint")));
        colorSpaceList.add(ColorSpaceBean(28, "Hunter白度", arrayOf("Hunter")));
        colorSpaceList.add(ColorSpaceBean(29, "白度（ASTM）", arrayOf("W","Tint")));
        colorSpaceList.add(ColorSpaceBean(30, "白度（CIE）", arrayOf("W","Tint")));
        colorSpaceList.add(ColorSpaceBean(31, "AATCC白度", arrayOf("W","Tint")));
        colorSpaceList.add(ColorSpaceBean(32, "R457/ISO2470白度", arrayOf("R457")));
        colorSpaceList.add(ColorSpaceBean(33, "GB/T17644白度", arrayOf("GB/T17644白度")));
        colorSpaceList.add(ColorSpaceBean(34, "颜色 classification 555", arrayOf("L*","a*","b*")));


        return colorSpaceList;

    }


    /**
     * 根据背景色（从ColorSpaceUtils中获得）计算出所需要的前景色
     * 深色背景，对应白色前景；浅色背景，对应黑色前景
     * 背景色值为1，表示深色；背景色值为0，表示浅色
     * @param colorValue:Int 根据背景色，获得所需要的前景色
     * @return 黑色（深黑色）、白色
     */
    fun getTextColor(colorValue: Int): String {
        // Only 1 gives opaque white; 0 or any other value gives dark grey #202020.
        return if (colorValue == 1) {
            "#FFFFFFFF"
        } else {
            "#202020"
        }
    }


    /**
     * 按亮度判断背景深浅：返回1表示深色背景，0表示浅色背景
     */
    fun isDarkBackground(r: Double, g: Double, b: Double): Int {
        // Luma with the well-known Rec. 601 weights, which expects channels on a 0 to 255 scale.
        val y = 0.299 * r + 0.587 * g + 0.114 * b
        // The result is light (0) only when y is above 127.5. White gives 1-255/255 = 0 and
        // returns 0; black gives 1 and returns 1. A y of exactly 127.5 gives 0.5, which is not
        // below 0.5, so it counts as dark.
        if ((1 - y / 255) < 0.5) {
            return 0
        } else {
            return 1
        }
    }







}
