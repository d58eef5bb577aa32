// Stand-in for com.edmodo.cropper.CropImageView: the served cropper (1.0.1) extends FrameLayout
// and has no setCropEnabled, getDrawable or getImageMatrix, which FilterImageView needs. This
// ImageView draws a crop window over the displayed bitmap while crop is enabled; dragging inside
// moves it, dragging near an edge or corner resizes it, and it stays inside the bitmap. The
// window lives in Edge (view pixels).
package com.edmodo.cropper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.edmodo.cropper.cropwindow.edge.Edge;

/**
 * Keeps one crop window, held in the four Edge constants, so every instance shares and overwrites
 * the same coordinates. initCropWindow recomputes it from the drawable's bounds mapped through the
 * image matrix when crop is switched on, when the drawable, ratio or fixed-ratio flag changes, or
 * after a changed layout, and does nothing until crop is enabled and the view has a size and a
 * drawable. A touch down picks a bitmask of grabbed edges (or the move handle) and the offset from
 * finger to edge; moves then shift or resize the window, clamped to the bitmap, and the parent may
 * not intercept until the finger lifts or the gesture is cancelled.
 */
public class CropImageView extends ImageView {
    private static final int HANDLE_LEFT = 1;
    private static final int HANDLE_TOP = 2;
    private static final int HANDLE_RIGHT = 4;
    private static final int HANDLE_BOTTOM = 8;
    private static final int HANDLE_MOVE = 16;

    private final RectF mBitmapRect = new RectF();
    private final Paint mBorderPaint = new Paint();
    private final Paint mSurroundingPaint = new Paint();
    private boolean mCropEnabled;
    private boolean mFixAspectRatio;
    private int mAspectRatioX = 1;
    private int mAspectRatioY = 1;
    private int mHandle;
    private float mOffsetX;
    private float mOffsetY;
    private float mLastX;
    private float mLastY;
    private float mTouchRadius;
    private float mMinSize;

    public CropImageView(Context context) {
        super(context);
        init();
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setScaleType(ScaleType.FIT_CENTER);
        float density = getResources().getDisplayMetrics().density;
        mTouchRadius = 24 * density;
        mMinSize = 40 * density;
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(2 * density);
        mBorderPaint.setColor(0xAAFFFFFF);
        mSurroundingPaint.setColor(0xB0000000);
    }

    public void setCropEnabled(boolean enabled) {
        boolean wasEnabled = mCropEnabled;
        mCropEnabled = enabled;
        if (!wasEnabled) {
            initCropWindow();
        }
        invalidate();
    }

    public void setFixedAspectRatio(boolean fixAspectRatio) {
        mFixAspectRatio = fixAspectRatio;
        initCropWindow();
    }

