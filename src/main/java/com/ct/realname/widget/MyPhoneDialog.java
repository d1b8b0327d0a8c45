/*
 * Builds a confirm-style dialog from the my_basedialog layout with a title, a message area, yes
 * and no buttons, a close image and an optional "no more notice" checkbox row. The constructor
 * looks up the views and wires the click handlers, so the public TextViews and addMyContentView
 * work before the dialog is shown. Setters only store text and flags. onCreate applies them once,
 * when the dialog is created, and updateView must be called again for text set after that. Clicks
 * report through the nested OnMyDialogCallback hooks, and getChecked reads back the checkbox
 * state.
 */
package com.ct.realname.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ct.realname.R;
import com.ct.realname.util.Log;
import com.ct.realname.util.TextUtil;

public class MyPhoneDialog extends Dialog {
    public TextView tvTitle;
    public TextView tvContent;
    public TextView tvNoticeMsg;
    public TextView tvLine;
    private CheckBox cbNoMoreNotice;
    private LinearLayout llNotice;
    private LinearLayout mMessageLayout;
    private Button btNo;
    private Button btYes;
    private ImageView imgClose;
    /**
     * Each hook may stay null, and the matching click then only does its dismiss step. These
     * fields use the nested OnMyDialogCallback type, not the package-level interface of the same
     * name.
     */
    private OnMyDialogCallback onNoButtonCallback;
    private OnMyDialogCallback onYesButtonCallback;
    private OnMyDialogCallback onCloseButtonCallback;
    private OnMyDialogBackPressed listener;

    private boolean showNotice = false; // 是否展示底部'不再提醒'
    private boolean showCbNoMoreNotice = true; // 是否展示CheckBox'不再提醒'
    private boolean defaultCheckBox = false; // 默认CheckBox状态
    private boolean mIsShowAuthenticationLayout = false; // 是否显示认证对话框
    private boolean mIsYesBottonDismissDialog = true; // 点击确定按钮是否自动关闭对话框
    private boolean mIsNoBottonDismissDialog = true; // 点击取消按钮是否自动关闭对话框
    private boolean mIsNeedImgClose = true; // 是否需要关闭按钮
    private boolean mIsCanceledOnTouchOutside = false; // 默认点击外部区域不关闭对话框

    private String mTitle;
    private String mMessage;
    private String mYes;
    private String mNo;
    private static final String TAG = "MyPhoneDialog";
    private Context mContext;

    /**
     * Both constructors inflate the layout at once through initView, so every view field is set as
     * soon as construction returns.
     */
    public MyPhoneDialog(Context context, int theme) {
        super(context, theme);
        setmContext(context);
        initView();
    }

    public MyPhoneDialog(Context context) {
        super(context, R.style.mydialog_style);
        setmContext(context);
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate");
        // Dialog.onCreate runs once per instance, so touch-outside and the visibility flags below
        // take effect only if they are set before the dialog is first created.
        setCanceledOnTouchOutside(mIsCanceledOnTouchOutside);
        // Pushes the stored title, message and button labels into the views, hiding any button
        // whose label is empty.
        updateView();

        llNotice.setVisibility(showNotice ? View.VISIBLE : View.GONE);

        if (mIsShowAuthenticationLayout) {
            mMessageLayout.setVisibility(View.GONE);
        }

        // A false flag hides both the checkbox and its caption, while llNotice itself still
        // follows showNotice.
        if (!showCbNoMoreNotice) {
            cbNoMoreNotice.setVisibility(View.GONE);
            tvNoticeMsg.setVisibility(View.GONE);
        }

        if (!mIsNeedImgClose) {
            imgClose.setVisibility(View.GONE);
        }

        // Sets the initial state from setCbChecked; getChecked returns it until the user taps the
        // row or the box.
        cbNoMoreNotice.setChecked(defaultCheckBox);
    }

