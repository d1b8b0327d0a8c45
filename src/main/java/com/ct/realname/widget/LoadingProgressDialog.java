/*
 * A progress dialog with its own layout of a message view, a rotating image and a close button.
 * The message may be set before or after the views exist, and it is cached so onCreate can apply
 * it. show restarts the rotation each time the dialog appears. The close button runs an optional
 * callback and then dismisses the dialog.
 */
package com.ct.realname.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.ct.realname.R;

public class LoadingProgressDialog extends ProgressDialog {
    private Context mContext;
    private TextView tvContent;
    private ImageView imgRotate;
    private ImageView imgClose;
    private CharSequence mContent;
    private Animation operatingAnim;

    private OnMyDialogCallback onCloseButtonCallback;

    public LoadingProgressDialog(Context context) {
        // With no theme given, the transparent dialog style is used.
        super(context, R.style.mydialog_style_transparent);
        this.setmContext(context);
    }

    public LoadingProgressDialog(Context context, int theme) {
        super(context, theme);
        this.setmContext(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.loading_progressdialog);

        tvContent = (TextView) findViewById(R.id.tv_content);

        imgRotate = (ImageView) findViewById(R.id.img_rotate);
        imgClose = (ImageView) findViewById(R.id.img_close);
        // A message set before the first show is applied here, when the views are created; setMessage
        // applies later ones itself.
        if (mContent != null) {
            tvContent.setText(mContent);
        }

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs first, while the dialog is still showing, and dismiss follows
                // whether or not a callback is set.
                if (onCloseButtonCallback != null) {
                    onCloseButtonCallback.onCallback();
                }
                LoadingProgressDialog.this.dismiss();
            }
        });

        //加载动画
        operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.progressdialog_rotate);
        // The linear interpolator keeps the rotation at a constant speed instead of easing in and
        // out on each cycle.
        operatingAnim.setInterpolator(new LinearInterpolator());
    }

    @Override
    public void show() {
        // super.show() must come first: on the first show it runs onCreate, which creates
        // imgRotate and operatingAnim for the next line.
        super.show();
        imgRotate.startAnimation(operatingAnim);
    }


    public Context getmContext() {
        return mContext;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * 设置dialog显示的内容
     */

    @Override
    public void setMessage(CharSequence message) {
        // Also kept in mContent, because tvContent is null until onCreate.
        super.setMessage(message);
        this.mContent = message;
        if (tvContent != null) tvContent.setText(message);
    }

    /**
     * 设置点击关闭按钮的回调
     *
     * @param onCloseButtonCallback 回调
     */
    public void setOnCloseButtonCallback(OnMyDialogCallback onCloseButtonCallback) {
        this.onCloseButtonCallback = onCloseButtonCallback;
    }

    public interface OnMyDialogCallback {
        void onCallback();
    }

}
