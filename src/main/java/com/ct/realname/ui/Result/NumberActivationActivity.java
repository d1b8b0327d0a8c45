/*
 * Activation result screen. getData gathers time, status, message text and mobile from the intent
 * extras, and orderId, simCardNo and type from saved preferences; initView then shows the failure
 * panel for status "1" or the success panel for status "0". orange_btn, relabelled for success,
 * calls AppManager.appExit and finishes. orange_btn2, relabelled for failure, starts MainActivity
 * and then a certification screen chosen by OneHourToJudge, which opens IDCardActivity when the
 * order's saved ICCID record is under an hour old and SimCertificationActivity otherwise.
 */
package com.ct.realname.ui.Result;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ct.realname.AppManager;
import com.ct.realname.MainActivity;
import com.ct.realname.R;
import com.ct.realname.SharePreferencePersistance;
import com.ct.realname.db.MyICCIDDao;
import com.ct.realname.helper.TrackingHelper;
import com.ct.realname.ui.common.BaseActivity;
import com.ct.realname.ui.idcard.IDCardActivity;
import com.ct.realname.ui.kefu.KefuWeb;
import com.ct.realname.ui.newuser.SimCertificationActivity;
import com.ct.realname.util.Log;

/**
 * 激活结果页
 */
public class NumberActivationActivity extends BaseActivity {
    private Button mBtn;
    private TextView timeFail;
    private TextView timeSusccess;
    private ScrollView fail;
    private ScrollView success;
    private String time;
    private String status;
    private Button orange_btn;
    private Button orange_btn2;
    private TextView desTitle;
    private TextView desDetails;
    public String innerText;
    public String innerTitle;
    public String type;
    public String orderId = "";
    public String simCardNo = "";
    private String mobile;
    private TextView onlinebutton;

    @Override
    protected void initViews() {
        setContentView(R.layout.number_activation_activity);
        getData();
        initView();
    }

    private void getData() {
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null) {
            time = bundle.getString("time");
            status = bundle.getString("status");
            innerText=bundle.getString("innerText");
            innerTitle=bundle.getString("innerTitle");
            mobile=bundle.getString("mobile");
            // The preference reads sit inside the null check, so without extras orderId and
            // simCardNo keep their empty-string defaults and type stays null.
            orderId = SharePreferencePersistance.readConfig(NumberActivationActivity.this,"orderId", "");
            simCardNo = SharePreferencePersistance.readConfig(NumberActivationActivity.this,"simCardNo", "");
            type = SharePreferencePersistance.readConfig(NumberActivationActivity.this,"type", "");
        }
    }

    private void initView() {
        timeFail = (TextView) findViewById(R.id.tv_fail_time);
        mBtn = (Button) findViewById(R.id.btn_load);
        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the tap through TrackingHelper before opening the page with ACTION_VIEW,
                // which hands the address to whatever app handles it.
                TrackingHelper.trkAppAction("立即下载");
                Uri uri=Uri.parse("http://wapzt.189.cn/xiazai?channelid=2");
                Intent intent=new Intent(Intent.ACTION_VIEW,uri);
                startActivity(intent);
            }
        });
        onlinebutton= (TextView) findViewById(R.id.onlinebutton);
        desTitle = (TextView) findViewById(R.id.des_title);
        desDetails = (TextView) findViewById(R.id.des_details);
        timeSusccess = (TextView) findViewById(R.id.tv_activation_time);
        fail = (ScrollView) findViewById(R.id.sv_fail);
        success = (ScrollView) findViewById(R.id.sv_success);
        orange_btn = (Button) findViewById(R.id.orange_btn);
        orange_btn2 = (Button) findViewById(R.id.orange_btn2);
        orange_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppManager.appExit(NumberActivationActivity.this);
                finish();
            }
        });
        orange_btn2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // MainActivity is started first, so the certification screen OneHourToJudge starts
                // lands on top of it. This page finishes only after both have been started.
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), MainActivity.class);
                startActivity(intent);

                OneHourToJudge(orderId,simCardNo,type);

                finish();
            }
        });
        onlinebutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NumberActivationActivity.this, KefuWeb.class);
                intent.putExtra("code","502");
                intent.putExtra("phone",mobile);
                startActivity(intent);
            }
        });
        // Status "1" selects the failure layout and "0" the success layout; any other value
        // changes neither panel's visibility, so both stay as the layout defines them.
        if(status.equals("1")){
            fail.setVisibility(View.VISIBLE);
            success.setVisibility(View.GONE);
            timeFail.setText(time);
            desTitle.setText(innerTitle);
            desDetails.setText(innerText);
            orange_btn2.setText("确认");
        }else if(status.equals("0")){
            success.setVisibility(View.VISIBLE);
            fail.setVisibility(View.GONE);
            timeSusccess.setText(time);
            orange_btn.setText("确认");
        }
    }

    //获取1小时先判断
    private void OneHourToJudge(String orderId,String simCardNo,String type) {
        Log.i("db", "开始激活认证");
        Boolean hasRecord;
        String iccId;
        String saveTime;
        long time;
        long saveTimeMillis;
        MyICCIDDao myICCIDDao=MyICCIDDao.getInstance();
        // Makes three lookups by the same orderId: the stored ICCID, its save time as a
        // millisecond string, and a cursor used only to check that a row exists.
        iccId=myICCIDDao.selectIccIdByOrderId(orderId);
        saveTime=myICCIDDao.selectSaveTimeByOrderId(orderId);
        long nowTime = System.currentTimeMillis();
        // An empty or null save time counts as 0, so the age becomes the full current epoch time
        // and the one-hour test fails; a non-numeric string would throw NumberFormatException.
        saveTimeMillis=Long.parseLong(TextUtils.isEmpty(saveTime) ? "0" : saveTime);
        time=nowTime-saveTimeMillis;
        Cursor mCursor=myICCIDDao.selectByOrderId(orderId);
        // moveToFirst returns false for an empty result, and that becomes hasRecord; the cursor is
        // closed right after, since only this flag is needed.
        hasRecord =mCursor.moveToFirst();
        mCursor.close();
        //大于1小时数据可能已经被清除
        if(!(time<(60*60*1000) && !TextUtils.isEmpty(iccId)&&!TextUtils.isEmpty(saveTime)&&hasRecord)){
            Log.i("db", "大于一小时:---saveTime"+saveTimeMillis+"-----time----"+time+"----orderId:"+orderId+"sim:"+simCardNo+"type"+type+"iccId"+iccId+"--cursor--"+hasRecord);
            Intent intent = new Intent();
            Bundle mBundle = new Bundle();
            mBundle.putString("orderId", orderId);// 将自定义的对象数据传到下页面
            mBundle.putString("simCardNo", simCardNo);
            // type is sent under the key "isXiaoBai" along with orderId and simCardNo, so the next
            // screen gets all three saved preference values.
            mBundle.putString("isXiaoBai", type);// 将自定义的对象数据传到下页面
            intent.putExtras(mBundle);
            intent.setClass(this, SimCertificationActivity.class);
            startActivity(intent);
        }else{
            Log.i("db", "小于一小时:---saveTime"+saveTimeMillis+"-----time----"+time+"----orderId:"+orderId+"sim:"+simCardNo+"type"+type+"iccId"+iccId+"--cursor--"+hasRecord);
            Intent intent = new Intent();
            Bundle mBundle = new Bundle();
            mBundle.putString("orderId", orderId);// 将自定义的对象数据传到下页面
            intent.putExtras(mBundle);
            intent.setClass(this, IDCardActivity.class);
            startActivity(intent);
        }
    }
}
