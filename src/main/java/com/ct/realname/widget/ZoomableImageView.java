/*
 * Draws the image through an explicit matrix. zoomTo rebuilds it from the fit-to-view scale times
 * the requested factor, pinches multiply it within MIN_SCALE to MAX_SCALE, and drags move it.
 * fixTranslation runs after each change. A zoomTo asked before the view has a size or a drawable
 * is kept in mPendingScale and applied later by onSizeChanged or setImageDrawable.
 */
package com.ct.realname.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片控件（协议图片）。缩放倍数以"整图适配控件"为1倍，zoomTo 设定倍数；
 * 手指可拖动、双指可缩放（1倍到 MAX_SCALE 倍）。图片比控件大时不留空边，比控件小时居中。
 */
public class ZoomableImageView extends ImageView {

    private static final float MIN_SCALE = 1.0f;
    private static final float MAX_SCALE = 5.0f;

    /**
     * Every change is made to this matrix and then pushed to the view with setImageMatrix.
     */
    private final Matrix mMatrix = new Matrix();
    /** 当前倍数（相对适配大小） */
    private float mScale = MIN_SCALE;
    /** 控件尚未布局时 zoomTo 的倍数，布局后再生效 */
    private float mPendingScale = 0;

    private ScaleGestureDetector mScaleDetector;
    private float mLastX;
    private float mLastY;
    /**
     * Pointer count from the previous event; set to 0 when a gesture ends, so the next touch takes
     * a fresh reference point.
     */
    private int mLastPointerCount;

    public ZoomableImageView(Context context) {
        super(context);
        init(context);
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZoomableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The MATRIX scale type is required for setImageMatrix to take effect.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Example: at scale 4, a pinch factor of 1.5 would give 6. It is clamped to 5, and
                // the matrix is scaled by 5/4 = 1.25 around the pinch focus.
                float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
                float factor = target / mScale;
                mScale = target;
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                fixTranslation();
                setImageMatrix(mMatrix);
                return true;
            }
        });
    }

    /**
     * 缩放到适配大小的 scale 倍，从图片左上角开始显示
     */
    public void zoomTo(float scale) {
        if (getWidth() == 0 || getHeight() == 0 || getDrawable() == null) {
            mPendingScale = scale;
            return;
        }
        // The pending request is cleared because it is being applied now.
        mPendingScale = 0;
        mScale = scale;
        Drawable d = getDrawable();
        float base = getBaseScale(d);
        mMatrix.reset();
        // Scaling from the origin puts the image at the top-left, and fixTranslation then centers
        // any axis that is smaller than the view.
        mMatrix.postScale(base * scale, base * scale);
        fixTranslation();
        setImageMatrix(mMatrix);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // 换图后回到适配大小
        if (mMatrix != null) {
            zoomTo(mPendingScale != 0 ? mPendingScale : MIN_SCALE);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Reapplies the current scale for the new size, which also resets any panning back to the
        // top-left.
        zoomTo(mPendingScale != 0 ? mPendingScale : mScale);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // The scale detector sees every event first. The drag below still runs during a pinch and
        // follows the fingers' midpoint.
        mScaleDetector.onTouchEvent(event);
        // 以所有手指的中点作拖动参考，手指数变化时重新取点
        float x = 0;
        float y = 0;
        int count = event.getPointerCount();
        for (int i = 0; i < count; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= count;
        y /= count;
        // When a finger is added or lifted the midpoint jumps, so the reference point is reset
        // instead of moving the image by that jump.
        if (count != mLastPointerCount) {
            mLastX = x;
            mLastY = y;
            mLastPointerCount = count;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the gesture while the image is being
                // dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                mMatrix.postTranslate(x - mLastX, y - mLastY);
                fixTranslation();
                setImageMatrix(mMatrix);
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastPointerCount = 0;
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }
        return true;
    }

    /** 整图放进控件的缩放比 */
    private float getBaseScale(Drawable d) {
        float dw = d.getIntrinsicWidth();
        float dh = d.getIntrinsicHeight();
        if (dw <= 0 || dh <= 0) {
            // A drawable without an intrinsic size is drawn at scale 1.
            return 1.0f;
        }
        // Example: a 2000x1000 drawable in a 1000x1000 view gives min(0.5, 1.0) = 0.5.
        return Math.min(getWidth() / dw, getHeight() / dh);
    }

    /** 图片比控件大时不留空边，比控件小时居中 */
    private void fixTranslation() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mMatrix.mapRect(rect);
        float dx = 0;
        float dy = 0;
        int viewW = getWidth();
        int viewH = getHeight();
        if (rect.width() <= viewW) {
            // Example: a mapped width of 500 in a 1000-wide view, with left at 0, gives dx = 250
            // and centers the image.
            dx = (viewW - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            // When the image is wider than the view, a gap on the left is closed by shifting left
            // and a gap on the right by shifting right.
            dx = -rect.left;
        } else if (rect.right < viewW) {
            dx = viewW - rect.right;
        }
        if (rect.height() <= viewH) {
            dy = (viewH - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < viewH) {
            dy = viewH - rect.bottom;
        }
        mMatrix.postTranslate(dx, dy);
    }
}
