/*
 * Shows a progress bar while it polls the server for an order's verification result, then routes
 * by the returned code. A worker thread counts from 0 to 100 every 300 ms and hands each value to
 * a main-thread handler, which takes about 30 s in all. Codes 504, 506, 538 and 539 open the fail,
 * success, manual-review and recheck screens and finish this one. Other codes, or an exception
 * while reading the answer, schedule another query 5 s later within the retry limits. If code is
 * still "503" when the bar reaches 100, the busy screen opens.
 */
package com.ct.realname.ui.Result;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ct.realname.R;
import com.ct.realname.RealNameApplication;
import com.ct.realname.SharePreferencePersistance;
import com.ct.realname.provider.web.OnResponseListener;
import com.ct.realname.provider.web.ServiceApi;
import com.ct.realname.provider.web.response.QueryOrderResponse;
import com.ct.realname.provider.web.response.Response;
import com.ct.realname.ui.common.BaseActivity;
import com.ct.realname.util.AppUtil;
import com.ct.realname.widget.SaundProgressBar;

/**
 * 认证中
 */
public class VerifyLoadingActivity extends BaseActivity {

    private SaundProgressBar mPbar;
    private TextView mTvProgress;
    /**
     * Percentage counter. The worker thread increments it; the retry checks read it on the main
     * thread, the handler shows the value each message carries.
     */
    private int progress = 0;
    /**
     * Starts at 1 and is incremented just before each retry, which is allowed while it is at most
     * 6. Counts 1 through 7 each issue one request, so there are at most seven queries.
     */
    private int queryCount = 1;
    private String phoneNum = "";
    private String mobile;
    private String orderId;
    /**
     * The handler opens the busy screen at 100% only while this still holds "503".
     */
    private String code = "503";
    private Thread thread;

    private void getData() {
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            phoneNum = bundle.getString("phoneNum");
            orderId = bundle.getString("orderId");
            mobile = bundle.getString("mobile");
            // An empty or missing mobile falls back to the application-wide userphone.
            if (TextUtils.isEmpty(mobile)) {
                mobile = RealNameApplication.userphone;
            }
        }
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_verify_loading);
        mPbar = (SaundProgressBar) findViewById(R.id.progress_bar);
        mTvProgress = (TextView) findViewById(R.id.tv_progress);
        queryCount = 1;
        mTvProgress.setText("0%");
        mPbar.setMax(100);
        mPbar.setProgress(0);
        mPbar.setVisibility(View.VISIBLE);

        getData();

        // The first query is sent before the counting thread starts, and the two then run side by
        // side.
        queryOrder();

        thread = new Thread(runnable);
        thread.start();
    }

    private Message message;
    /**
     * The no-argument Handler binds to the looper of the thread that creates it, here the main
     * thread that constructs the activity, so handleMessage may touch the views.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int pro = msg.what;
            mPbar.setProgress(pro);
            mTvProgress.setText(pro + "%");

            //是否显示网络忙的页面
            if (pro == 100 && code.equals("503")) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), VerifyBusyActivity.class);
                startActivity(intent);
            }

        }
    };

    Runnable runnable = new Runnable() {

        @Override
        public void run() {

            // This message is only used as a holder for the current value. sendEmptyMessage builds
            // a fresh message for each send.
            message = handler.obtainMessage();

            try {
                // Runs 101 times. Post-increment sends 0, 1, … 100 while progress ends at 101,
                // with 300 ms sleeps adding up to about 30.3 s.
                for (int i = 0; i <= 100; i++) {
                    message.what = progress++;
                    handler.sendEmptyMessage(message.what);
                    Thread.sleep(300);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    };

    private void queryOrder() {
        // Reads the saved token, with "" when none is stored.
        String token = SharePreferencePersistance.readConfig(this, "Last_Token", "");
        ServiceApi.requestQueryOrder(this, orderId, AppUtil.getCurAppVerName(this), token, new OnResponseListener<QueryOrderResponse>() {

            @Override
            public void onSucceed(QueryOrderResponse response) {
                QueryOrderResponse data = response.dataObject;
                try {
                    String turnCode = data.turnCode;
                    // Any answered code other than "503", even an unknown one, keeps the busy
                    // screen from opening; a null code leaves it as it was.
                    code = turnCode != null ? turnCode : code;
                    Intent intent;
                    if (turnCode != null) {
                        switch (turnCode) {
                            // Passes the same three keys that VerifyFailActivity reads.
                            case "504":
                                intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putString("time", data.statusDescription);
                                bundle.putString("innerText", data.innerText);
                                bundle.putString("innerTitle", data.innerTitle);
                                intent.putExtras(bundle);
                                intent.setClass(getApplicationContext(), VerifyFailActivity.class);
                                startActivity(intent);
                                finish();
                                break;
                            case "506":
                                intent = new Intent();
                                Bundle bundle1 = new Bundle();
                                bundle1.putString("time", data.statusDescription);
                                bundle1.putString("innerText", data.innerText);
                                bundle1.putString("innerTitle", data.innerTitle);
                                intent.putExtras(bundle1);
                                intent.setClass(getApplicationContext(), VerifySuccessActivity.class);
                                startActivity(intent);
                                finish();
                                break;
                            case "538":
                                intent = new Intent();
                                intent.putExtra("phone", mobile);
                                intent.putExtra("mobile", mobile);
                                // The error title joins the status description and inner title
                                // with no separator.
                                intent.putExtra("errortitle", data.statusDescription + data.innerTitle);
                                intent.putExtra("errortext", data.innerText);
                                intent.setClass(VerifyLoadingActivity.this, NeedRengongActivity.class);
                                startActivity(intent);
                                finish();
                                break;
                            case "539":
                                intent = new Intent();
                                // Unlike 538, which sends mobile as "phone", this passes the
                                // phoneNum extra.
                                intent.putExtra("phone", phoneNum);
                                intent.putExtra("errortitle", data.statusDescription + data.innerTitle);
                                intent.putExtra("errortext", data.innerText);
                                intent.putExtra("mobile", mobile);

                                intent.setClass(VerifyLoadingActivity.this, RecheckingActivity.class);

                                startActivity(intent);
                                finish();
                                break;
                            default:
                                // The guard stops retrying after the seventh query or once the bar
                                // passes 85%, that is after about 25.5 s of counting. For example,
                                // at progress 86 nothing more is sent, and the screen then waits
                                // for the bar to reach 100.
                                if (queryCount <= 6 && progress <= 85) {
                                    new Handler().postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            queryCount++;
                                            queryOrder();
                                        }
                                    }, 5000);
                                }
                                break;
                        }
                    }
                } catch (Exception e) {

                    // A failure while reading the answer, such as a missing data object, retries
                    // under the same limits.
                    if (queryCount <= 6 && progress <= 85) {
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                queryCount++;
                                queryOrder();
                            }
                        }, 5000);
                    }
                }
            }

            @Override
            public void onError(Response error) {
                try {
                    // If reading the error description throws, the generic network-error string is
                    // shown instead. Neither path retries, so only the bar and the busy-screen
                    // rule remain.
                    showToast(VerifyLoadingActivity.this, error.errorDescription);
                } catch (Exception e) {
                    showToast(VerifyLoadingActivity.this, getString(R.string.net_error));
                }
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Interrupting wakes the sleeping worker so its loop stops.
        thread.interrupt();
        super.onDestroy();
    }

}
