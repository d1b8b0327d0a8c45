/*
 * All three constructors go through init, so the bar is built the same way whether it is created
 * in code or from XML. The back button's click handler is fixed once in init and checks at click
 * time whether a listener has been set.
 */
package com.ct.realname.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ct.realname.R;

/**
 * 标题栏：左边返回按钮，中间标题。标题可在布局里用 android:text 设置。
 * 返回按钮默认关闭所在的Activity，setOnBackButtonPressed 设置后改为回调。
 */
public class TitleBar extends LinearLayout {

    private TextView mBackView;
    private TextView mTitleView;
    private View.OnClickListener mOnBackButtonPressed;

    public TitleBar(Context context) {
        super(context);
        init(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The default color is applied only when the layout gave the bar no background. The
        // superclass constructor has already applied any background from attrs by this point.
        if (getBackground() == null) {
            setBackgroundColor(getResources().getColor(R.color.titlebar_bg));
        }
        // attachToRoot true puts the layout's children directly inside this bar, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.title_bar, this, true);
        mBackView = (TextView) findViewById(R.id.titlebar_back);
        mTitleView = (TextView) findViewById(R.id.titlebar_title);

        // Reads only android:text. With null attrs, as from the one-argument constructor, the
        // title stays unset.
        TypedArray t = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.text });
        CharSequence title = t.getText(0);
        // Recycled right after reading, as TypedArray requires.
        t.recycle();
        if (title != null) {
            mTitleView.setText(title);
        }

        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so setting it after construction takes
                // effect at once. When the context is not an Activity, a click with no listener
                // does nothing.
                if (mOnBackButtonPressed != null) {
                    mOnBackButtonPressed.onClick(v);
                } else if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
    }

    /**
     * 当前标题，没有时为 ""
     */
    public String getTitle() {
        return mTitleView.getText().toString();
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    /**
     * 显示或隐藏返回按钮（隐藏时仍占位，标题保持居中）
     */
    public void setBack(boolean show) {
        mBackView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 返回按钮是否响应点击
     */
    public void setBackClickEnable(boolean enable) {
        // Both are set, so the button stops handling clicks and shows its disabled state.
        mBackView.setEnabled(enable);
        mBackView.setClickable(enable);
    }

    public void setOnBackButtonPressed(View.OnClickListener listener) {
        mOnBackButtonPressed = listener;
    }
}
