/*
 * Result screen showing an error title and text taken from the intent extras. The orange button
 * opens MainActivity with tabFlag 1 in its extras and finishes this screen. The online link opens
 * KefuWeb with a fixed code and the phone extra.
 */
package com.ct.realname.ui.Result;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ct.realname.MainActivity;
import com.ct.realname.R;
import com.ct.realname.ui.common.BaseActivity;
import com.ct.realname.ui.kefu.KefuWeb;

public class NeedRengongActivity extends BaseActivity {
	private Button mButton;
	private TextView errtitle;
	private TextView errdescription;
	private TextView onlinebutton;
	public String errortitle="";
	public String errortext="";
	public String orderId="";
	public String phone="";
	public String type;

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_needrengong);
		// getData runs before the views are filled, so errortitle and errortext already hold the
		// extras; if there are no extras, they remain empty strings.
		getData();
		onlinebutton= (TextView) findViewById(R.id.onlinebutton);
		errtitle=(TextView) findViewById(R.id.errtitle);
		errdescription=(TextView) findViewById(R.id.errdescription);
		errtitle.setText(errortitle);
		errdescription.setText(errortext);
		mButton=(Button) findViewById(R.id.fail_orange_btn);
		mButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// MainActivity receives tabFlag 1 through its extras; RecheckingActivity and
				// VerifyBusyActivity send the same value.
				bundle.putInt("tabFlag", 1);
				intent.putExtras(bundle);
				intent.setClass(getApplicationContext(), MainActivity.class);
				startActivity(intent);
				finish();
			}
		});

		onlinebutton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NeedRengongActivity.this, KefuWeb.class);
				intent.putExtra("code","538");
				intent.putExtra("phone",phone);
				startActivity(intent);
			}
		});

	}



	private void getData() {
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null) {
			errortitle=bundle.getString("errortitle");
			errortext=bundle.getString("errortext");
			phone=bundle.getString("phone");
		}
	}
}
