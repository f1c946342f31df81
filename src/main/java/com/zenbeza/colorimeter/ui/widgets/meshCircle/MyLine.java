/*
 * Draws one straight line between two points fixed at construction, in lineColor or, while chosen,
 * lineChoiceColor, with the width taken from ViewParams. The points are in the view's own
 * coordinates, so the view must cover the area they lie in.
 */
package com.zenbeza.colorimeter.ui.widgets.meshCircle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * 线
 */
class MyLine extends View {



    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float xStart;

    private float yStart;

    private float xEnd;

    private float yEnd;

    private boolean choice;


    public boolean isChoice() {
        return choice;
    }

    public void setChoice(boolean choice) {
        this.choice = choice;
        // Redraws at once so the colour follows the choice.
        invalidate();
    }

    public MyLine(Context context, MyLineBean myLineBean) {
        super(context);
        this.xStart = myLineBean.getStartX();
        this.yStart = myLineBean.getStartY();

        this.xEnd = myLineBean.getEndX();
        this.yEnd = myLineBean.getEndY();

        choice = myLineBean.isChoice();

    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        // Overrides the anti-alias flag from the constructor on every draw.
        paint.setAntiAlias(false);
        paint.setStrokeWidth(ViewParams.lineWidth);
        paint.setStyle(Paint.Style.STROKE);
        if (choice) {
            paint.setColor(ViewParams.lineChoiceColor);

        } else {
            paint.setColor(ViewParams.lineColor);
        }
        canvas.drawLine(xStart, yStart, xEnd, yEnd, paint);
    }


}
