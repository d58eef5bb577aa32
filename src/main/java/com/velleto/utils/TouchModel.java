/*
 * Plain record of one layer's state, written through one setter per field and read by no method of
 * its own. Each setter stores its argument as given, so the Matrix, ColorMatrix, Bitmap and PointF
 * objects are shared with the caller rather than copied. A field whose setter was never called
 * keeps the Java default: null, 0, 0f or false.
 */
package com.velleto.utils;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.Matrix;
import android.graphics.PointF;

/**
 * 撤销列表中的一条记录：图层在一次操作后的状态
 */
public class TouchModel {
    /**
     * All three Matrix fields hold references, so a Matrix the caller keeps editing after the call
     * edits this record as well; passing new Matrix(source) keeps a fixed snapshot.
     */
    private Matrix savedMatrix;
    private Matrix matrix1;
    private Matrix matrix;
    private int id;
    private int z_Index;
    private int operationType;
    private int flag;
    private boolean isDraw;
    /**
     * Shared like the matrices, so a later set or postConcat on the same ColorMatrix changes the
     * state this record holds.
     */
    private ColorMatrix mAllMatrix;
    /**
     * Kept by reference only; nothing here recycles or copies the bitmap, so recycling it
     * elsewhere leaves this record holding an unusable bitmap.
     */
    private Bitmap bitmap;
    private int brightness;
    private int contrast;
    private int colorValue;
    private int filter;
    private boolean isNewAdd;
    private float dscale;
    /**
     * These PointF fields are mutable and shared in the same way, so a point that is reused across
     * touch events changes the record unless it is copied first.
     */
    private PointF begMoveP;
    private PointF moveDpoint;
    private float imgRotation;
    private float moveRotation;
    private float moveDist;
    private float oldDist;
    private float oldRotation;
    private PointF startP;
    private PointF dpoint;
    private PointF centerP;

    public void setSavedMatrix(Matrix savedMatrix) {
        this.savedMatrix = savedMatrix;
    }

    public void setMatrix1(Matrix matrix1) {
        this.matrix1 = matrix1;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setZ_Index(int z_Index) {
        this.z_Index = z_Index;
    }

    public void setOperationType(int operationType) {
        this.operationType = operationType;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setDraw(boolean draw) {
        this.isDraw = draw;
    }

    public void setmAllMatrix(ColorMatrix mAllMatrix) {
        this.mAllMatrix = mAllMatrix;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public void setContrast(int contrast) {
        this.contrast = contrast;
    }

    public void setColorValue(int colorValue) {
        this.colorValue = colorValue;
    }

    public void setFilter(int filter) {
        this.filter = filter;
    }

    public void setNewAdd(boolean newAdd) {
        this.isNewAdd = newAdd;
    }

    public void setDscale(float dscale) {
        this.dscale = dscale;
    }

    public void setBegMoveP(PointF begMoveP) {
        this.begMoveP = begMoveP;
    }

    public void setMoveDpoint(PointF moveDpoint) {
        this.moveDpoint = moveDpoint;
    }

    public void setImgRotation(float imgRotation) {
        this.imgRotation = imgRotation;
    }

    public void setMoveRotation(float moveRotation) {
        this.moveRotation = moveRotation;
    }

    public void setMoveDist(float moveDist) {
        this.moveDist = moveDist;
    }

    public void setOldDist(float oldDist) {
        this.oldDist = oldDist;
    }

    public void setOldRotation(float oldRotation) {
        this.oldRotation = oldRotation;
    }

    public void setStartP(PointF startP) {
        this.startP = startP;
    }

    public void setDpoint(PointF dpoint) {
        this.dpoint = dpoint;
    }

    public void setCenterP(PointF centerP) {
        this.centerP = centerP;
    }
}
