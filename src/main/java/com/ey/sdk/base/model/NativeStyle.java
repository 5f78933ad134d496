package com.ey.sdk.base.model;

/**
 * Close style of a native ad, from "delay;size;position;adSize".
 */
public class NativeStyle {
    /**
     * Fields follow the order of the "delay;size;position;adSize" string; each stays 0 until set.
     */
    private int delayTime;
    private int size;
    private int position;
    private int adSize;

    public int getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setAdSize(int adSize) {
        this.adSize = adSize;
    }
}
