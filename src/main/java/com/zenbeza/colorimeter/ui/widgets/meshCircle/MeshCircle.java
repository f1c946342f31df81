/*
 * Builds a hub-and-spoke figure as child views of a FrameLayout: a ring at the parent's centre, a
 * line from the centre to each supplied circle, the circles themselves, and a small dot over the
 * centre. Nothing appears until setParams gives the parent size and the circle list. initView then
 * adds the children in that order, so later views paint over earlier ones. A click on any spoke
 * circle flips that circle and its line and clears all the others, so after a click at most one
 * spoke is chosen.
 */
package com.zenbeza.colorimeter.ui.widgets.meshCircle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

class MeshCircle extends FrameLayout {


    private List<MyCircleBean> myCircleBeans;
    private Context context;

    private float parentHeight;
    private float parentWidth;
    private List<MyCircle> myCircleList = new ArrayList<>();

    public MeshCircle(Context context) {
        super(context);
        this.context = context;
    }

    public MeshCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * 功能：   设置参数<br>
     */
    public void setParams(float parentWidth, float parentHeight, List<MyCircleBean> circleBeans) {
        myCircleBeans = circleBeans;
        this.parentHeight = parentHeight;
        this.parentWidth = parentWidth;

        // Each call adds another full set of child views and removes none.
        initView();
    }

    /**
     * 功能：   初始化<br>
     */

    public void initView() {
        //绘制大圆
        MyCircleBean bigCircleBean = new MyCircleBean(0, 0, ViewParams.bigClickRadius, ViewParams.bigCircleBorderColor);
        bigCircleBean.setBigCircle(true);
        MyCircle bigCircle = new MyCircle(context, bigCircleBean);
        FrameLayout.LayoutParams bigCircleParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Margins set the view's top-left corner so that its centre lands on the parent's centre,
        // since the view is 2r + circlePadding wide. Example with a 400 by 400 parent and radius
        // 15: 200 - 15 - 10 = 175, and the 50 px view spans 175 to 225.
        bigCircleParams.setMargins((int) parentWidth / 2 - ViewParams.bigClickRadius - ViewParams.circlePaddingHalf, (int) parentHeight / 2 - ViewParams.bigClickRadius - ViewParams.circlePaddingHalf, 0, 0);
        bigCircle.setLayoutParams(bigCircleParams);
        addView(bigCircle);


        //绘制小圆圈，以及线
        for (int i = 0; i < myCircleBeans.size(); i++) {
            MyCircleBean circleBean = myCircleBeans.get(i);
            // The line runs from the parent's centre to the circle's start point, which serves as
            // the circle's centre in parent coordinates.
            MyLineBean line = new MyLineBean(parentWidth / 2, parentHeight / 2, circleBean.getStartX(), circleBean.getStartY());

            MyLine myLine = new MyLine(context, line);

            MyCircle myCircle = new MyCircle(context, myCircleBeans.get(i));
            FrameLayout.LayoutParams circleParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Same centring as the big circle, around the bean's start point. Example with radius
            // 10 at x 100: 100 - 10 - 10 = 80, and the 40 px view is centred on 100.
            circleParams.setMargins(-(int) circleBean.getRadius() + (int) circleBean.getStartX() - ViewParams.circlePaddingHalf, -(int) circleBean.getRadius() + (int) circleBean.getStartY()
                    - ViewParams.circlePaddingHalf, 0, 0);
            myCircle.setLayoutParams(circleParams);
            myCircle.setMyLine(myLine);

            // The line gets FrameLayout's default match-parent size, so its points are parent
            // coordinates. Adding it before the circle keeps the circle on top of it.
            addView(myLine);
            addView(myCircle);
            myCircleList.add(myCircle);
            myCircle.setOnClickListener(clickListener);
        }


        //绘制中间小圆
        MyCircleBean centerCircleBean = new MyCircleBean(0, 0, ViewParams.centerCircleRadius, ViewParams.centerCircleColor);
        MyCircle centerCircle = new MyCircle(context, centerCircleBean);
        FrameLayout.LayoutParams centerCircleParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        centerCircleParams.setMargins((int) parentWidth / 2 - ViewParams.centerCircleRadius - ViewParams.circlePaddingHalf, (int) parentHeight / 2 - ViewParams.centerCircleRadius - ViewParams.circlePaddingHalf, 0, 0);
        centerCircle.setLayoutParams(centerCircleParams);
        addView(centerCircle);
    }

    /**
     * Circles are matched by identity against the list built in initView.
     */
    View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            MyCircle currentCircle = (MyCircle) v;
            for (int i = 0; i < myCircleList.size(); i++) {
                if (myCircleList.get(i) == currentCircle) {
                    myCircleList.get(i).setChoice(!myCircleList.get(i).isChoice());
                    MyLine myLine = myCircleList.get(i).getMyLine();
                    myLine.setChoice(!myLine.isChoice());

                } else {
                    myCircleList.get(i).setChoice(false);
                    MyLine myLine = myCircleList.get(i).getMyLine();
                    myLine.setChoice(false);
                }
            }

        }
    };


}
