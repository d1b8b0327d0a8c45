package com.oliveapp.libimagecapture.datatype;

/**
 * Stand-in for the capture SDK's detected-area value (com.oliveapp.libimagecapture), which is not
 * served. A plain rectangle; the app only passes it on and logs its toString().
 */
public class DetectedRect {

    public int left;
    public int top;
    public int right;
    public int bottom;

    public DetectedRect(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public String toString() {
        return "DetectedRect{left=" + left + ", top=" + top + ", right=" + right + ", bottom=" + bottom + "}";
    }
}
