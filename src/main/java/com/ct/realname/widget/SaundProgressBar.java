/*
 * Extends ProgressBar with an optional indicator drawable drawn above the bar, carrying a text
 * label of the current progress. When an indicator is set, onMeasure adds its height to the bar's
 * height. onDraw then moves the progress layers down, resizes the progress and pattern layers to
 * the current fraction and lets the base class draw them. Finally it translates the canvas so the
 * indicator sits over the right edge of the filled part, and draws the label there. The label
 * comes from a Formatter when one is set, otherwise from a rounded percentage of max.
 */
package com.ct.realname.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.ct.realname.R;

public class SaundProgressBar extends ProgressBar {
    /**
     * i just put a interface to custom progress bar
     * and provide a default implement a text indicator.however,
     * you also can customize your own progress bar style.
     */
    public interface Formatter {
        /**
         * Receives the raw progress value, not the percentage.
         */
        String getText(int progress);
    }

    /**
     * Horizontal shift of the indicator in pixels, subtracted from its position. The field starts
     * at 5, but the constructor replaces it with the styled offset, which defaults to 0.
     */
    private int m_offset = 5;
    private Formatter m_formatter;
    private Drawable m_indicator;
    /**
     * Used for all label drawing; setPaint swaps the whole object, dropping earlier colour, size
     * and style settings.
     */
    private TextPaint m_textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public SaundProgressBar(Context context) {
        this(context, null);
    }

