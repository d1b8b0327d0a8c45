/*
 * Result screen showing an error title and text from the intent extras, plus an edit field holding
 * the phone number saved in preferences under "phone". The button returns to MainActivity with
 * tabFlag 1 and finishes. The online link opens KefuWeb with a fixed code and the mobile extra,
 * which is a separate value from the displayed phone.
 */
package com.ct.realname.ui.Result;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ct.realname.MainActivity;
import com.ct.realname.R;
import com.ct.realname.SharePreferencePersistance;
import com.ct.realname.ui.common.BaseActivity;
import com.ct.realname.ui.kefu.KefuWeb;

public class RecheckingActivity extends BaseActivity {
    private Button button;
    private TextView errtext;
    private TextView errtitle;
    public String errortitle = "";
    public String errortext = "";
    private TextView onlinebutton;
    private EditText et_phone_number;
    public String phone = "";
    private TextView tv_phone_des;
    public String mobile = "";

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_rechecking);
        getData();
        errtext = (TextView) findViewById(R.id.errtext);
        tv_phone_des = (TextView) findViewById(R.id.tv_phone_des);
        errtitle = (TextView) findViewById(R.id.errtitle);
        et_phone_number = (EditText) findViewById(R.id.et_phone_number);
        et_phone_number.setText(phone);
        // The phone field and its label are shown only when a saved phone number exists; an empty
        // or null value hides both.
        if(TextUtils.isEmpty(phone)){
            et_phone_number.setVisibility(View.GONE);
            tv_phone_des.setVisibility(View.GONE);
        }else{
            et_phone_number.setVisibility(View.VISIBLE);
            tv_phone_des.setVisibility(View.VISIBLE);
        }
        errtitle.setText(errortitle);
        errtext.setText(errortext);
        onlinebutton = (TextView) findViewById(R.id.onlinebutton);
        button = (Button) findViewById(R.id.button);
        button.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // tabFlag 1 goes to MainActivity in the extras, as in the other result screens
                // that return there.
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
                Intent intent = new Intent(RecheckingActivity.this, KefuWeb.class);
                intent.putExtra("code", "539");
                intent.putExtra("phone", mobile);
                startActivity(intent);
            }
        });

    }

    private void getData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            errortitle = bundle.getString("errortitle");
            errortext = bundle.getString("errortext");
            // phone comes from preferences, not the intent, but it is read only when extras exist.
            // Without extras it keeps its empty default, and the field is hidden.
            phone = SharePreferencePersistance.readConfig(RecheckingActivity.this,"phone", "");
            mobile = bundle.getString("mobile");
        }
    }
}
