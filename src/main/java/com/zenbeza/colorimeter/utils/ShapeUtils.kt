/*
 * Builds rectangular GradientDrawable backgrounds with rounded corners. The fill comes from an
 * ARGB int, a color string, or white with an optional gray outline. Each function creates a new
 * drawable, sets the shape and corner radii, then applies the fill. The only shared state is the
 * log tag.
 */
package com.zenbeza.colorimeter.utils

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.util.TypedValue

object ShapeUtils {
    /**
     * Log tag used when a color string fails to parse.
     */
    private var TAG = ShapeUtils::class.java.simpleName

    fun setShapeColor(color: Int, topLeft: Float = 0f, bottomLeft: Float = 0f, topRight: Float = 0f, bottomRight: Float = 0f): GradientDrawable {
        // cornerRadii takes x/y pairs in the order top-left, top-right, bottom-right, bottom-left,
        // so each radius is repeated twice and reordered from the signature's order. Values are
        // used as raw pixels.
        val radius = floatArrayOf(
            topLeft, topLeft, topRight, topRight,
            bottomRight, bottomRight, bottomLeft, bottomLeft
        )
        val shape = GradientDrawable()
        shape.shape = GradientDrawable.RECTANGLE  //设置矩形

        shape.cornerRadii = radius  //设置圆角弧度
        shape.setColor(color)
        return shape
    }

    fun setShapeColor(mContext: Context, color: Int, topLeft: Float = 0f, bottomLeft: Float = 0f, topRight: Float = 0f, bottomRight: Float = 0f): GradientDrawable {
        // Converts sp to pixels using display density and font scale; for example 8sp at density 2
        // and font scale 1 gives 16px, and 0 stays 0.
        val topLeftPx: Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, topLeft, mContext.resources.displayMetrics)
        val bottomLeftPx: Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, bottomLeft, mContext.resources.displayMetrics)
        val topRightPx: Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, topRight, mContext.resources.displayMetrics)
        val bottomRightPx: Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, bottomRight, mContext.resources.displayMetrics)

        // Same corner order as the pixel overload, but with the converted values.
        val radius = floatArrayOf(
            topLeftPx, topLeftPx, topRightPx, topRightPx,
            bottomRightPx, bottomRightPx, bottomLeftPx, bottomLeftPx
        )
        val shape = GradientDrawable()
        shape.shape = GradientDrawable.RECTANGLE  //设置矩形

        shape.cornerRadii = radius  //设置圆角弧度
        shape.setColor(color)
        return shape
    }



    fun setShapeColor(color: String, topLeft: Float = 0f, bottomLeft: Float = 0f, topRight: Float = 0f, bottomRight: Float = 0f): GradientDrawable{
        val radius = floatArrayOf(
            topLeft, topLeft, topRight, topRight,
            bottomRight, bottomRight, bottomLeft, bottomLeft
        )
        val shape = GradientDrawable()
        shape.shape = GradientDrawable.RECTANGLE  //设置矩形

        shape.cornerRadii = radius  //设置圆角弧度
        // Color.parseColor throws on an unrecognised string; the error is only logged, so the
        // drawable is returned without a fill color.
        try {
            shape.setColor(Color.parseColor(color))
        }catch (e: Exception){
            Log.d(TAG, e.toString())
        }
        return shape
    }

    fun setShapeColor(color: String, radius: Float): GradientDrawable {
        Log.d(TAG, "color = $color")
        val shape = GradientDrawable()
        // One radius for all four corners, in pixels.
        val rd = floatArrayOf(
            radius, radius, radius, radius,
            radius, radius, radius, radius
        )
        shape.shape = GradientDrawable.RECTANGLE  //设置矩形

        shape.cornerRadii = rd  //设置圆角弧度
        try {
            shape.setColor(Color.parseColor(color))
        }catch (e: Exception){
            Log.d(TAG, e.toString())
        }
        return shape
    }

    fun setHexAreaBorder(radius: Float, showStroke: Boolean): GradientDrawable {
        val shape = GradientDrawable()
        val rd = floatArrayOf(
            radius, radius, radius, radius,
            radius, radius, radius, radius
        )
        shape.shape = GradientDrawable.RECTANGLE  //设置矩形

        shape.cornerRadii = rd  //设置圆角弧度
        shape.setColor(Color.WHITE)
        if (showStroke){
            // Stroke width is 2 raw pixels, not scaled by density.
            shape.setStroke(2, Color.DKGRAY)
        }
        return shape
    }
}
