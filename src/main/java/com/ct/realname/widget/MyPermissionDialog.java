/*
 * A two-button confirmation dialog. Its setters only store the title, message and button labels;
 * updateView writes them to the views. onCreate inflates the layout, finds the views and calls
 * updateView once, so setters used after the dialog is created need an explicit updateView call.
 * Each button dismisses the dialog and then runs its optional callback. The back key runs an
 * optional listener after the default handling.
 */
package com.ct.realname.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ct.realname.R;

public class MyPermissionDialog extends Dialog {

    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvNoticeMsg;
    private TextView tvLine;
    private Button btNo;
    private Button btYes;

    private LinearLayout llNotice;

    private Context mContext;
    private String mTitle;
    private String mMessage;
    private String mYes;
    private String mNo;

    private OnMyDialogBackPressed listener;
    private OnMyDialogCallback onYesButtonCallback;
    private OnMyDialogCallback onNoButtonCallback;


    public MyPermissionDialog(Context context) {
        super(context, R.style.mydialog_style);
        this.setmContext(context);
    }

    public MyPermissionDialog(Context context, int theme) {
        super(context, theme);
        this.setmContext(context);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_permission_dialog);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvContent = (TextView) findViewById(R.id.tv_content);
        tvNoticeMsg = (TextView) findViewById(R.id.tv_notice_msg);
        tvLine = (TextView) findViewById(R.id.view_line);
        btNo = (Button) findViewById(R.id.bt_skip);
        btYes = (Button) findViewById(R.id.bt_sure);

        // The texts stored by setters called before the first show are applied here, now that the
        // views exist.
        updateView();

        btNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so the callback cannot rely on
                // this dialog still showing.
                MyPermissionDialog.this.dismiss();
                if (onNoButtonCallback != null) {
                    onNoButtonCallback.onCallback();
                }
            }
        });

        btYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyPermissionDialog.this.dismiss();
                if (onYesButtonCallback != null) {
                    onYesButtonCallback.onCallback();
                }
            }
        });
    }


    public Context getmContext() {
        return mContext;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    public void setYesBtn(String yes) {
        // A null or empty label makes updateView hide this button and the line view.
        this.mYes = yes;
    }

    public void setNoBtn(String no) {
        this.mNo = no;
    }

    public void setMsg(String msg) {
        this.mMessage = msg;
    }

    /**
     * 设置标题
     *
     * @param titleStr title
     */
    public void setTitle(String titleStr) {
        // A String argument selects this overload over Dialog's setTitle(CharSequence), so the
        // text goes to the layout's title view on the next updateView, not to the window title.
        this.mTitle = titleStr;
    }

    public void setOnNoButtonCallback(OnMyDialogCallback onNoButtonCallback) {
        this.onNoButtonCallback = onNoButtonCallback;
    }

    public void setOnYesButtonCallback(OnMyDialogCallback onYesButtonCallback) {
        this.onYesButtonCallback = onYesButtonCallback;
    }

    /**
     * 设置按返回键时的回调
     *
     * @param listener 回调
     */
    public void setOnMyDialogBackPressed(OnMyDialogBackPressed listener) {
        this.listener = listener;
    }


    public interface OnMyDialogBackPressed {
        void onBackPressed();
    }

    public void updateView() {
        // Before onCreate the views are null, so this returns without effect, and the stored texts
        // wait for onCreate's call.
        if (tvContent == null || tvTitle == null || btYes == null || btNo == null)
            return;

        // A null message or title leaves the layout's own text in place.
        if (mMessage != null) {
            tvContent.setText(mMessage);
        }

        if (mTitle != null) {
            tvTitle.setText(mTitle);
        }

        // An empty or null label hides the button and the line view between the buttons. Nothing
        // here makes them visible again, so a later call with a label only sets text on a hidden
        // button.
        if (!TextUtils.isEmpty(mYes)) {
            btYes.setText(mYes);
        } else {
            btYes.setVisibility(View.GONE);
            tvLine.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(mNo)) {
            btNo.setText(mNo);
        } else {
            btNo.setVisibility(View.GONE);
            tvLine.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // The default handling runs first, which cancels the dialog when it is cancelable; then
        // the listener, if set, is told.
        super.onBackPressed();
        if (listener != null) {
            listener.onBackPressed();
        }
    }
}
