/*
 * Error result screen that shows a title, a description and a time taken from the launching
 * intent's extras. Its OK button only finishes the screen, returning to whatever is below it. Its
 * online link opens KefuWeb with a fixed code and the mobile number from the extras.
 */
package com.ct.realname.ui.Result;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ct.realname.R;
import com.ct.realname.ui.common.BaseActivityNoExit;
import com.ct.realname.ui.kefu.KefuWeb;

public class GotoyingyetingActivity extends BaseActivityNoExit {

	private Button mButton;
	private TextView errtitle;
	private TextView errtext;

	public String errortitle="";
	public String errortext="";
	private TextView onlinebutton;
	public String time="";
	private TextView timetext;
	public String mobile="";

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_gotoyingyeting);
		// getData must run before the setText calls below, since they copy the fields it fills;
		// without extras the fields keep their empty-string defaults.
		getData();
		errtitle=(TextView) findViewById(R.id.errtitle);
		errtext=(TextView) findViewById(R.id.errtext);
		timetext=(TextView) findViewById(R.id.time);
		errtitle.setText(errortitle);
		errtext.setText(errortext);
		timetext.setText(time);
		onlinebutton= (TextView) findViewById(R.id.onlinebutton);
		mButton=(Button) findViewById(R.id.activating_OK);
		mButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		onlinebutton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GotoyingyetingActivity.this, KefuWeb.class);
				// The "phone" extra carries mobile, which getData read from the "mobile" key.
				intent.putExtra("code","509");
				intent.putExtra("phone",mobile);
				startActivity(intent);
			}
		});
	}
	private void getData() {
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null) {
			time = bundle.getString("time");
			mobile=bundle.getString("mobile");
			errortitle=bundle.getString("errortitle");
			errortext=bundle.getString("errortext");
		}
	}

}
