/*
 * Collects a 19-character iccid, typed or filled in from ScannerActivity, and opens JDWeb with it
 * in the "iccid" extra. Tapping jdsaoyisao starts the scanner for a result with request code 0.
 * onActivityResult copies the scanner's "result" string into the field. The next button checks the
 * length before launching JDWeb.
 */
package com.ct.realname.ui.kefu;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.ct.realname.R;
import com.ct.realname.ui.common.BaseActivityNoExit;
import com.ct.realname.ui.zbar.ScannerActivity;

public class JDActivity extends BaseActivityNoExit {

    private RelativeLayout jdsaoyisao;
    private EditText et_iccid;
    private Button next;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_jd);
        jdsaoyisao = (RelativeLayout) findViewById(R.id.jdsaoyisao);
        et_iccid = (EditText) findViewById(R.id.et_iccid);
        next = (Button) findViewById(R.id.next);

        jdsaoyisao.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent openCameraIntent = new Intent(JDActivity.this,ScannerActivity.class);
                JDActivity.this.startActivityForResult(openCameraIntent,0);
            }
        });

        next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isEmpty covers an empty field, and the length must be exactly 19, so 18 or 20
                // characters show the toast; the characters themselves are not checked.
                if( !TextUtils.isEmpty(et_iccid.getText()) && et_iccid.getText().toString().length() ==19 ){
                    Intent intent = new Intent(JDActivity.this, JDWeb.class);
                    intent.putExtra("iccid",et_iccid.getText().toString());
                    startActivity(intent);

                }else {
                    showToast(JDActivity.this,"请输入19位的iccid");
                }
            }
        });



    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // requestCode is not checked, so any RESULT_OK with a "result" extra overwrites the typed
        // text; the scanned value still has to pass the 19-character check on next.
        if(resultCode == RESULT_OK){
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");
            et_iccid.setText(scanResult);

        }
    }
}
