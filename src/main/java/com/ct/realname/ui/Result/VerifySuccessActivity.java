/*
 * Shows a successful verification with the status, title and body texts taken from the intent
 * extras. The phone number comes from shared preferences, and its label and field are hidden when
 * it is empty. The button opens the main screen with tabFlag 1 and closes this one.
 */
package com.ct.realname.ui.Result;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ct.realname.MainActivity;
import com.ct.realname.R;
import com.ct.realname.SharePreferencePersistance;
import com.ct.realname.ui.common.BaseActivity;

public class VerifySuccessActivity extends BaseActivity {
    private TextView mTextView;
    private Button success_orange_btn;
    public String statusDescription;
    public String phoneNum;
    private EditText et_phone_number;
    private TextView mPhoneDes;
    private TextView errtext;
    private String innerText = "";
    private String innerTitle = "";

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_verify_success);
        // getData has to fill the fields before the texts and visibility below are set.
        getData();
        et_phone_number = (EditText) findViewById(R.id.et_phone_number);
        success_orange_btn = (Button) findViewById(R.id.success_orange_btn);
        mTextView = (TextView) findViewById(R.id.tv_activation_success_time);
        mPhoneDes = (TextView) findViewById(R.id.tv_phone_des);
        errtext = (TextView) findViewById(R.id.errtext);
        mTextView.setText(statusDescription + "\n" + innerTitle);
        errtext.setText(innerText + "");
        // INVISIBLE hides the label and field but keeps their layout space. A null phoneNum, which
        // happens when no extras arrive, takes the visible branch.
        if ("".equals(phoneNum)) {
            mPhoneDes.setVisibility(View.INVISIBLE);
            et_phone_number.setVisibility(View.INVISIBLE);
        } else {
            mPhoneDes.setVisibility(View.VISIBLE);
            et_phone_number.setVisibility(View.VISIBLE);
            et_phone_number.setText(phoneNum);
        }
        success_orange_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Passed as an int extra under the key tabFlag for MainActivity to read.
                bundle.putInt("tabFlag", 1);
                intent.putExtras(bundle);
                intent.setClass(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    private void getData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The two-argument getString returns "" for both missing keys and null values, so once
            // extras exist these fields are never null.
            statusDescription = bundle.getString("time", "");
            innerText = bundle.getString("innerText", "");
            innerTitle = bundle.getString("innerTitle", "");
            // The phone number is read from the "phone" preference, not from the intent.
            phoneNum = SharePreferencePersistance.readConfig(this, "phone", "");
        }
    }
}
