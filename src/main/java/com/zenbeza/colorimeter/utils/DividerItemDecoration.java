/*
 * Reserves a gap after each RecyclerView item, below it for a vertical list or to its right for a
 * horizontal one, and paints a divider into that gap. The divider is the theme's listDivider
 * drawable, a given drawable, or a solid colour rectangle. RecyclerView's default three-argument
 * onDraw and four-argument getItemOffsets forward to the older two- and three-argument overloads,
 * which hold the logic here.
 */
package com.zenbeza.colorimeter.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表分割线
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL_LIST = LinearLayout.HORIZONTAL;
    public static final int VERTICAL_LIST = LinearLayout.VERTICAL;
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    private Drawable mDivider;
    private Paint mPaint;
    /** 分割线高度，默认为2 */
    private int mDividerHeight = 2;
    /** 列表的方向：LinearLayoutManager.VERTICAL或LinearLayoutManager.HORIZONTAL */
    private int mOrientation;

    public DividerItemDecoration(Context context, int orientation) {
        // listDivider comes from the context's theme. mDivider stays null if the theme has none,
        // and then only the paint, if any, is drawn.
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        a.recycle();
        setOrientation(orientation);
    }

    public DividerItemDecoration(Context context, int orientation, int drawableId) {
        this(context, orientation);
        mDivider = ContextCompat.getDrawable(context, drawableId);
        // getIntrinsicHeight returns -1 for a drawable with no intrinsic size.
        mDividerHeight = mDivider.getIntrinsicHeight();
    }

    public DividerItemDecoration(Context context, int orientation, int decorationHeight, int color) {
        // The theme drawable from the two-argument constructor is kept, so both it and the colour
        // rectangle are drawn, with the rectangle on top.
        this(context, orientation);
        mDividerHeight = decorationHeight;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // color is a colour resource id, not an ARGB value.
        mPaint.setColor(context.getResources().getColor(color));
        mPaint.setStyle(Paint.Style.FILL);
    }

    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        }
        mOrientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (mOrientation == VERTICAL_LIST) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The base implementation calls the two-argument onDraw above, which does the drawing.
        super.onDraw(c, parent, state);
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts just below the child's bottom margin and spans the parent's width
            // inside its padding. Example: child bottom 100, margin 0 and height 2 give rows 100
            // to 102.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDividerHeight;
            if (mDivider != null) {
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
            if (mPaint != null) {
                c.drawRect(left, top, right, bottom, mPaint);
            }
        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Same as drawVertical turned sideways: the divider starts right of the child's right
            // margin and spans the parent's padded height.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + mDividerHeight;
            if (mDivider != null) {
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
            if (mPaint != null) {
                c.drawRect(left, top, right, bottom, mPaint);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if (mOrientation == VERTICAL_LIST) {
            // Every item, the last one included, gets the gap on its bottom or right side.
            outRect.set(0, 0, 0, mDividerHeight);
        } else {
            outRect.set(0, 0, mDividerHeight, 0);
        }
    }
}
