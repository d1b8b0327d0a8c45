/*
 * Shows a failed verification result and, when the button is pressed, decides where the user
 * retries. The status, title and body texts come from the intent extras, while the order id, SIM
 * card number and type come from shared preferences. On click, the local ICCID store is checked
 * for the order. If it has a record, an ICCID and a save time less than an hour old, the order id,
 * ICCID and PUK go to the ID-card screen and this screen closes. Otherwise one of two SIM screens,
 * chosen by type, opens on top of this one.
 */
package com.ct.realname.ui.Result;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ct.realname.R;
import com.ct.realname.SharePreferencePersistance;
import com.ct.realname.db.MyICCIDDao;
import com.ct.realname.ui.common.BaseActivity;
import com.ct.realname.ui.idcard.IDCardActivity;
import com.ct.realname.ui.newuser.SimCertificationActivity;
import com.ct.realname.ui.newuser.SimOneActivity;
import com.ct.realname.util.Log;

public class VerifyFailActivity extends BaseActivity {
    private TextView mTextView;
    private Button mButton;
    /**
     * When extras exist, getData replaces these with one-argument Bundle.getString results, which
     * are null for absent keys, so the empty defaults only hold when no extras arrive.
     */
    public String statusDescription = "";
    public String orderId = "";
    public String type;
    public String simCardNo = "";
    private TextView desDetails;
    public String innerText = "";
    public String innerTitle = "";

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_verify_fail);
        // getData must run before the texts are set, because the setText calls below read the
        // fields it fills.
        getData();
        mTextView = (TextView) findViewById(R.id.tv_activation_time);
        desDetails = (TextView) findViewById(R.id.des_details);

        mTextView.setText(statusDescription + "\n\n\n" + innerTitle);
        desDetails.setText(innerText);
        mButton = (Button) findViewById(R.id.fail_orange_btn);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //一小时内有效，并且有读卡信息-----然后读取的是本地的数据
                OneHourToJudge(orderId, simCardNo, type);
            }
        });
    }

    private void getData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            statusDescription = bundle.getString("time");
            innerText = bundle.getString("innerText");
            innerTitle = bundle.getString("innerTitle");
            // The three order values come from shared preferences, with "" when a key is unset,
            // not from the intent.
            orderId = SharePreferencePersistance.readConfig(this, "orderId", "");
            simCardNo = SharePreferencePersistance.readConfig(this, "simCardNo", "");
            type = SharePreferencePersistance.readConfig(this, "type", "");
        }
    }

    /**
     * Reads the ICCID, save time and PUK for the order, measures how old the save is, and checks
     * that a row exists. Only a fresh, complete record takes the user straight to ID-card capture.
     * Anything else restarts from a SIM screen.
     */
    private void OneHourToJudge(String orderId, String simCardNo, String type) {
        Log.i("db", "开始激活认证");
        MyICCIDDao iccidDao = MyICCIDDao.getInstance();
        String iccId = iccidDao.selectIccIdByOrderId(orderId);
        String saveTime = iccidDao.selectSaveTimeByOrderId(orderId);
        String puk = iccidDao.selectPukByOrderId(orderId);
        long time = System.currentTimeMillis();
        // An empty save time parses as 0, so the elapsed time becomes the whole current epoch
        // time, far past an hour. The condition below also rejects an empty saveTime on its own.
        long saveTimeMillis = Long.parseLong(TextUtils.isEmpty(saveTime) ? "0" : saveTime);
        time = time - saveTimeMillis;
        //查询订单库的这个订单号记录是否存在。
        Cursor cursor = iccidDao.selectByOrderId(orderId);
        // Only the row's existence matters, so the cursor is closed right after the check.
        Boolean hasRecord = cursor.moveToFirst();    //cursor.moveToFirst() ====true对应的是有    false对应的是没有
        cursor.close();
        // 1000 * 60 * 60 is 3,600,000 ms. For a record saved at T, a click at T+59 min gives
        // 3,540,000, which takes this branch; a click at T+61 min gives 3,660,000, which takes the
        // else branch.
        if (time < 1000 * 60 * 60 && !TextUtils.isEmpty(iccId) && !(TextUtils.isEmpty(saveTime)) && (hasRecord == true)) {
            Log.i("db", "此订单号在数据库有记录");
            //小于一小时
            Log.i("db", "小于一小时:" + "---saveTime" + saveTimeMillis + "-----time----" + time + "----orderId:" + orderId + "sim:" + simCardNo + "type" + type + "iccId" + iccId + "--cursor--" + hasRecord + "puk" + puk);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("orderId", orderId);
            bundle.putString("iccId", iccId);
            bundle.putString("puk", puk);
            intent.putExtras(bundle);
            intent.setClass(VerifyFailActivity.this, IDCardActivity.class);
            startActivity(intent);
            // Only this branch finishes the activity, so after a SIM screen opens, back returns
            // here.
            finish();
        } else {
            //iccid和保存时间其中一个为空、无记录或者大于一小时
            Log.i("db", "大于一小时:" + "---saveTime" + saveTimeMillis + "-----time----" + time + "----orderId:" + orderId + "sim:" + simCardNo + "type" + type + "iccId" + iccId + "--cursor--" + hasRecord + "puk" + puk);
            // Type "1" or "2" opens SimCertificationActivity and any other value opens
            // SimOneActivity. Both bundles are identical, and type travels under the key
            // "isXiaoBai".
            if (type.equals("1") || type.equals("2")) {
                //是晓白卡
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("orderId", orderId);
                bundle.putString("simCardNo", simCardNo);
                bundle.putString("isXiaoBai", type);
                intent.putExtras(bundle);
                intent.setClass(VerifyFailActivity.this, SimCertificationActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("orderId", orderId);
                bundle.putString("simCardNo", simCardNo);
                bundle.putString("isXiaoBai", type);
                intent.putExtras(bundle);
                intent.setClass(VerifyFailActivity.this, SimOneActivity.class);
                startActivity(intent);
            }

        }
    }
}