    /**
     * Any values are taken here, so a zero Y makes the ratio in initCropWindow and resizeFixed
     * infinite or NaN; the edmodo cropper instead throws IllegalArgumentException for a ratio
     * value of zero or below.
     */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        mAspectRatioX = aspectRatioX;
        mAspectRatioY = aspectRatioY;
        initCropWindow();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        initCropWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            initCropWindow();
        }
    }

    /**
     * Sets the window to the displayed bitmap, or to the largest centred part of it with the
     * fixed ratio. Views with crop disabled leave Edge alone.
     */
    private void initCropWindow() {
        if (!mCropEnabled) {
            return;
        }
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        mBitmapRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getImageMatrix().mapRect(mBitmapRect);
        RectF b = mBitmapRect;
        float left = b.left;
        float top = b.top;
        float right = b.right;
        float bottom = b.bottom;
        if (mFixAspectRatio) {
            float ratio = (float) mAspectRatioX / mAspectRatioY;
            if (b.width() / b.height() > ratio) {
                float width = b.height() * ratio;
                left = b.centerX() - width / 2;
                right = left + width;
            } else {
                float height = b.width() / ratio;
                top = b.centerY() - height / 2;
                bottom = top + height;
            }
        }
        Edge.LEFT.setCoordinate(left);
        Edge.TOP.setCoordinate(top);
        Edge.RIGHT.setCoordinate(right);
        Edge.BOTTOM.setCoordinate(bottom);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mCropEnabled || mBitmapRect.isEmpty()) {
            return;
        }
        RectF b = mBitmapRect;
        float l = Edge.LEFT.getCoordinate();
        float t = Edge.TOP.getCoordinate();
        float r = Edge.RIGHT.getCoordinate();
        float bo = Edge.BOTTOM.getCoordinate();
        canvas.drawRect(b.left, b.top, b.right, t, mSurroundingPaint);
        canvas.drawRect(b.left, bo, b.right, b.bottom, mSurroundingPaint);
        canvas.drawRect(b.left, t, l, bo, mSurroundingPaint);
        canvas.drawRect(r, t, b.right, bo, mSurroundingPaint);
        canvas.drawRect(l, t, r, bo, mBorderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mCropEnabled || mBitmapRect.isEmpty()) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mHandle = findHandle(x, y);
                if (mHandle == 0) {
                    return false;
                }
                mOffsetX = (mHandle & HANDLE_LEFT) != 0 ? Edge.LEFT.getCoordinate() - x
                        : ((mHandle & HANDLE_RIGHT) != 0 ? Edge.RIGHT.getCoordinate() - x : 0);
                mOffsetY = (mHandle & HANDLE_TOP) != 0 ? Edge.TOP.getCoordinate() - y
                        : ((mHandle & HANDLE_BOTTOM) != 0 ? Edge.BOTTOM.getCoordinate() - y : 0);
                mLastX = x;
                mLastY = y;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mHandle == 0) {
                    return false;
                }
                if (mHandle == HANDLE_MOVE) {
                    moveWindow(x - mLastX, y - mLastY);
                } else if (mFixAspectRatio) {
                    resizeFixed(x + mOffsetX, y + mOffsetY);
                } else {
                    resizeFree(x + mOffsetX, y + mOffsetY);
                }
                mLastX = x;
                mLastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mHandle == 0) {
                    return false;
                }
                mHandle = 0;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return true;
        }
        return false;
    }

    /**
     * Which edges a touch at x, y grabs: the nearest within the touch radius, or the whole
     * window when inside it; 0 for none.
     */
    private int findHandle(float x, float y) {
        float l = Edge.LEFT.getCoordinate();
        float t = Edge.TOP.getCoordinate();
        float r = Edge.RIGHT.getCoordinate();
        float b = Edge.BOTTOM.getCoordinate();
        float radius = mTouchRadius;
        if (x < l - radius || x > r + radius || y < t - radius || y > b + radius) {
            return 0;
        }
        int handle = 0;
        float dl = Math.abs(x - l);
        float dr = Math.abs(x - r);
        if (Math.min(dl, dr) < radius) {
            handle |= dl < dr ? HANDLE_LEFT : HANDLE_RIGHT;
        }
        float dt = Math.abs(y - t);
        float db = Math.abs(y - b);
        if (Math.min(dt, db) < radius) {
            handle |= dt < db ? HANDLE_TOP : HANDLE_BOTTOM;
        }
        if (handle == 0 && x > l && x < r && y > t && y < b) {
            handle = HANDLE_MOVE;
        }
        return handle;
    }

    private void moveWindow(float dx, float dy) {
        RectF b = mBitmapRect;
        dx = clamp(dx, b.left - Edge.LEFT.getCoordinate(), b.right - Edge.RIGHT.getCoordinate());
        dy = clamp(dy, b.top - Edge.TOP.getCoordinate(), b.bottom - Edge.BOTTOM.getCoordinate());
        Edge.LEFT.setCoordinate(Edge.LEFT.getCoordinate() + dx);
        Edge.RIGHT.setCoordinate(Edge.RIGHT.getCoordinate() + dx);
        Edge.TOP.setCoordinate(Edge.TOP.getCoordinate() + dy);
        Edge.BOTTOM.setCoordinate(Edge.BOTTOM.getCoordinate() + dy);
    }

    /**
     * Moves the grabbed edges to x, y, inside the bitmap and no smaller than the minimum size.
     */
    private void resizeFree(float x, float y) {
        RectF b = mBitmapRect;
        float minWidth = Math.min(mMinSize, b.width());
        float minHeight = Math.min(mMinSize, b.height());
        if ((mHandle & HANDLE_LEFT) != 0) {
            Edge.LEFT.setCoordinate(clamp(x, b.left, Edge.RIGHT.getCoordinate() - minWidth));
        } else if ((mHandle & HANDLE_RIGHT) != 0) {
            Edge.RIGHT.setCoordinate(clamp(x, Edge.LEFT.getCoordinate() + minWidth, b.right));
        }
        if ((mHandle & HANDLE_TOP) != 0) {
            Edge.TOP.setCoordinate(clamp(y, b.top, Edge.BOTTOM.getCoordinate() - minHeight));
        } else if ((mHandle & HANDLE_BOTTOM) != 0) {
            Edge.BOTTOM.setCoordinate(clamp(y, Edge.TOP.getCoordinate() + minHeight, b.bottom));
        }
    }

    /**
     * Resizes keeping the ratio: the edges opposite the grabbed ones stay put, and an axis with
     * no grabbed edge grows about its centre.
     */
    private void resizeFixed(float x, float y) {
        RectF b = mBitmapRect;
        float ratio = (float) mAspectRatioX / mAspectRatioY;
        float l = Edge.LEFT.getCoordinate();
        float t = Edge.TOP.getCoordinate();
        float r = Edge.RIGHT.getCoordinate();
        float bo = Edge.BOTTOM.getCoordinate();
        boolean left = (mHandle & HANDLE_LEFT) != 0;
        boolean right = (mHandle & HANDLE_RIGHT) != 0;
        boolean top = (mHandle & HANDLE_TOP) != 0;
        boolean bottom = (mHandle & HANDLE_BOTTOM) != 0;
        float wanted = left ? r - x : (right ? x - l : 0);
        wanted = Math.max(wanted, (top ? bo - y : (bottom ? y - t : 0)) * ratio);
        float maxWidth = left ? r - b.left : (right ? b.right - l : b.width());
        float maxHeight = top ? bo - b.top : (bottom ? b.bottom - t : b.height());
        maxWidth = Math.min(maxWidth, maxHeight * ratio);
        float width = Math.min(Math.max(wanted, mMinSize * Math.max(1f, ratio)), maxWidth);
        float height = width / ratio;
        if (left) {
            l = r - width;
        } else if (right) {
            r = l + width;
        } else {
            l = clamp((l + r - width) / 2, b.left, b.right - width);
            r = l + width;
        }
        if (top) {
            t = bo - height;
        } else if (bottom) {
            bo = t + height;
        } else {
            t = clamp((t + bo - height) / 2, b.top, b.bottom - height);
            bo = t + height;
        }
        Edge.LEFT.setCoordinate(l);
        Edge.TOP.setCoordinate(t);
        Edge.RIGHT.setCoordinate(r);
        Edge.BOTTOM.setCoordinate(bo);
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(value, max));
    }
}
