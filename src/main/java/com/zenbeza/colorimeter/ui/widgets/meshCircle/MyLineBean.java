package com.zenbeza.colorimeter.ui.widgets.meshCircle;

/**
 * One line of the mesh picker, from (startX, startY) to (endX, endY), and whether it is chosen.
 */
public class MyLineBean {

    private float startX;

    private float startY;

    private float endX;

    private float endY;

    private boolean choice;

    public MyLineBean(float startX, float startY, float endX, float endY) {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
    }

    public float getStartX() {
        return startX;
    }

    public float getStartY() {
        return startY;
    }

    public float getEndX() {
        return endX;
    }

    public float getEndY() {
        return endY;
    }

    public boolean isChoice() {
        return choice;
    }
}
