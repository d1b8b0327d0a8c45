/*
 * Runs the SIM check step of a flow keyed by an order ID. It reads the order ID and a card number
 * from the launching intent's extras, shows the card number split into digit groups, and waits for
 * the user to type a code. Pressing the button sends the order ID, the typed code, and the uim and
 * puk fields to ServiceApi.requestCheckUimCode. A passing answer stores the typed code and the
 * current time under the order ID through MyICCIDDao, then opens IDCardActivity with the order ID,
 * puk and the sent uim value. A failing answer or an error shows the server's message in an alert
 * area.
 */
package com.ct.realname.ui.newuser;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.ct.realname.ui.common.BaseActivity;
import com.ct.realname.ui.idcard.IDCardActivity;
import com.ct.realname.util.MyToastC;
import com.ct.realname.util.TextUtil;
import com.ct.realname.widget.InputView;

public class SimOneActivity extends BaseActivity {

    private LinearLayout inputLayout;
    private LinearLayout linearLayout;
    private EditText et_input;
    private InputView inputView;
    private Button mBtn;// 确定
    private String orderId;// 订单号
    /**
     * Card number from the extras; setUimTextViewNum shows parts of it only when it has at least
     * 18 characters.
     */
    private String simCardNo;// 19位编码
    private String isXiaoBai;// 是否小白
    private String inputSim = "";// 输入的iccid
    /**
     * Sent as the ICC ID argument of the check and forwarded to IDCardActivity under the key
     * iccId.
     */
    private String uim = "";
    private String currentIccId = "";//当前本地保存的iccid
    /**
     * Alert area that is shown with the failure text after a failed check and hidden again after a
     * passing one.
     */
    private RelativeLayout layout;
    private TextView tv_allert;
    private ImageView iv;
    private TextView mTvName; // 用户名
    private TextView mTvOne;
    private TextView mTvTwo;
    private TextView mTvThree;
    private TextView mTvFive;
    private EditText pukInput;
    /**
     * Sent with every check and forwarded to IDCardActivity under the key puk.
     */
    private String puk = ""; //puk码



    @Override
    protected void initViews() {
        // When there are no extras, orderId, simCardNo and isXiaoBai stay null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            orderId = bundle.getString("orderId");
            simCardNo = bundle.getString("simCardNo");
            isXiaoBai = bundle.getString("isXiaoBai");
        }
        setContentView(R.layout.activity_simcertification_one);
        mTvName = findViewById(R.id.tv_name);
        mTvOne = findViewById(R.id.tv1);
        mTvTwo = findViewById(R.id.tv2);
        mTvThree = findViewById(R.id.tv3);
        mTvFive = findViewById(R.id.tv5);
        inputView = findViewById(R.id.input);
        mBtn = findViewById(R.id.btn_sim);
        layout = findViewById(R.id.def_allert);
        tv_allert = findViewById(R.id.tv_allert);
        inputLayout = (LinearLayout) findViewById(R.id.content);
        iv = (ImageView) findViewById(R.id.iv);
        // init runs after all the findViewById calls because it uses inputLayout, iv, the number
        // TextViews and mBtn.
        init();
    }

    private void init() {
        inputLayout.setVisibility(View.VISIBLE);
        iv.setImageDrawable(getResources().getDrawable(R.drawable.simcertification_sn));
        setUimTextViewNum();
        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkSim();
            }
        });
    }

    /**
     * Validates the input and then sends the check. Both callbacks dismiss the progress view
     * opened here before they change any other UI.
     */
    private void checkSim() {
        TrackingHelper.trkAppAction("提交验证");
        inputSim = inputView.getInputText();
        // An empty entry only shows a toast and sends no request.
        if (inputSim.length() == 0) {
            MyToastC.makeText(this, getString(R.string.check_sim), Toast.LENGTH_SHORT).show();
            return;
        }
        // Copied into a final local so the callback forwards exactly the value that was sent.
        final String iccId = uim;
        showProgressView(this, getString(R.string.check_sim_result));
        Log.i("simcer","inputSim"+inputSim+"puk"+puk);
        ServiceApi.requestCheckUimCode(this, orderId, inputSim, iccId, puk, new OnResponseListener<CheckUimCodeResponse>() {


            @Override
            public void onSucceed(CheckUimCodeResponse response) {
                dissProgressView();
                CheckUimCodeResponse dataObject = response.dataObject;
                if (dataObject != null) {
                    String result = dataObject.getResult();
                    String errorDescription = response.errorDescription;
                    // The result string 1 marks a failed check; any other value counts as a pass.
                    if (result.equals("1")) {//失败提示
                        layout.setVisibility(View.VISIBLE);
                        tv_allert.setText(errorDescription);
                    } else {//成功跳转
                        //本地缓存iccId和当前时间
                        MyICCIDDao miccid = MyICCIDDao.getInstance();
                        final long currentTimeMillis = System.currentTimeMillis();
                        currentIccId = inputSim;
                        Log.i("db", "本地保存前：ICCID：" + currentIccId + "---当前时间---"+currentTimeMillis+"---order---"+orderId);
                        // The code and the timestamp are both stored under the order ID before
                        // moving on, so later lookups by order ID find the verified code.
                        miccid.updateICCID(orderId, currentIccId);
                        miccid.updateSaveTime(orderId,currentTimeMillis+"");
                        int saveTime = miccid.updateSaveTime(orderId,currentTimeMillis+"");
                        Log.i("db", "本地缓存结果:iccid---"+miccid.selectIccIdByOrderId(orderId)+"---sTime---"+miccid.selectSaveTimeByOrderId(orderId)+"---order---"+miccid.selectByOrderId(orderId)+"----时间保存结果--"+saveTime);
                        //成功进入下一步
                        if (layout.getVisibility() == View.VISIBLE){
                            // Clears any alert left over from an earlier failed attempt before
                            // leaving this screen.
                            layout.setVisibility(View.INVISIBLE);
                        }

                        //成功通过
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("orderId", orderId);
                        bundle.putString("puk",puk);
                        bundle.putString("iccId", iccId);
                        intent.putExtras(bundle);
                        intent.setClass(SimOneActivity.this, IDCardActivity.class);
                        startActivity(intent);

                    }
                } else {
                    // A success response that has no data object is shown as a generic request
                    // failure.
                    layout.setVisibility(View.VISIBLE);
                    tv_allert.setText(getString(R.string.requestFailed));
                }
            }

            @Override
            public void onError(Response response) {
                dissProgressView();
                layout.setVisibility(View.VISIBLE);
                tv_allert.setText(response.errorDescription);
            }
        });
    }

    /*获取卡号 显示处理*/
    private void setUimTextViewNum() {
        // Digit groups for a length of 18 are characters 0-3, 4-7, 8-11 and 16-17. A length of 19
        // widens the third group to 8-12 and moves the last group to 17-18. In both cases the four
        // characters between the third and last groups are not shown. Longer strings use the
        // 18-character layout.
        if (TextUtil.isEmpty(simCardNo))
            return;
        if (simCardNo.length() < 18)
            return;
        String num1 = "";
        String num2 = "";
        String num3 = "";
        String num5 = "";
        num1 = simCardNo.substring(0, 4);
        num2 = simCardNo.substring(4, 8);
        num3 = simCardNo.substring(8, 12);
        num5 = simCardNo.substring(16, 18);
        if (simCardNo.length() == 19) {
            num3 = simCardNo.substring(8, 13);
            num5 = simCardNo.substring(17, 19);
        }
        mTvOne.setText(num1);
        mTvTwo.setText(num2);
        mTvThree.setText(num3);
        mTvFive.setText(num5);
    }


}