    public SaundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SaundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The defaults set here are overridden by the styled attributes read next.
        m_textPaint.density = getResources().getDisplayMetrics().density;
        m_textPaint.setColor(Color.WHITE);
        m_textPaint.setTextAlign(Paint.Align.CENTER);
        m_textPaint.setTextSize(10);
        m_textPaint.setFakeBoldText(true);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SaundProgressBar,
                defStyle, 0);
        if (a != null) {
            m_textPaint.setTextSize(a.getDimension(R.styleable.SaundProgressBar_textSize, 10));
            m_textPaint.setColor(a.getColor(R.styleable.SaundProgressBar_textColor,
                    Color.WHITE));

            // The attribute holds a Paint.Align ordinal; a value matching none of the three keeps
            // the CENTER set above.
            int align = a.getInt(R.styleable.SaundProgressBar_textAlign,
                    Paint.Align.CENTER.ordinal());
            if (align == Paint.Align.LEFT.ordinal()) {
                m_textPaint.setTextAlign(Paint.Align.LEFT);
            } else if (align == Paint.Align.CENTER.ordinal()) {
                m_textPaint.setTextAlign(Paint.Align.CENTER);
            } else if (align == Paint.Align.RIGHT.ordinal()) {
                m_textPaint.setTextAlign(Paint.Align.RIGHT);
            }
            // NORMAL, BOLD and ITALIC map to skew and fake bold; any other value, such as
            // BOLD_ITALIC, keeps the fake bold set above with no skew.
            int style = a.getInt(R.styleable.SaundProgressBar_textStyle, Typeface.BOLD);
            if (style == Typeface.NORMAL) {
                m_textPaint.setTextSkewX(0.00f);
                m_textPaint.setFakeBoldText(false);
            } else if (style == Typeface.BOLD) {
                m_textPaint.setTextSkewX(0.00f);
                m_textPaint.setFakeBoldText(true);
            } else if (style == Typeface.ITALIC) {
                m_textPaint.setTextSkewX(-0.25f);
                m_textPaint.setFakeBoldText(false);
            }

            m_indicator = a.getDrawable(R.styleable.SaundProgressBar_progressIndicator);
            m_offset = (int) a.getDimension(R.styleable.SaundProgressBar_offset, 0);
            a.recycle();
        }
    }

    public void setProgressIndicator(Drawable indicator) {
        this.m_indicator = indicator;
    }

    public void setTextFormatter(Formatter formatter) {
        this.m_formatter = formatter;
    }

    public void setOffset(int offset) {
        this.m_offset = offset;
    }

    public void setTextColor(int color) {
        this.m_textPaint.setColor(color);
    }

    public void setTextSize(float textSize) {
        this.m_textPaint.setTextSize(textSize);
    }

    public void setTextBold(boolean bold) {
        this.m_textPaint.setFakeBoldText(bold);
    }

    public void setTextAlign(Paint.Align align) {
        this.m_textPaint.setTextAlign(align);
    }

    public void setPaint(TextPaint textPaint) {
        this.m_textPaint = textPaint;
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The extra height makes room for the indicator above the bar: a 20 px bar with a 30 px
        // tall indicator measures 50 px.
        if (m_indicator != null) setMeasuredDimension(getMeasuredWidth(),
                getMeasuredHeight() + getIndicatorHeight());
    }

    private int getIndicatorWidth() {
        if (m_indicator == null) return 0;
        // The size comes from the drawable's bounds, not its intrinsic size, so an indicator
        // without bounds counts as 0 by 0.
        return m_indicator.copyBounds().width();
    }

    private int getIndicatorHeight() {
        if (m_indicator == null) return 0;
        return m_indicator.copyBounds().height();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int progressRight = 0;
        Drawable d = getProgressDrawable();

        // Sets each progress layer's top edge to the indicator's height so the bar is drawn below
        // the indicator.
        if (m_indicator != null) {
            if (d != null && d instanceof LayerDrawable) {
                LayerDrawable layerDrawable = (LayerDrawable) d;
                for (int i = 0; i < layerDrawable.getNumberOfLayers(); i++) {
                    layerDrawable.getDrawable(i).getBounds().top = getIndicatorHeight();
                    layerDrawable.getDrawable(i).getBounds().bottom = layerDrawable.getDrawable(i)
                            .getBounds().height()
                            + getIndicatorHeight();
                }
            } else if (d != null) {
                d.getBounds().top = m_indicator.getIntrinsicHeight();
                d.getBounds().bottom = d.getBounds().height() + getIndicatorHeight();
            }
        }

        // Resizes the layers before super draws them, so the fill matches the current progress.
        updateProgressBar();
        super.onDraw(canvas);

        if (m_indicator != null) {
            canvas.save();
            if (d != null && d instanceof LayerDrawable
                    && ((LayerDrawable) d).findDrawableByLayerId(R.id.progress) != null) {
                progressRight = ((LayerDrawable) d).findDrawableByLayerId(R.id.progress).getBounds().right;
            } else if (d != null) {
                progressRight = d.getBounds().right;
            }
            // Centers the indicator on the fill's right edge: fill right 120, indicator width 40,
            // offset 0 and left padding 10 move the origin to x = 110.
            canvas.translate(progressRight - getIndicatorWidth() / 2 - m_offset + getPaddingLeft(), 0);
            m_indicator.draw(canvas);
            // Default label: progress 50 of max 200 gives scale 0.25 and the text "25%"; a max of
            // 0 gives "0%".
            String text = m_formatter != null ? m_formatter.getText(getProgress())
                    : Math.round(getScale(getProgress()) * 100.00f) + "%";
            // The text is anchored at the indicator's horizontal center, with its baseline one
            // pixel below the indicator's vertical middle.
            canvas.drawText(text, getIndicatorWidth() / 2, getIndicatorHeight() / 2 + 1,
                    m_textPaint);
            canvas.restore();
        }
    }

    @Override
    public synchronized void setProgress(int progress) {
        // Invalidating forces onDraw, so the indicator and label move with the new value.
        super.setProgress(progress);
        invalidate();
    }

    private float getScale(int progress) {
        // Fraction of max, returning 0 when max is not positive instead of dividing by it.
        return getMax() > 0 ? (float) progress / (float) getMax() : 0;
    }

    /**
     * Sets the progress layer's width to that fraction of the whole drawable's width, rounded: a
     * width of 300 and a scale of 0.25 give right = left + 75.
     */
    private void updateProgressBar() {
        Drawable d = getProgressDrawable();
        if (d instanceof LayerDrawable) {
            LayerDrawable ld = (LayerDrawable) d;
            float newScale = getScale(getProgress());
            Drawable drawable = ld.findDrawableByLayerId(R.id.progress);

            int width = ld.getBounds().right - ld.getBounds().left;
            if (drawable != null) {
                Rect bounds = drawable.getBounds();
                bounds.right = bounds.left + (int) (width * newScale + 0.5f);
                drawable.setBounds(bounds);
            }
            // The pattern layer follows the progress layer, inset by 1 pixel on each side, so
            // 0..75 becomes 1..74 and a zero-width fill stays 0..0. Without a progress layer it is
            // sized from the fraction in the same way as the fill.
            drawable = ld.findDrawableByLayerId(R.id.pattern);
            if (drawable != null) {
                if (null != ld.findDrawableByLayerId(R.id.progress)) {
                    Rect bounds = ld.findDrawableByLayerId(R.id.progress).copyBounds();
                    int temp = bounds.left;
                    bounds.left = temp + 1 > bounds.right ? temp : temp + 1;
                    bounds.right = bounds.right > 0 ? bounds.right - 1 : bounds.right;
                    drawable.setBounds(bounds);
                } else {
                    Rect bounds = drawable.getBounds();
                    bounds.right = bounds.left + (int) (width * newScale + 0.5f);
                    drawable.setBounds(bounds);
                }
            }
        }
    }

}
