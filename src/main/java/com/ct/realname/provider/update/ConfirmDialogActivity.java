/*
 * Shows a full-screen, untitled confirm dialog whose title, message, button labels, single-button
 * mode, "don't remind me" row and key-cancel behavior all come from intent extras. Yes returns
 * RESULT_OK; No and Back return RESULT_CANCELED. Every result carries the checkbox state as the
 * "ischeck" extra.
 */
package com.ct.realname.provider.update;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ct.realname.R;

public class ConfirmDialogActivity extends Activity implements View.OnClickListener {
	private LinearLayout llNotice;
    private TextView tvContent, tvNoticeMsg, tvTitle;
	private Button btYes, btNo;
	private LinearLayout llLine1, llLine2;
	private CheckBox cbNoMoreNotice;
    private String yesMsg, ngMsg, noticeMsg;
	private boolean showNotice, isSingleButton, enableCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 無標題
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_confirm_dialog);

		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvContent = (TextView) findViewById(R.id.tv_content);
		tvNoticeMsg = (TextView) findViewById(R.id.tv_notice_msg);
		btYes = (Button) findViewById(R.id.bt_yes);
		btNo = (Button) findViewById(R.id.bt_no);
		cbNoMoreNotice = (CheckBox) findViewById(R.id.cb_nomore);
		llNotice = (LinearLayout) findViewById(R.id.ll_notice);
		llLine1 = (LinearLayout) findViewById(R.id.ll_line1);
		llLine2 = (LinearLayout) findViewById(R.id.ll_line2);

        tvTitle.setText(getIntent().getStringExtra("title"));
        tvContent.setText(getIntent().getStringExtra("content"));
        yesMsg = getIntent().getStringExtra("ok");
		ngMsg = getIntent().getStringExtra("ng");
		showNotice = getIntent().getBooleanExtra("show_notice", false);
		noticeMsg = getIntent().getStringExtra("notice_msg");
		isSingleButton = getIntent().getBooleanExtra("single", false);
		// Defaults to true, so callers that never set "enable_cancel" get a dialog the keys can
		// dismiss.
		enableCancel = getIntent().getBooleanExtra("enable_cancel", true);

		// A missing label leaves the text set in the layout.
		if (yesMsg != null)
			btYes.setText(yesMsg);
		if (ngMsg != null)
			btNo.setText(ngMsg);

		if (noticeMsg != null)
			tvNoticeMsg.setText(noticeMsg);

		// Single-button mode hides the No button and both divider lines, leaving only Yes.
		if (isSingleButton) {
			btNo.setVisibility(View.GONE);
			llLine1.setVisibility(View.GONE);
			llLine2.setVisibility(View.GONE);
		}
		// Shown only when requested; otherwise the row keeps its visibility from the layout.
		if (showNotice)
			llNotice.setVisibility(View.VISIBLE);

		btYes.setOnClickListener(this);
		btNo.setOnClickListener(this);
		llNotice.setOnClickListener(this);

		// 會滾動
		tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());

		// 全屏顯示
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
	}

	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed finishes the activity, so the caller still
		// receives the checkbox state.
		finishWithResult(Activity.RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_yes:
			finishWithResult(Activity.RESULT_OK);
			break;
		case R.id.bt_no:
			finishWithResult(Activity.RESULT_CANCELED);
			break;
		// Tapping anywhere in the notice row flips the checkbox, not just tapping the box itself.
		case R.id.ll_notice:
			boolean checkFlag = !cbNoMoreNotice.isChecked();
			cbNoMoreNotice.setChecked(checkFlag);
			break;
		}
	}

	/**
	 * "ischeck" is attached to both OK and cancelled results, so the caller can read it either
	 * way.
	 */
	private void finishWithResult(int result) {
		Intent intent = new Intent();
		intent.putExtra("ischeck", cbNoMoreNotice.isChecked());
		setResult(result, intent);

		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_SEARCH:
				if (enableCancel) {
					return super.onKeyDown(keyCode, event);
				}
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
