/*
 * Lets the user retry after a failed check by reopening CertificationActivity with the extras this
 * screen received, then closing any CertificationActivity instance still open, and finally itself.
 */
package com.ct.realname.ui.idcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ct.realname.R;

public class LivingFailActivity extends Activity {

	private Button btn;
	private Bundle bundle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_livingfail);
		btn = (Button) findViewById(R.id.btn_again);
		init();
	}

	private void init() {
		bundle = this.getIntent().getExtras();  
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no extras the button does nothing, so the user stays on this screen.
				if (bundle!=null) {
					Intent intent = new Intent(LivingFailActivity.this, CertificationActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
					if(CertificationActivity.getInstance() != null){
						CertificationActivity.getInstance().finish();
					}				
					finish();
				}
			}
		});		
	}
}
