/*
 * Passes TextView's three standard constructors through unchanged and overrides only the focus
 * query, so marquee text keeps scrolling even while another view actually holds input focus.
 */
package com.ct.realname.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AlwaysMarqueeTextView extends TextView
{
	public AlwaysMarqueeTextView(Context context)
	{
		super(context);
	}

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	// 始终视为已获取焦点，使跑马灯一直滚动
	@Override
	public boolean isFocused()
	{
		return true;
	}

}
