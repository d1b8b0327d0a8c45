/*
 * Result screen for a product unsubscription. It reads time, status and mobile extras, then shows
 * one of three panels (success, failure, in progress) with the time. Status "0" is success, "1"
 * failure and "2" in progress; any other value hides all three panels and the first OK button.
 * Each of the three OK buttons returns to MainActivity and finishes this screen. The online link
 * opens KefuWeb with a fixed code and the mobile number.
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
import com.ct.realname.ui.kefu.KefuWeb;

/**
 * 产品退订结果页
 */
public class GoDrawback extends BaseActivity implements View.OnClickListener{
	private ScrollView drawBack_success;
	private ScrollView drawBack_fail;
	private ScrollView drawBack_ing;
	private TextView tv_drawBack_ing_time;
	private TextView tv_drawBack_fail_time;
	private TextView tv_drawBack_success_time;
	private Button drawBack_OK,drawBack_OK2,drawBack_OK3;
	private String time;
	private String type;
	private TextView onlinebutton;
	@Override
	protected void initViews() {
		setContentView(R.layout.go_drawback);
		initData();
		initView();
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null) {
			time = bundle.getString("time");
			type = bundle.getString("status");
			// mobile is declared further down with an empty-string default. It keeps that default
			// when the intent has no extras, and becomes null if the extras lack the "mobile" key.
			mobile=bundle.getString("mobile");
		}
	}

	private void initView() {
		drawBack_ing= (ScrollView)findViewById(R.id.drawBack_ing);
		tv_drawBack_ing_time=(TextView)findViewById(R.id.tv_drawBack_ing_time);

		drawBack_fail=(ScrollView)findViewById(R.id.drawBack_fail);
		tv_drawBack_fail_time=(TextView)findViewById(R.id.tv_drawBack_fail_time);

		drawBack_success=(ScrollView)findViewById(R.id.drawBack_success);
		tv_drawBack_success_time=(TextView)findViewById(R.id.tv_drawBack_success_time);

		drawBack_OK=(Button)findViewById(R.id.drawBack_OK);
		drawBack_OK2=(Button)findViewById(R.id.drawBack_OK2);
		drawBack_OK3=(Button)findViewById(R.id.drawBack_OK3);

		onlinebutton= (TextView) findViewById(R.id.onlinebutton);

		// All four clickable views share this activity's onClick, which tells them apart by view
		// id.
		drawBack_OK.setOnClickListener(this);
		drawBack_OK2.setOnClickListener(this);
		drawBack_OK3.setOnClickListener(this);
		onlinebutton.setOnClickListener(this);

		if(type.equals("0")){//成功
			drawBack_success.setVisibility(View.VISIBLE);
			drawBack_ing.setVisibility(View.GONE);
			drawBack_fail.setVisibility(View.GONE);
			tv_drawBack_success_time.setText(time);
		}else if(type.equals("1")){//失败
			drawBack_fail.setVisibility(View.VISIBLE);
			drawBack_success.setVisibility(View.GONE);
			drawBack_ing.setVisibility(View.GONE);
			tv_drawBack_fail_time.setText(time);
		}else if(type.equals("2")){//处理中
			drawBack_ing.setVisibility(View.VISIBLE);
			drawBack_fail.setVisibility(View.GONE);
			drawBack_success.setVisibility(View.GONE);
			tv_drawBack_ing_time.setText(time);
		}else{
			drawBack_fail.setVisibility(View.GONE);
			drawBack_success.setVisibility(View.GONE);
			drawBack_ing.setVisibility(View.GONE);
			drawBack_OK.setVisibility(View.GONE);
		}
	}
	public String mobile = "";
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// The three OK buttons sit on different panels but share one action, so their cases fall
		// through to the same code.
		case R.id.drawBack_OK:
		case R.id.drawBack_OK2:
		case R.id.drawBack_OK3:
			Intent i=new Intent(GoDrawback.this,MainActivity.class);
			startActivity(i);
			finish();
			break;
			case R.id.onlinebutton:
				Intent intent = new Intent(GoDrawback.this, KefuWeb.class);
				intent.putExtra("code","533");
				intent.putExtra("phone",mobile);
				startActivity(intent);
				break;
		}
	}
}
