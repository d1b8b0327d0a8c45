/*
 * ImageView that keeps the drawable's aspect ratio when one side of the measure spec has size 0.
 * With no drawable it measures 0 by 0. With both sides non-zero it takes the spec sizes as given,
 * whatever the spec mode. Any exception during the calculation falls back to ImageView's own
 * measuring.
 */
package com.ct.realname.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ScaleImageView extends ImageView {
    public ScaleImageView(Context context) {
        super(context);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        try {
            Drawable drawable = getDrawable();
            if (drawable == null) {
                setMeasuredDimension(0, 0);
            } else {
                int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
                int measureHeight = MeasureSpec.getSize(heightMeasureSpec);
                int width;
                int height;
                if (measureHeight == 0 && measureWidth == 0) {
                    width = measureWidth;
                    height = measureHeight;
                    setMeasuredDimension(width, height);
                } else if (measureHeight == 0) {
                    width = measureWidth;
                    height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
                    setMeasuredDimension(width, height);
                } else if (measureWidth == 0) {
                    height = measureHeight;
                    width = height * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
                    setMeasuredDimension(width, height);
                } else {
                    width = measureWidth;
                    height = measureHeight;
                    setMeasuredDimension(width, height);
                }
            }
        }catch (Exception e){
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
