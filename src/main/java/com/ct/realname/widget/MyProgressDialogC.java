/*
 * Shows a ProgressDialog whose content is replaced by the my_progressdialog_c layout: a message
 * text and a close label that runs an optional listener and then dismisses. The message is cached,
 * so a value set before the dialog is created still shows. setMessage keeps both the base
 * ProgressDialog message and the custom text in step.
 */
package com.ct.realname.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ct.realname.R;
import com.ct.realname.util.Log;

public class MyProgressDialogC extends ProgressDialog {
    private TextView tvContent;
    private TextView tvClose;
    private CharSequence mContent;
    private View.OnClickListener mCloseListener;

    private static final String TAG = "MyProgressDialogC";
    private Context mContext;

    public MyProgressDialogC(Context context, int theme) {
        super(context, theme);
        setmContext(context);
    }

    public MyProgressDialogC(Context context) {
        super(context, R.style.mydialog_style);
        setmContext(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate");
        // Swaps in the custom layout after the base onCreate has built its own content.
        setContentView(R.layout.my_progressdialog_c);
        tvContent = (TextView) findViewById(R.id.tv_content);
        tvClose = (TextView) findViewById(R.id.tv_close);

        // A message set before onCreate is applied here; setMessage applies later ones itself.
        if (mContent != null) tvContent.setText(mContent);
        tvClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener runs first, and dismiss follows whether or not a listener is set.
                if (mCloseListener != null) mCloseListener.onClick(v);
                dismiss();

            }
        });
    }

    public Context getmContext() {
        return mContext;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public void setMessage(CharSequence message) {
        // The base call keeps ProgressDialog's own message; tvContent is null before onCreate,
        // which is why the value is also cached.
        super.setMessage(message);
        mContent = message;
        if (tvContent != null) tvContent.setText(message);
    }

    /**
     * Replaces any earlier close listener; null leaves the close label only dismissing.
     */
    public void setCloseListener(View.OnClickListener mCloseListener) {
        this.mCloseListener = mCloseListener;
    }
}
