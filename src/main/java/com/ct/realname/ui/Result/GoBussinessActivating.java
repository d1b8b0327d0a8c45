/*
 * Result screen for a business activation. It reads a time and a status code from the launching
 * intent's extras and shows either the in-progress panel or the success panel with that time.
 * Status "0" shows the in-progress panel, "1" the success panel, and any other value hides both
 * panels and the OK button. The OK button starts MainActivity and finishes this screen.
 */
package com.ct.realname.ui.Result;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ct.realname.MainActivity;
import com.ct.realname.R;
import com.ct.realname.ui.common.BaseActivity;

/**
 * 业务办理激活结果页
 */
public class GoBussinessActivating extends BaseActivity implements View.OnClickListener{
	private ScrollView activating;
	private ScrollView activate;
	private TextView tv_going_time;
	private TextView success_time;
	private Button bt_activating_OK;
	private String time;
	private String type;
	@Override
	protected void initViews() {
		setContentView(R.layout.go_bussiness_activating);
		initData();
		initView();
	}

	/**
	 * Reads the extras under the keys "time" and "status"; when the intent has no extras, both
	 * fields stay null.
	 */
	private void initData() {
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null) {
			time = bundle.getString("time");
			type = bundle.getString("status");
		}
	}

	private void initView() {
		activating= (ScrollView)findViewById(R.id.activating);
		tv_going_time=(TextView)findViewById(R.id.tv_going_time);

		activate=(ScrollView)findViewById(R.id.activate);
		success_time=(TextView)findViewById(R.id.tv_success_time);
		bt_activating_OK=(Button)findViewById(R.id.activating_OK);
		bt_activating_OK.setOnClickListener(this);

		if(type.equals("0")){//处理中
			tv_going_time.setText(time);
			activating.setVisibility(View.VISIBLE);
			activate.setVisibility(View.GONE);
		}else if(type.equals("1")){//成功
			success_time.setText(time);
			activating.setVisibility(View.GONE);
			activate.setVisibility(View.VISIBLE);
		}else{
			activating.setVisibility(View.GONE);
			activate.setVisibility(View.GONE);
			bt_activating_OK.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.activating_OK:
			// Returns to MainActivity and finishes, so this result page is removed from the back
			// stack.
			Intent i=new Intent(GoBussinessActivating.this,MainActivity.class);
			startActivity(i);
			finish();
			break;
		}
	}
}
