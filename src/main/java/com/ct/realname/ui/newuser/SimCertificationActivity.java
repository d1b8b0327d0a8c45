/*
 * Collects the SIM details the user must confirm for an order, checks them with the server and, on
 * success, stores them locally before opening IDCardActivity. The isXiaoBai value from the intent
 * selects one of three modes. Mode "1" takes a full SN/ICCID, typed or scanned, plus a PUK. Mode
 * "2" takes the partial code in the InputView plus a PUK, and any other value takes only the
 * partial code. In the last two modes, the known parts of simCardNo are shown around the input.
 * checkSim reads the fields for the active mode, validates them, calls the server and writes the
 * ICCID, save time and PUK through MyICCIDDao, keyed by orderId.
 */
package com.ct.realname.ui.newuser;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ct.realname.R;
import com.ct.realname.db.MyICCIDDao;
import com.ct.realname.helper.TrackingHelper;
import com.ct.realname.provider.web.OnResponseListener;
import com.ct.realname.provider.web.ServiceApi;
import com.ct.realname.provider.web.response.CheckUimCodeResponse;
import com.ct.realname.provider.web.response.Response;
import com.ct.realname.ui.common.BaseActivityNoExit;
import com.ct.realname.ui.idcard.IDCardActivity;
import com.ct.realname.ui.zbar.ScannerActivity;
import com.ct.realname.util.MyToastC;
import com.ct.realname.util.TextUtil;
import com.ct.realname.widget.InputView;

public class SimCertificationActivity extends BaseActivityNoExit{

    private Button          mBtn;
    private InputView       inputView;
    private RelativeLayout  layout,textlayout;
    private LinearLayout    inputLayout,linearLayout;
    private TextView        mTvOne, mTvTwo, mTvThree, mTvFive, mTvName, tv_allert,tvSnIccid;
    private ImageView       iv;
    private EditText        et_input,pukInput;
    private ImageButton     saoyisao;
    /**
     * inputSim is sent as the partial-input argument and uim as the full code. uim is assigned
     * only in mode "1", so other modes send it as an empty string. All of these start empty, so
     * the length checks never see null.
     */
    private String          inputSim = "",uim="",orderId,simCardNo,puk = "",currentIccId = "";
    /**
     * The mode selector is compared with TextUtils.equals, so a null value selects the default
     * mode.
     */
    private String          isXiaoBai;

