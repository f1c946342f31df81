/*
 * Sizes in pixels and ARGB colours shared by the mesh circle views. The fields are mutable
 * statics, so a change applies to every view drawn afterwards.
 */
package com.zenbeza.colorimeter.ui.widgets.meshCircle;

/**
 * 布局参数
 */
class ViewParams {


    public static int circlePadding = 20;// 可点击的圆的padding，用于设置背景圆边框的丰富程度

    /**
     * Computed from the literal 20, not from circlePadding, so both must be changed together to
     * keep this value at half.
     */
    public static int circlePaddingHalf = 20/2;

    public static int bigCircleRadius = 150;//大圆半径

    public static int bigCircleWidth = 5;//大圆宽度

    public static int bigCircleBorderColor = 0xff888888;//大圆边界颜色

    public static int centerCircleRadius = 5;//中间小圆圈半径

    public static int centerCircleColor = 0xff000000;//中间小圆圈颜色


    public static int bigClickRadius = 15;//大圆点的半径，可用于点击圆点大小


    public static int smallClickRadius = 10;//小圆点的半径，可用于点击圆点大小


    public static int choiceBorderWidth = 5;//选择后的边框

    public static int choiceBorderColor = 0xff000000;//选择后的边框颜色

    public static int lineWidth = 10;//线宽

    public static int lineColor = 0xff888888;//线颜色

    public static int lineChoiceColor = 0xff000000;//选择后线的颜色
}
