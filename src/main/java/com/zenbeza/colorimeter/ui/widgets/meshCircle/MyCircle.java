/*
 * Draws one circle sized from its bean: a ring outline for the big circle, otherwise a filled dot,
 * plus a ring outside it while chosen. The view measures itself as the diameter plus
 * circlePadding. Every shape is centred on radius + circlePaddingHalf, so the padding leaves room
 * for the stroke and the choice ring.
 */
package com.zenbeza.colorimeter.ui.widgets.meshCircle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * 自定义圆
 */
public class MyCircle extends View {

    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float radius;

    private int color;

    private boolean choice;

    private boolean isBigCircle;

    MyLine myLine;

    MyCircleBean myCircleBean;

    public boolean isChoice() {
        return choice;
    }

    /**
     * Redraws so the choice ring appears or disappears at once.
     */
    public void setChoice(boolean choice) {
        this.choice = choice;
        invalidate();
    }

    public MyLine getMyLine() {
        return myLine;
    }

    public void setMyLine(MyLine myLine) {
        this.myLine = myLine;
    }

    public MyCircle(Context context, MyCircleBean myCircleBean) {
        super(context);


        this.radius = myCircleBean.getRadius();
        this.color = myCircleBean.getBgColor();
        this.choice = myCircleBean.isChoice();

        isBigCircle = myCircleBean.isBigCircle();


        this.myCircleBean = myCircleBean;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        // This overrides the anti-alias flag passed to the Paint constructor, so edges are drawn
        // without smoothing.
        paint.setAntiAlias(false);
        if (isBigCircle) {
            paint.setStrokeWidth(ViewParams.bigCircleWidth);
            paint.setStyle(Paint.Style.STROKE);
        } else {
            // The shared paint keeps its style between draws, so the style is set again on every
            // draw.
            paint.setStyle(Paint.Style.FILL);
        }

        paint.setColor(color);
        canvas.drawCircle(radius + ViewParams.circlePaddingHalf, radius + ViewParams.circlePaddingHalf, radius, paint);

        if (choice) {


            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(ViewParams.choiceBorderColor);
            paint.setStrokeWidth(ViewParams.choiceBorderWidth);
            // Example with radius 10: the centre is at 20, the ring radius is 15, and the 5 px
            // stroke reaches 17.5, inside the 40 px view.
            canvas.drawCircle(radius + ViewParams.circlePaddingHalf, radius + ViewParams.circlePaddingHalf, radius + ViewParams.choiceBorderWidth, paint);
        }


    }

    /**
     * 功能：   测量<br>
     */

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measure specs are ignored. Example: radius 10 gives 10 * 2 + 20 = 40 px per side.
        this.setMeasuredDimension((int) radius * 2 + ViewParams.circlePadding, (int) radius * 2 + ViewParams.circlePadding);
    }

    /**
     * 功能：   布局<br>
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

}
