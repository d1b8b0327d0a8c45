/*
 * Draws a horizontal progress bar as three stacked children of a RelativeLayout: a full-width
 * background image, a foreground image whose width is a percentage of the view's width, and a
 * centered text label. Progress is a float percentage, and 100 fills the bar. setProgress stores
 * the value and resizes the foreground from the current width. onMeasure repeats the calculation
 * with the measured width, so a value set before layout is applied once a size is known. Text
 * colour and the two bar heights come from standard android attributes.
 */
package com.ct.realname.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 自定义进度条控件
 */
public class ProgressView extends RelativeLayout {

    /**
     * Bar heights are in pixels. The constructors seed 35, and init treats that as dp and converts
     * it unless maxHeight (background) or minHeight (foreground) is given; at density 2.0 the
     * default becomes 70 px.
     */
    private int mBackGroundHeight;
    private int mForeGroundHeight;
    /**
     * Label size in scaled pixels, since TextView.setTextSize(float) uses sp.
     */
    private float mTextSize = 18.0f;
    private int mTextColor;
    private ImageView mBackGroundView;
    private ImageView mForeGroundView;
    private TextView mCenterTextView;
    /**
     * Last requested percentage, kept so onMeasure can recompute the foreground width.
     */
    private float mProgress;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBackGroundHeight = 35;
        mForeGroundHeight = 35;
        init(context, attrs);
    }

    public ProgressView(Context context) {
        super(context);
        mBackGroundHeight = 35;
        mForeGroundHeight = 35;
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        // Indices into t follow this array's order: 1 is textColor, 2 is maxHeight, 3 is
        // minHeight.
        TypedArray t = context.obtainStyledAttributes(attrs, new int[] {
                android.R.attr.textSize, android.R.attr.textColor, android.R.attr.maxHeight,
                android.R.attr.minHeight });

        mTextColor = t.getColor(1, Color.WHITE);
        // getDimension returns pixels, so the dp fallback is converted to pixels first to match.
        mBackGroundHeight = (int) t.getDimension(2, convert(TypedValue.COMPLEX_UNIT_DIP,
                getContext(), mBackGroundHeight));
        mForeGroundHeight = (int) t.getDimension(3, convert(TypedValue.COMPLEX_UNIT_DIP,
                getContext(), mForeGroundHeight));
        t.recycle();

        mBackGroundView = new ImageView(context);
        mBackGroundView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, mBackGroundHeight);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        addView(mBackGroundView, params);

        mForeGroundView = new ImageView(context);
        mForeGroundView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The foreground starts with WRAP_CONTENT width, and updateProgress overwrites that width
        // in pixels.
        RelativeLayout.LayoutParams fgParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, mForeGroundHeight);
        fgParams.addRule(RelativeLayout.CENTER_VERTICAL);
        fgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        addView(mForeGroundView, fgParams);

        mCenterTextView = new TextView(getContext());
        mCenterTextView.setTextSize(mTextSize);
        mCenterTextView.setTextColor(mTextColor);
        mCenterTextView.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.addRule(CENTER_IN_PARENT);
        addView(mCenterTextView, textParams);
    }

    public void setDrawable(Drawable backgroundDrawable, Drawable foregroundDrawable) {
        mBackGroundView.setImageDrawable(backgroundDrawable);
        mForeGroundView.setImageDrawable(foregroundDrawable);
    }

    public void setProgressDrawable(Drawable foregroundDrawable) {
        mForeGroundView.setImageDrawable(foregroundDrawable);
    }

    public Drawable getProgressDrawable() {
        return mForeGroundView.getDrawable();
    }

    public float getProgress() {
        return mProgress;
    }

    public void setTextColor(int color) {
        mCenterTextView.setTextColor(color);
    }

    public void setProgress(float progress) {
        setProgress(progress, null);
    }

    public void setProgress(float progress, String text) {
        mProgress = progress;
        updateProgress(progress, getWidth());
        // The bar's new width takes effect only in a layout pass.
        requestLayout();
        if (text != null) mCenterTextView.setText(text);
    }

    /**
     * Values below 0.1 hide the foreground entirely. Otherwise width = measureWidth * progress /
     * 100, so a 400 px view at 25 gives 100 px. The params object is edited in place, so the
     * change shows at the next layout.
     */
    private void updateProgress(double progress, float measureWidth) {
        if (progress < 0.1) {
            mForeGroundView.setVisibility(View.GONE);
        } else {
            mForeGroundView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams fgParams = (LayoutParams) mForeGroundView
                    .getLayoutParams();
            fgParams.width = (int) (measureWidth * progress / 100);
            invalidate();
        }
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Uses the width from the spec because getWidth() is 0 until the first layout.
        updateProgress(mProgress, measureWidth);
    }

    /**
     * Converts a size in the given unit to pixels using this context's display metrics.
     */
    public static float convert(int unit, Context context, float width) {
        return TypedValue.applyDimension(unit, width, context.getResources().getDisplayMetrics());
    }
}
