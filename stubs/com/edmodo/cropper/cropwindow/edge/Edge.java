// Stand-in for com.edmodo.cropper.cropwindow.edge.Edge of the edmodo cropper (not the served
// version): the crop window's four edges, in view pixels, set by the stand-in CropImageView.
package com.edmodo.cropper.cropwindow.edge;

public enum Edge {
    LEFT, TOP, RIGHT, BOTTOM;

    private float mCoordinate;

    public float getCoordinate() {
        return mCoordinate;
    }

    public void setCoordinate(float coordinate) {
        mCoordinate = coordinate;
    }

    public static float getWidth() {
        return RIGHT.getCoordinate() - LEFT.getCoordinate();
    }

    public static float getHeight() {
        return BOTTOM.getCoordinate() - TOP.getCoordinate();
    }
}