    private void initView() {
        setContentView(R.layout.my_basedialog);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvContent = (TextView) findViewById(R.id.tv_content);
        tvNoticeMsg = (TextView) findViewById(R.id.tv_notice_msg);
        tvLine = (TextView) findViewById(R.id.view_line);
        cbNoMoreNotice = (CheckBox)findViewById(R.id.cb_nomore);
        llNotice = (LinearLayout)findViewById(R.id.ll_notice);
        mMessageLayout = (LinearLayout)findViewById(R.id.message_ll);
        btNo = (Button) findViewById(R.id.bt_skip);
        btYes = (Button) findViewById(R.id.bt_sure);
        imgClose = (ImageView) findViewById(R.id.img_close);
        // The no button dismisses first when its flag allows, then runs the callback, so the
        // callback sees an already dismissed dialog unless setIsNoBottonDismissDialog(false) was
        // used.
        btNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(mIsNoBottonDismissDialog) {
                    dismiss();
                }
                if (onNoButtonCallback != null) {
                    onNoButtonCallback.onCallback();
                }
            }
        });
        // The yes button follows the same order: optional dismiss, then callback.
        btYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(mIsYesBottonDismissDialog) {
                    dismiss();
                }
                if (onYesButtonCallback != null) {
                    onYesButtonCallback.onCallback();
                }
            }
        });
        // Unlike the two buttons, the close image runs its callback before dismissing and
        // dismisses every time.
        imgClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onCloseButtonCallback != null) {
                    onCloseButtonCallback.onCallback();
                }
                dismiss();
            }
        });

        // Tapping anywhere on the notice row flips the checkbox, so the whole row acts as the box.
        llNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbNoMoreNotice.setChecked(!cbNoMoreNotice.isChecked());
            }
        });
    }

    /**
     * Replaces whatever message_ll holds with one custom view. With null params the view fills the
     * layout and is centered. The layout stays hidden if setShowAuthenticationLayout(true) was set
     * before creation.
     */
    public void addMyContentView(View view, LinearLayout.LayoutParams params) {
        mMessageLayout.removeAllViews();
        if(params != null) {
            mMessageLayout.addView(view, params);
        } else {
            LinearLayout.LayoutParams paramsCurr = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            paramsCurr.gravity = Gravity.CENTER;
            mMessageLayout.addView(view, paramsCurr);
        }
    }

    /**
     * Replaces tvContent's layout params, so the caller must pass the params type its parent
     * layout expects.
     */
    public void setMsgLayout(ViewGroup.LayoutParams params) {
        tvContent.setLayoutParams(params);
    }

    public void setShowAuthenticationLayout(boolean isShowAuthenticationLayout) {
        mIsShowAuthenticationLayout = isShowAuthenticationLayout;
    }
    public Context getmContext() {
        return mContext;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    public void setYesBtn(String m_yes) {
        this.mYes = m_yes;
    }

    public void setNoBtn(String m_no) {
        this.mNo = m_no;
    }

    public void setMsg(String message) {
        this.mMessage = message;
    }
    /**
     * This String overload only stores the title for updateView and leaves the window title alone;
     * a CharSequence argument still resolves to Dialog.setTitle instead.
     */
    public void setTitle(String title){
        this.mTitle = title;
    }

    public void setOnNoButtonCallback(OnMyDialogCallback onNoButtonCallback) {
        this.onNoButtonCallback = onNoButtonCallback;
    }

    public void setOnYesButtonCallback(OnMyDialogCallback onYesButtonCallback) {
        this.onYesButtonCallback = onYesButtonCallback;
    }

    public void setOnCloseButtonCallback(OnMyDialogCallback onCloseButtonCallback) {
        this.onCloseButtonCallback = onCloseButtonCallback;
    }

    public void setOnMyDialogBackPressed(OnMyDialogBackPressed listener) {
        this.listener = listener;
    }

    /**
     * Reads the live checkbox, so it reflects user taps as well as setCbChecked.
     */
    public boolean getChecked() {
        return cbNoMoreNotice.isChecked();
    }

    public void setShowNotice(boolean show) {
        showNotice = show;
    }

    /**
     * True keeps the checkbox and its caption, false hides both in onCreate.
     */
    public void setCbNoMoreNoticeGone(boolean show){
        showCbNoMoreNotice = show;
    }

    public void setCbChecked(boolean checked) {
        defaultCheckBox = checked;
    }

    public void setIsYesBottonDismissDialog(boolean isYesBottonDismissDialog){
        mIsYesBottonDismissDialog = isYesBottonDismissDialog;
    }

    public void setIsNoBottonDismissDialog(boolean isNoBottonDismissDialog){
        mIsNoBottonDismissDialog = isNoBottonDismissDialog;
    }

    public void setmIsNeedImgClose(boolean isNeedImgClose){
        mIsNeedImgClose = isNeedImgClose;
    }

    public void setIsCanceledOnTouchOutside(boolean isCanceledOnTouchOutside) {
        mIsCanceledOnTouchOutside = isCanceledOnTouchOutside;
    }
    /**
     * 更新返回实体数据
     */
    public void updateView() {
        // findViewById returns null for ids missing from the layout, and this guard skips the
        // whole update in that case.
        if(tvContent == null || tvTitle == null || btYes == null || btNo == null) return;
        // Only null is skipped, so an empty message clears the text, while a null or empty title
        // keeps the layout's default title.
        if (mMessage != null) tvContent.setText(mMessage);
        if (mTitle != null&&!mTitle.equals("")) {
            tvTitle.setText(mTitle);
        }
        // A missing label hides its button and the divider line. For example, mYes "OK" with mNo
        // null leaves a single OK button with no divider. Nothing here makes a hidden button
        // visible again, so a label set later does not bring it back.
        if(!TextUtil.isEmptyOrNull(mYes)) {
            btYes.setText(mYes);
        }else{
            btYes.setVisibility(View.GONE);
            tvLine.setVisibility(View.GONE);
        }
        if(!TextUtil.isEmptyOrNull(mNo)) {
            btNo.setText(mNo);
        }else {
            btNo.setVisibility(View.GONE);
            tvLine.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Dialog's default back handling, which cancels when the dialog is cancelable, runs before
        // the listener is told.
        super.onBackPressed();
        if(listener != null) listener.onBackPressed();
    }

    /**
     * Nested hook type taken by the three button setters.
     */
    public interface OnMyDialogCallback {
        void onCallback();
    }

    public interface OnMyDialogBackPressed {
        void onBackPressed();
    }
}
