package com.zenbeza.colorimeter.ui.widgets.meshCircle;

/**
 * One circle of the mesh picker: its centre, radius and colour, whether it is the big ring and
 * whether it is chosen.
 */
public class MyCircleBean {

    private float startX;

    private float startY;

    private int radius;

    private int bgColor;

    private boolean choice;

    private boolean bigCircle;

    public MyCircleBean(float startX, float startY, int radius, int bgColor) {
        this.startX = startX;
        this.startY = startY;
        this.radius = radius;
        this.bgColor = bgColor;
    }

    public float getStartX() {
        return startX;
    }

    public float getStartY() {
        return startY;
    }

    public int getRadius() {
        return radius;
    }

    public int getBgColor() {
        return bgColor;
    }

    public boolean isChoice() {
        return choice;
    }

    public boolean isBigCircle() {
        return bigCircle;
    }

    public void setBigCircle(boolean bigCircle) {
        this.bigCircle = bigCircle;
    }
}
