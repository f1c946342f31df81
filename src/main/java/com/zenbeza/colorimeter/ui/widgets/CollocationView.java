/*
 * Draws a palette of 2 to 4 colour swatches as filled circles around a gray ring and a black
 * centre dot, and lets the user pick one by tapping it. setData chooses one of five layouts
 * through index, supplies the hex colours and resets the selection to the first swatch. onDraw
 * places each swatch from width-based geometry, and whichCircle repeats the same position maths to
 * hit-test taps. The two methods share radius, index, colors and circleIndex. A new selection is
 * reported to the OnCircleClickListener as the swatch's colour string, then redrawn.
 */
package com.zenbeza.colorimeter.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CollocationView extends View {
    /**
     * Layout number, 1 to 5, set by setData. Any other value, including the initial 0, makes
     * onDraw draw only the ring and centre dot and makes whichCircle ignore taps.
     */
    private int index = 0;
    /**
     * Outer radius of each swatch in pixels and also its margin from the view's edge. The swatch
     * centres lie on a circle of radius (radius - minRadius) around the view centre, and taps
     * closer than minRadius to a centre count as hits.
     */
    private int minRadius = 52;
    /**
     * Stroke width of the highlight ring and connecting line of the selected swatch. It is also
     * subtracted from minRadius so the highlight stays inside the swatch's outer radius.
     */
    float strokeWidth = 8;
    /**
     * Stroke width of unselected connecting lines. It is also an extra inset for the gray ring and
     * the swatch fills.
     */
    float defaultStrokeWidth = 4;
    /**
     * Half the view width, recomputed at the start of every onDraw. whichCircle reads the value
     * left by the last draw, so it is 0 until the view has been drawn once.
     */
    float radius;
    /**
     * Hex colour strings without a leading '#', one per swatch in drawing order. Layout 1 reads 2
     * entries, layouts 2 to 4 read 3, and layout 5 reads 4.
     */
    private String[] colors;
    /**
     * Colour of the selected swatch's ring and line; 0xff000000 is opaque black.
     */
    private int selectColor = 0xff000000;
    /**
     * One-based position of the selected swatch within the current layout. It is set to 1 by
     * setData and changed by whichCircle.
     */
    private int circleIndex = 1;
    /**
     * Receives the colour string of each newly selected swatch; may be null.
     */
    OnCircleClickListener onCircleClickListener;

    /**
     * Each of the four constructors only delegates to View. No XML attributes are read, so all
     * sizes and colours come from the field initialisers.
     */
    public CollocationView(Context context) {
        super(context);
    }

    public CollocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CollocationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CollocationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // One Paint is reused for the whole pass, and each drawing step depends on the colour,
        // width and style left by the step before it. Reordering the calls changes which colour a
        // line or ring gets.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.GRAY);
        /*使用描边模式,线宽为4*/
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        /*根据paint 在坐标点画环*/
        radius = getWidth() / 2;
        // For a 400-pixel-wide view the gray ring has radius 200 - 52 - 4 = 144. That is just
        // inside the 148-pixel circle on which the swatch centres lie.
        canvas.drawCircle(radius, radius, radius - minRadius - defaultStrokeWidth, paint);
        // Each case draws every swatch in the same three steps. First an optional highlight ring,
        // then a line from the centre to the swatch, then the filled colour disc on top.
        switch (index) {
            case 1:
                // When selected, the ring is drawn with radius 52 - 8 = 44 and stroke width 8. It
                // therefore covers the band from 40 to 48 pixels around the swatch centre.
                if (circleIndex == 1) {
                    paint.setColor(selectColor);
                    paint.setStrokeWidth(strokeWidth);
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawCircle(radius, minRadius, minRadius - strokeWidth, paint);
                } else {
                    // When not selected, no ring is drawn. Only gray and the thin width are set,
                    // so the connecting line below comes out gray and thin instead of in the
                    // selection colour.
                    paint.setColor(Color.GRAY);
                    paint.setStrokeWidth(defaultStrokeWidth);
                }
                // The line ends at the swatch centre. It is drawn before the fill so the disc
                // hides its last 40 pixels and it seems to stop at the swatch edge.
                canvas.drawLine(radius, radius, radius, minRadius, paint);
                if (circleIndex == 2) {
                    paint.setColor(selectColor);
                    paint.setStrokeWidth(strokeWidth);
                    paint.setStyle(Paint.Style.STROKE);
                    // The second swatch of layout 1 sits directly below the centre. With width 400
                    // it is at y = 2 * 200 - 52 = 348, mirroring the top swatch at y = 52.
                    canvas.drawCircle(radius, 2 * radius - minRadius, minRadius - strokeWidth, paint);
                } else {
                    paint.setColor(Color.GRAY);
                    paint.setStrokeWidth(defaultStrokeWidth);
                }
                canvas.drawLine(radius, radius, radius, 2 * radius - minRadius, paint);
                // The '#' is prepended here, so entries must be bare hex digits in a form
                // Color.parseColor accepts. Otherwise it throws and the draw fails.
                paint.setColor(Color.parseColor("#" + colors[0]));
                /*修改画笔为填充模式*/
                paint.setStyle(Paint.Style.FILL);
                /*根据paint 在坐标点画实心圆*/
                canvas.drawCircle(radius, minRadius, minRadius - strokeWidth - defaultStrokeWidth, paint);
                /*修改颜色为第二个配色*/
                paint.setColor(Color.parseColor("#" + colors[1]));
                /*修改画笔为填充模式*/
                paint.setStyle(Paint.Style.FILL);
                /*根据paint 在坐标点画实心圆*/
                canvas.drawCircle(radius, 2 * radius - minRadius, minRadius - strokeWidth - defaultStrokeWidth, paint);
                break;
            // Layout 2 has three swatches: the top one, then two placed at 45° and 135° on the
            // swatch circle.
            case 2:
                if (circleIndex == 1) {
                    paint.setColor(selectColor);
                    paint.setStrokeWidth(strokeWidth);
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawCircle(radius, minRadius, minRadius - strokeWidth, paint);
                } else {
                    paint.setColor(Color.GRAY);
                    paint.setStrokeWidth(defaultStrokeWidth);
                }
                canvas.drawLine(radius, radius, radius, minRadius, paint);
                paint.setColor(Color.parseColor("#" + colors[0]));
                //修改画笔为填充模式
                paint.setStyle(Paint.Style.FILL);
                //根据paint 在坐标点画实心圆
                canvas.drawCircle(radius, minRadius, minRadius - strokeWidth - defaultStrokeWidth, paint);


                // The canvas y axis points down, so 45° is lower right. With width 400: 148 * cos
                // 45° ≈ 104.65, giving x = 304.65, which is truncated to 304, and y = 304
                // likewise.
                int x1 = (int) (radius + (radius - minRadius) * Math.cos(Math.toRadians(45)));
                int y1 = (int) (radius + (radius - minRadius) * Math.sin(Math.toRadians(45)));
                if (circleIndex == 2) {
                    paint.setColor(selectColor);
                    paint.setStrokeWidth(strokeWidth);
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawCircle(x1, y1, minRadius - strokeWidth, paint);
                } else {
                    paint.setColor(Color.GRAY);
                    paint.setStrokeWidth(defaultStrokeWidth);
                }
                canvas.drawLine(radius, radius, x1, y1, paint);
                paint.setColor(Color.parseColor("#" + colors[1]));
                //修改画笔为填充模式
                paint.setStyle(Paint.Style.FILL);
                //根据paint 在坐标点画实心圆
                canvas.drawCircle(x1, y1, minRadius - strokeWidth - defaultStrokeWidth, paint);


                // At 135° the cosine is negative, so this swatch mirrors the previous one to the
                // lower left. It lands at about (95, 304) for width 400.
                int x2 = (int) (radius + (radius - minRadius) * Math.cos(Math.toRadians(135)));
                int y2 = (int) (radius + (radius - minRadius) * Math.sin(Math.toRadians(135)));
                if (circleIndex == 3) {
                    paint.setColor(selectColor);
                    paint.setStrokeWidth(strokeWidth);
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawCircle(x2, y2, minRadius - strokeWidth, paint);
                } else {
                    paint.setColor(Color.GRAY);
                    paint.setStrokeWidth(defaultStrokeWidth);
                }
                canvas.drawLine(radius, radius, x2, y2, paint);

                paint.setColor(Color.parseColor("#" + colors[2]));
                //修改画笔为填充模式
                paint.setStyle(Paint.Style.FILL);
                //根据paint 在坐标点画实心圆
                canvas.drawCircle(x2, y2, minRadius - strokeWidth - defaultStrokeWidth, paint);

                break;
            // Layout 3 has the top swatch plus two at 30° and 150°. These sit shallower than
            // layout 2's pair, closer to the horizontal through the centre.
            case 3:
                if (circleIndex == 1) {
                    paint.setColor(selectColor);
                    paint.setStrokeWidth(strokeWidth);
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawCircle(radius, minRadius, minRadius - strokeWidth, paint);
                } else {
                    paint.setColor(Color.GRAY);
                    paint.setStrokeWidth(defaultStrokeWidth);
                }
                canvas.drawLine(radius, radius, radius, minRadius, paint);
                paint.setColor(Color.parseColor("#" + colors[0]));
                //修改画笔为填充模式
                paint.setStyle(Paint.Style.FILL);
                //根据paint 在坐标点画实心圆
                canvas.drawCircle(radius, minRadius, minRadius - strokeWidth - defaultStrokeWidth, paint);


                // Width 400: 148 * cos 30° ≈ 128.17 and 148 * sin 30° = 74, giving (328, 274)
                // after truncation.
                int x3 = (int) (radius + (radius - minRadius) * Math.cos(Math.toRadians(30)));
                int y3 = (int) (radius + (radius - minRadius) * Math.sin(Math.toRadians(30)));
                if (circleIndex == 2) {
                    paint.setColor(selectColor);
                    paint.setStrokeWidth(strokeWidth);
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawCircle(x3, y3, minRadius - strokeWidth, paint);
                } else {
                    paint.setColor(Color.GRAY);
                    paint.setStrokeWidth(defaultStrokeWidth);
                }
                canvas.drawLine(radius, radius, x3, y3, paint);
                paint.setColor(Color.parseColor("#" + colors[1]));
                //修改画笔为填充模式
                paint.setStyle(Paint.Style.FILL);
                //根据paint 在坐标点画实心圆
                canvas.drawCircle(x3, y3, minRadius - strokeWidth - defaultStrokeWidth, paint);


                // At 150° the x offset is negated, so this swatch lands at about (71, 274), the
                // mirror of the 30° swatch.
                int x4 = (int) (radius + (radius - minRadius) * Math.cos(Math.toRadians(150)));
                int y4 = (int) (radius + (radius - minRadius) * Math.sin(Math.toRadians(150)));
                if (circleIndex == 3) {
                    paint.setColor(selectColor);
                    paint.setStrokeWidth(strokeWidth);
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawCircle(x4, y4, minRadius - strokeWidth, paint);
                } else {
                    paint.setColor(Color.GRAY);
                    paint.setStrokeWidth(defaultStrokeWidth);
                }
                canvas.drawLine(radius, radius, x4, y4, paint);

                paint.setColor(Color.parseColor("#" + colors[2]));
                //修改画笔为填充模式
                paint.setStyle(Paint.Style.FILL);
                //根据paint 在坐标点画实心圆
                canvas.drawCircle(x4, y4, minRadius - strokeWidth - defaultStrokeWidth, paint);

                break;
            // Layout 4 has the top swatch plus two at 225° and 315°. Because y grows downward,
            // these are the upper-left and upper-right diagonals.
            case 4:
                if (circleIndex == 1) {
                    paint.setColor(selectColor);
                    paint.setStrokeWidth(strokeWidth);
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawCircle(radius, minRadius, minRadius - strokeWidth, paint);
                } else {
                    paint.setColor(Color.GRAY);
                    paint.setStrokeWidth(defaultStrokeWidth);
                }
                canvas.drawLine(radius, radius, radius, minRadius, paint);
                paint.setColor(Color.parseColor("#" + colors[0]));
                //修改画笔为填充模式
                paint.setStyle(Paint.Style.FILL);
                //根据paint 在坐标点画实心圆
                canvas.drawCircle(radius, minRadius, minRadius - strokeWidth - defaultStrokeWidth, paint);
                // With width 400 this gives about (95, 95), up and to the left of the centre.
                int x5 = (int) (radius + (radius - minRadius) * Math.cos(Math.toRadians(225)));
                int y5 = (int) (radius + (radius - minRadius) * Math.sin(Math.toRadians(225)));
                if (circleIndex == 2) {
                    paint.setColor(selectColor);
                    paint.setStrokeWidth(strokeWidth);
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawCircle(x5, y5, minRadius - strokeWidth, paint);
                } else {
                    paint.setColor(Color.GRAY);
                    paint.setStrokeWidth(defaultStrokeWidth);
                }
                canvas.drawLine(radius, radius, x5, y5, paint);
                paint.setColor(Color.parseColor("#" + colors[1]));
                //修改画笔为填充模式
                paint.setStyle(Paint.Style.FILL);
                //根据paint 在坐标点画实心圆
                canvas.drawCircle(x5, y5, minRadius - strokeWidth - defaultStrokeWidth, paint);


                // With width 400 this gives about (304, 95), up and to the right of the centre.
                int x6 = (int) (radius + (radius - minRadius) * Math.cos(Math.toRadians(315)));
                int y6 = (int) (radius + (radius - minRadius) * Math.sin(Math.toRadians(315)));
                if (circleIndex == 3) {
                    paint.setColor(selectColor);
                    paint.setStrokeWidth(strokeWidth);
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawCircle(x6, y6, minRadius - strokeWidth, paint);
                } else {
                    paint.setColor(Color.GRAY);
                    paint.setStrokeWidth(defaultStrokeWidth);
                }
                canvas.drawLine(radius, radius, x6, y6, paint);

                paint.setColor(Color.parseColor("#" + colors[2]));
                //修改画笔为填充模式
                paint.setStyle(Paint.Style.FILL);
                //根据paint 在坐标点画实心圆
                canvas.drawCircle(x6, y6, minRadius - strokeWidth - defaultStrokeWidth, paint);
                break;
            // Layout 5 has no top swatch. Its four swatches sit on the diagonals in the order
            // upper left, lower left, lower right, upper right, and it is the only layout that
            // reads colors[3].
            case 5:
                int x7 = (int) (radius + (radius - minRadius) * Math.cos(Math.toRadians(225)));
                int y7 = (int) (radius + (radius - minRadius) * Math.sin(Math.toRadians(225)));
                if (circleIndex == 1) {
                    paint.setColor(selectColor);
                    paint.setStrokeWidth(strokeWidth);
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawCircle(x7, y7, minRadius - strokeWidth, paint);
                } else {
                    paint.setColor(Color.GRAY);
                    paint.setStrokeWidth(defaultStrokeWidth);
                }
                canvas.drawLine(radius, radius, x7, y7, paint);
                paint.setColor(Color.parseColor("#" + colors[0]));
                //修改画笔为填充模式
                paint.setStyle(Paint.Style.FILL);
                //根据paint 在坐标点画实心圆
                canvas.drawCircle(x7, y7, minRadius - strokeWidth - defaultStrokeWidth, paint);

                int x8 = (int) (radius + (radius - minRadius) * Math.cos(Math.toRadians(135)));
                int y8 = (int) (radius + (radius - minRadius) * Math.sin(Math.toRadians(135)));
                if (circleIndex == 2) {
                    paint.setColor(selectColor);
                    paint.setStrokeWidth(strokeWidth);
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawCircle(x8, y8, minRadius - strokeWidth, paint);
                } else {
                    paint.setColor(Color.GRAY);
                    paint.setStrokeWidth(defaultStrokeWidth);
                }
                canvas.drawLine(radius, radius, x8, y8, paint);
                paint.setColor(Color.parseColor("#" + colors[1]));
                //修改画笔为填充模式
                paint.setStyle(Paint.Style.FILL);
                //根据paint 在坐标点画实心圆
                canvas.drawCircle(x8, y8, minRadius - strokeWidth - defaultStrokeWidth, paint);

                int x9 = (int) (radius + (radius - minRadius) * Math.cos(Math.toRadians(45)));
                int y9 = (int) (radius + (radius - minRadius) * Math.sin(Math.toRadians(45)));
                if (circleIndex == 3) {
                    paint.setColor(selectColor);
                    paint.setStrokeWidth(strokeWidth);
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawCircle(x9, y9, minRadius - strokeWidth, paint);
                } else {
                    paint.setColor(Color.GRAY);
                    paint.setStrokeWidth(defaultStrokeWidth);
                }
                canvas.drawLine(radius, radius, x9, y9, paint);

                paint.setColor(Color.parseColor("#" + colors[2]));
                //修改画笔为填充模式
                paint.setStyle(Paint.Style.FILL);
                //根据paint 在坐标点画实心圆
                canvas.drawCircle(x9, y9, minRadius - strokeWidth - defaultStrokeWidth, paint);


                // The fourth swatch is selected when circleIndex is 4, a value that only this
                // layout's hit test sets.
                int x10 = (int) (radius + (radius - minRadius) * Math.cos(Math.toRadians(315)));
                int y10 = (int) (radius + (radius - minRadius) * Math.sin(Math.toRadians(315)));
                if (circleIndex == 4) {
                    paint.setColor(selectColor);
                    paint.setStrokeWidth(strokeWidth);
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawCircle(x10, y10, minRadius - strokeWidth, paint);
                } else {
                    paint.setColor(Color.GRAY);
                    paint.setStrokeWidth(defaultStrokeWidth);
                }
                canvas.drawLine(radius, radius, x10, y10, paint);
                paint.setColor(Color.parseColor("#" + colors[3]));
                //修改画笔为填充模式
                paint.setStyle(Paint.Style.FILL);
                //根据paint 在坐标点画实心圆
                canvas.drawCircle(x10, y10, minRadius - strokeWidth - defaultStrokeWidth, paint);
                break;
        }

        // The black dot is drawn last so it covers the point where all the connecting lines start.
        paint.setColor(Color.BLACK);
        //修改画笔为填充模式
        paint.setStyle(Paint.Style.FILL);
        //根据paint 在坐标点画实心圆
        canvas.drawCircle(radius, radius, 10, paint);
    }

    /**
     * Stores the layout and colours, selects the first swatch and requests a redraw. colors must
     * hold at least as many entries as the layout reads, and at least one here because colors[0]
     * is read straight away when a listener is set.
     */
    public void setData(int index, String[] colors) {
        this.index = index;
        this.colors = colors;
        // Every new palette starts with its first swatch selected, whatever was selected before.
        this.circleIndex = 1;
        // The listener hears about the default selection at once, before any tap. It only does so
        // if it was registered before this call.
        if (onCircleClickListener != null) {
            onCircleClickListener.OnCircleClickListener(colors[0]);
        }
        // Only schedules a redraw, so radius and the swatch positions are recomputed on the next
        // onDraw.
        invalidate();
    }

    /**
     * Only ACTION_DOWN triggers a hit test, and the selection changes as the finger lands.
     * Returning true for every event keeps the rest of the gesture coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            whichCircle(event.getX(), event.getY());
        }
        return true;
    }

    // 判断点击位置落在哪个圆内,并选中该圆
    private void whichCircle(float x, float y) {
        // With no listener set, taps are ignored entirely and the selection cannot change.
        // Register a listener for the view to be interactive.
        if (onCircleClickListener == null) {
            return;
        }
        // Positions here are recomputed with the same formulas and angles as in onDraw and must
        // stay in step with them. Changing an angle in only one place makes taps select the wrong
        // swatch or none.
        switch (index) {
            case 1:
                // A hit is any point closer than minRadius to a swatch centre, a slightly wider
                // area than the 48-pixel drawn edge. With width 400, a tap at (200, 100) is 48
                // from (200, 52), so it selects the first swatch.
                if (Math.sqrt(Math.abs((radius - x) * (radius - x) + (minRadius - y) * (minRadius - y))) < minRadius) {
                    onCircleClickListener.OnCircleClickListener(colors[0]);
                    circleIndex = 1;
                    invalidate();
                } else if (Math.sqrt(Math.abs((radius - x) * (radius - x) + (2 * radius - minRadius - y) * (2 * radius - minRadius - y))) < minRadius) {
                    onCircleClickListener.OnCircleClickListener(colors[1]);
                    circleIndex = 2;
                    invalidate();
                }
                break;
            case 2:
                if (Math.sqrt(Math.abs((radius - x) * (radius - x) + (minRadius - y) * (minRadius - y))) < minRadius) {
                    onCircleClickListener.OnCircleClickListener(colors[0]);
                    circleIndex = 1;
                    invalidate();
                } else {
                    // Same 45° position as drawn, truncated to int the same way, so the hit area
                    // is centred on the visible disc.
                    int x2 = (int) (radius + (radius - minRadius) * Math.cos(Math.toRadians(45)));
                    int y2 = (int) (radius + (radius - minRadius) * Math.sin(Math.toRadians(45)));
                    if (Math.sqrt(Math.abs((x2 - x) * (x2 - x) + (y2 - y) * (y2 - y))) < minRadius) {
                        onCircleClickListener.OnCircleClickListener(colors[1]);
                        circleIndex = 2;
                        invalidate();
                    } else {
                        int x3 = (int) (radius + (radius - minRadius) * Math.cos(Math.toRadians(135)));
                        int y3 = (int) (radius + (radius - minRadius) * Math.sin(Math.toRadians(135)));
                        if (Math.sqrt(Math.abs((x3 - x) * (x3 - x) + (y3 - y) * (y3 - y))) < minRadius) {
                            onCircleClickListener.OnCircleClickListener(colors[2]);
                            circleIndex = 3;
                            invalidate();
                        }
                    }
                }
                break;
            case 3:
                if (Math.sqrt(Math.abs((radius - x) * (radius - x) + (minRadius - y) * (minRadius - y))) < minRadius) {
                    onCircleClickListener.OnCircleClickListener(colors[0]);
                    circleIndex = 1;
                    invalidate();
                } else {
                    // Same 30° and 150° positions as layout 3 in onDraw, tried in drawing order.
                    int x2 = (int) (radius + (radius - minRadius) * Math.cos(Math.toRadians(30)));
                    int y2 = (int) (radius + (radius - minRadius) * Math.sin(Math.toRadians(30)));
                    if (Math.sqrt(Math.abs((x2 - x) * (x2 - x) + (y2 - y) * (y2 - y))) < minRadius) {
                        onCircleClickListener.OnCircleClickListener(colors[1]);
                        circleIndex = 2;
                        invalidate();
                    } else {
                        int x3 = (int) (radius + (radius - minRadius) * Math.cos(Math.toRadians(150)));
                        int y3 = (int) (radius + (radius - minRadius) * Math.sin(Math.toRadians(150)));
                        if (Math.sqrt(Math.abs((x3 - x) * (x3 - x) + (y3 - y) * (y3 - y))) < minRadius) {
                            onCircleClickListener.OnCircleClickListener(colors[2]);
                            circleIndex = 3;
                            invalidate();
                        }
                    }
                }
                break;
            case 4:
                if (Math.sqrt(Math.abs((radius - x) * (radius - x) + (minRadius - y) * (minRadius - y))) < minRadius) {
                    onCircleClickListener.OnCircleClickListener(colors[0]);
                    circleIndex = 1;
                    invalidate();
                } else {
                    // Same 225° and 315° positions as layout 4 in onDraw, tried in drawing order.
                    int x2 = (int) (radius + (radius - minRadius) * Math.cos(Math.toRadians(225)));
                    int y2 = (int) (radius + (radius - minRadius) * Math.sin(Math.toRadians(225)));
                    if (Math.sqrt(Math.abs((x2 - x) * (x2 - x) + (y2 - y) * (y2 - y))) < minRadius) {
                        onCircleClickListener.OnCircleClickListener(colors[1]);
                        circleIndex = 2;
                        invalidate();
                    } else {
                        int x3 = (int) (radius + (radius - minRadius) * Math.cos(Math.toRadians(315)));
                        int y3 = (int) (radius + (radius - minRadius) * Math.sin(Math.toRadians(315)));
                        if (Math.sqrt(Math.abs((x3 - x) * (x3 - x) + (y3 - y) * (y3 - y))) < minRadius) {
                            onCircleClickListener.OnCircleClickListener(colors[2]);
                            circleIndex = 3;
                            invalidate();
                        }
                    }
                }
                break;
            case 5:
                // Layout 5 tests all four diagonal swatches in drawing order. Each hit reports the
                // colour at the same position in colors and stores the matching one-based
                // circleIndex.
                int x2 = (int) (radius + (radius - minRadius) * Math.cos(Math.toRadians(225)));
                int y2 = (int) (radius + (radius - minRadius) * Math.sin(Math.toRadians(225)));
                if (Math.sqrt(Math.abs((x2 - x) * (x2 - x) + (y2 - y) * (y2 - y))) < minRadius) {
                    onCircleClickListener.OnCircleClickListener(colors[0]);
                    circleIndex = 1;
                    invalidate();
                } else {
                    int x3 = (int) (radius + (radius - minRadius) * Math.cos(Math.toRadians(135)));
                    int y3 = (int) (radius + (radius - minRadius) * Math.sin(Math.toRadians(135)));
                    if (Math.sqrt(Math.abs((x3 - x) * (x3 - x) + (y3 - y) * (y3 - y))) < minRadius) {
                        onCircleClickListener.OnCircleClickListener(colors[1]);
                        circleIndex = 2;
                        invalidate();
                    } else {
                        int x4 = (int) (radius + (radius - minRadius) * Math.cos(Math.toRadians(45)));
                        int y4 = (int) (radius + (radius - minRadius) * Math.sin(Math.toRadians(45)));
                        if (Math.sqrt(Math.abs((x4 - x) * (x4 - x) + (y4 - y) * (y4 - y))) < minRadius) {
                            onCircleClickListener.OnCircleClickListener(colors[2]);
                            circleIndex = 3;
                            invalidate();
                        } else {
                            int x5 = (int) (radius + (radius - minRadius) * Math.cos(Math.toRadians(315)));
                            int y5 = (int) (radius + (radius - minRadius) * Math.sin(Math.toRadians(315)));
                            if (Math.sqrt(Math.abs((x5 - x) * (x5 - x) + (y5 - y) * (y5 - y))) < minRadius) {
                                onCircleClickListener.OnCircleClickListener(colors[3]);
                                circleIndex = 4;
                                invalidate();
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Register before calling setData if the initial selection should be reported too.
     */
    public void setOnCircleClickListener(OnCircleClickListener onCircleClickListener) {
        this.onCircleClickListener = onCircleClickListener;
    }

    /**
     * Returns the layout last passed to setData, or 0 if setData was never called.
     */
    public int getIndex() {
        return index;
    }

    /**
     * The argument is the entry from colors exactly as given to setData, without the '#' that
     * onDraw adds.
     */
    public interface OnCircleClickListener {
        void OnCircleClickListener(String color);
    }
}