    @Override
    protected void initViews() {
        Bundle bGet = getIntent().getExtras();
        if (bGet!=null){
            orderId = bGet.getString("orderId");
            simCardNo = bGet.getString("simCardNo");
            isXiaoBai = bGet.getString("isXiaoBai");
        }

        setContentView(R.layout.activity_simcertification);

        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvOne = (TextView) findViewById(R.id.tv1);
        mTvTwo = (TextView) findViewById(R.id.tv2);
        mTvThree = (TextView) findViewById(R.id.tv3);
        saoyisao = (ImageButton) findViewById(R.id.saoyisao);
        saoyisao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SimCertificationActivity.this, ScannerActivity.class);
                // Uses request code 0; the scan result is read in onActivityResult.
                startActivityForResult(intent, 0);
            }
        });
        mTvFive = (TextView) findViewById(R.id.tv5);
        inputView = (InputView) findViewById(R.id.input);
        et_input = (EditText) findViewById(R.id.et_input_iccid);
        mBtn = (Button) findViewById(R.id.btn_sim);
        layout = (RelativeLayout) findViewById(R.id.def_allert);
        textlayout = (RelativeLayout) findViewById(R.id.textlayout);
        tv_allert = (TextView) findViewById(R.id.tv_allert);
        inputLayout = (LinearLayout) findViewById(R.id.content);
        linearLayout = (LinearLayout) findViewById(R.id.puk);
        iv = (ImageView)findViewById(R.id.iv);
        pukInput = (EditText)findViewById(R.id.puk_input);
        tvSnIccid = (TextView)findViewById(R.id.sn_iccid);

        init();
    }

    private void init(){
        if (TextUtils.equals(isXiaoBai,"1")){
            linearLayout.setVisibility(View.VISIBLE);
            textlayout.setVisibility(View.VISIBLE);
            saoyisao.setVisibility(View.VISIBLE);
            inputLayout.setVisibility(View.GONE);
            et_input.setVisibility(View.VISIBLE);
            pukInput.setVisibility(View.VISIBLE);
            iv.setImageDrawable(getResources().getDrawable(R.drawable.sim2xiaobai));
            tvSnIccid.setText("请输入SN/ICCID(不含字母)");
        }else if(TextUtils.equals(isXiaoBai,"2")){
            inputLayout.setVisibility(View.VISIBLE);
            linearLayout.setVisibility(View.VISIBLE);
            et_input.setVisibility(View.GONE);
            saoyisao.setVisibility(View.GONE);
            textlayout.setVisibility(View.GONE);
            pukInput.setVisibility(View.VISIBLE);
            iv.setImageDrawable(getResources().getDrawable(R.drawable.sim3));
            tvSnIccid.setText("请输入SN/ICCID相邻4位数字(不含字母)");
            setUimTextViewNum();
        }else {
            mTvName.setVisibility(View.GONE);
            inputLayout.setVisibility(View.VISIBLE);
            et_input.setVisibility(View.GONE);
            saoyisao.setVisibility(View.GONE);
            pukInput.setVisibility(View.GONE);
            iv.setImageDrawable(getResources().getDrawable(R.drawable.simcertification_sn));
            setUimTextViewNum();
        }

        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkSim();

            }
        });

    }

    /**
     * Splits simCardNo into the groups on display. For 18 characters it shows positions 0–3, 4–7,
     * 8–11 and 16–17, leaving 12–15 out. For 19 characters the third group becomes 8–12 and the
     * last becomes 17–18, leaving 13–16 out. Longer numbers use the 18-character split, and
     * shorter or empty ones leave the text views unchanged.
     */
    private void setUimTextViewNum() {
        if (!TextUtil.isEmpty(this.simCardNo)) {
            if (this.simCardNo.length() >= 18) {
                String textone = this.simCardNo.substring(0, 4);
                String texttwo = this.simCardNo.substring(4, 8);
                String textthree = this.simCardNo.substring(8, 12);
                String textfive = this.simCardNo.substring(16, 18);
                if (this.simCardNo.length() == 19) {
                    textthree = this.simCardNo.substring(8, 13);
                    textfive = this.simCardNo.substring(17, 19);
                }
                mTvOne.setText(textone);
                mTvTwo.setText(texttwo);
                mTvThree.setText(textthree);
                mTvFive.setText(textfive);
            }
        }

    }

    /**
     * Reads the input for the current mode and rejects an empty code. Modes "1" and "2" also
     * reject an empty PUK before the check request is sent.
     */
    private void checkSim() {
        TrackingHelper.trkAppAction("提交验证");
        if (TextUtils.equals(isXiaoBai,"1")){
            inputSim = et_input.getText().toString();
            // In mode "1" the full entry becomes uim, the value later sent as uimcode and passed
            // on as the ICCID.
            uim = inputSim;
            puk = pukInput.getText().toString();
        }else if(TextUtils.equals(isXiaoBai,"2")){
            inputSim = inputView.getInputText();
            puk = pukInput.getText().toString();
        }else {
            inputSim = inputView.getInputText();
        }
        // This check runs before mode "1" clears inputSim, so in every mode it tests what the user
        // entered.
        if (inputSim.length() == 0) {
            MyToastC.makeText(this, getString(R.string.check_sim), Toast.LENGTH_SHORT).show();
            return;
        }

        String uimcode = uim;
        if (TextUtils.equals(isXiaoBai,"1")){
            // Cleared so that in mode "1" the request carries the full code only as uimcode, with
            // an empty partial-input argument.
            inputSim = "";
            if (puk.length() == 0){
                MyToastC.makeText(this, getString(R.string.puk), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (TextUtils.equals(isXiaoBai,"2")&&puk.length() == 0){
            MyToastC.makeText(this, getString(R.string.puk), Toast.LENGTH_SHORT).show();
            return;
        }
        showProgressView(this,getString(R.string.check_sim_result));
        Log.i("simcer","inputSim"+inputSim+"uimcode"+uimcode);
        // Arguments are orderId, partial input, full code and PUK. Example: in mode "2" with
        // InputView text "1234" and PUK "5678", the call gets "1234", "" and "5678".
        ServiceApi.requestCheckUimCode(this, orderId,inputSim,uimcode,puk, new OnResponseListener<CheckUimCodeResponse>() {
            @Override
            public void onSucceed(CheckUimCodeResponse response) {
                dissProgressView();
                CheckUimCodeResponse checkUimCodeResponse = response.dataObject;
                if (checkUimCodeResponse != null) {
                    String result = checkUimCodeResponse.getResult();
                    String message = response.errorDescription;
                    // Result "1" shows the server's errorDescription in the alert area and stores
                    // nothing; any other result goes down the storing path.
                    if (result.equals("1")){
                        layout.setVisibility(View.VISIBLE);
                        tv_allert.setText(message);
                    }else {
                        MyICCIDDao dao = MyICCIDDao.getInstance();
                        long currentTime = System.currentTimeMillis();
                        // Mode "1" stores the typed code; other modes store the simCardNo received
                        // from the intent.
                        if (TextUtils.equals(isXiaoBai,"1")){
                            currentIccId = uimcode;
                        }else {
                            currentIccId = simCardNo;
                        }
                        Log.i("db","本地保存前：ICCID："+currentIccId+"---当前时间---"+currentTime+"---order---"+orderId);
                        // All three writes are keyed on orderId. The reads below return the stored
                        // values, used for logging and for the PUK handed on.
                        dao.updateICCID(orderId,currentIccId);
                        dao.updateSaveTime(orderId,currentTime+"");
                        dao.updatePuk(orderId,puk);

                        // saveTimeResult holds the row-update result of the save-time write, used
                        // only in the log.
                        int saveTimeResult = dao.updateSaveTime(orderId,currentTime+"");

                        String iccId = dao.selectIccIdByOrderId(orderId);

                        String sTime = dao.selectSaveTimeByOrderId(orderId);

                        String pukNum = dao.selectPukByOrderId(orderId);
                        Log.i("db","本地缓存结果:iccid---"+iccId+"---sTime---"+sTime+"---order---"+dao.selectByOrderId(orderId)+"----时间保存结果--"+saveTimeResult);

                        // Clears an alert left from an earlier failed attempt before leaving the
                        // screen.
                        if (layout.getVisibility() == View.VISIBLE){
                            layout.setVisibility(View.INVISIBLE);
                        }
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("orderId",orderId);
                        // The PUK comes from the database read, while iccId is uimcode, which is
                        // empty outside mode "1".
                        bundle.putString("puk",pukNum);
                        bundle.putString("iccId",uimcode);
                        intent.putExtras(bundle);
                        Log.i("lallala","iccid"+iccId);
                        intent.setClass(SimCertificationActivity.this, IDCardActivity.class);
                        startActivity(intent);
                    }
                }else {
                    // A null dataObject shows the generic request-failed text in the alert area.
                    layout.setVisibility(View.VISIBLE);
                    tv_allert.setText(getString(R.string.requestFailed));
                }
            }

            @Override
            public void onError(Response error) {
                dissProgressView();
                // Errors use the same alert area, so the user stays on this screen and can submit
                // again.
                layout.setVisibility(View.VISIBLE);
                tv_allert.setText(error.errorDescription);
            }
        });
    }

    /**
     * Any RESULT_OK return fills the full-entry field from the "result" extra; the user still
     * submits with the button.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            String result = data.getExtras().getString("result");
            et_input.setText(result);
        }
    }

}
