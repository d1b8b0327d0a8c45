/*
 * Shows the outcome of an order-bind request made with the pids passed in by the previous screen.
 * initViews sets the layout, reads orderId and pids from the intent extras, wires the two buttons,
 * then sends the request. Its callback shows the success panel and hides the failure one, or does
 * the reverse on error. The success button exits the app through AppManager; the failure button
 * sends the same request again.
 */
package com.ct.realname.ui.idcard;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ct.realname.AppManager;
import com.ct.realname.R;
import com.ct.realname.provider.web.OnResponseListener;
import com.ct.realname.provider.web.ServiceApi;
import com.ct.realname.provider.web.response.OrderBindResponse;
import com.ct.realname.provider.web.response.Response;
import com.ct.realname.ui.common.BaseActivity;

public class AbilityActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView tvIng;
	private ScrollView success,fail;  
	private String orderId,pids;
    private Button reSubmit, reSubmit_fail;
	
	@Override
	protected void initViews() {
		setContentView(R.layout.activity_authentication_result);
		//accept the message pass by the last activity
		Bundle extras = this.getIntent().getExtras();  
		// Without extras, pids stays null and is still sent with the request.
		if (extras != null) {    
			orderId = extras.getString("orderId");
			pids = extras.getString("pids");
		}  
        // Must come before initData, because the response callbacks use the success and fail
        // views.
        initView();
		initData();
	}

	private void initView() {

		success = (ScrollView) findViewById(R.id.sv_success);
		fail = (ScrollView) findViewById(R.id.sv_fail);
		reSubmit = (Button) findViewById(R.id.reSubmit);
		reSubmit_fail = (Button) findViewById(R.id.reSubmit_fail);
		reSubmit.setOnClickListener(this);
		reSubmit_fail.setOnClickListener(this);
	}

	private void initData() {
		ServiceApi.requestOrderBind(this, pids, new OnResponseListener<OrderBindResponse>() {
			
			@Override
			public void onSucceed(OrderBindResponse response) {
				success.setVisibility(View.VISIBLE);
				fail.setVisibility(View.GONE);
			}
			
			@Override
			public void onError(Response errorResponse) {
				success.setVisibility(View.GONE);
				fail.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reSubmit://success click
			//quit application
			AppManager.appExit(AbilityActivity.this);
			finish();
			break;
		case R.id.reSubmit_fail://fail click
			// Retries with the same pids; the panels change only when the new response arrives.
			initData();
			break;
		default:
			break;
		}
	}
}
