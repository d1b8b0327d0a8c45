/*
 * Screen with a single orange button that opens MainActivity with tabFlag 1 in its extras and
 * finishes itself, so this screen leaves the back stack.
 */
package com.ct.realname.ui.Result;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ct.realname.MainActivity;
import com.ct.realname.R;
import com.ct.realname.ui.common.BaseActivity;

public class VerifyBusyActivity extends BaseActivity {
	private Button mButton;

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_verify_busy);
		mButton=(Button) findViewById(R.id.busy_orange_btn);
		mButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Uses the same tabFlag value and return path as NeedRengongActivity and
				// RecheckingActivity.
				bundle.putInt("tabFlag", 1);
				intent.putExtras(bundle);
				intent.setClass(getApplicationContext(), MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}
}
