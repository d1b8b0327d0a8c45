/*
 * Shows the agreement produced after a successful submission and lets the user have it emailed.
 * initViews sets the layout, shows the progress view and calls getData to read the token, version,
 * phone, name and ID from the extras, then binds the views. This order matters because initData
 * builds the download URL from the token and version. initData loads the image on a background
 * thread and hands it to handler on the main thread, which reveals the email section only when a
 * bitmap arrived. sendEmail checks the address format, calls requestSendEmail and switches between
 * the send, success and fail panels.
 */
package com.ct.realname.ui.newuser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ct.realname.constants.Global;
import com.ct.realname.R;
import com.ct.realname.provider.web.OnResponseListener;
import com.ct.realname.provider.web.ServiceApi;
import com.ct.realname.provider.web.response.Response;
import com.ct.realname.provider.web.response.model.SEResponse;
import com.ct.realname.ui.common.BaseActivityNoExit;
import com.ct.realname.util.Log;
import com.ct.realname.util.TextUtil;
import com.ct.realname.widget.TitleBar;
import com.ct.realname.widget.ZoomableImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * 用途：预览电子协议
 */
public class NewAgreementSuccessActivity extends BaseActivityNoExit implements View.OnClickListener {

    private TitleBar titleBar;

    private RelativeLayout rl_sendEail;

    /**
     * Three panels in the email section; the send-more button and the two email callbacks each
     * show one of them and hide the other two.
     */
    private LinearLayout send, send_success, send_fail;

    private TextView success_text, fail_text;

    private EditText emailAddress;

    private Button btn_send, btn_back, btn_send_onemore;

    private String url, source = "20002";

    private ZoomableImageView mImageView;

    private String token, version, phone, name, idCard, vCode;

    private LinearLayout layout;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_agreement2);
        showProgressView(this);
        getData();

        mImageView = findViewById(R.id.iv_agreement);
        layout = findViewById(R.id.layout_defal);

        titleBar = findViewById(R.id.titleBar);
        rl_sendEail = findViewById(R.id.sendEMail);

        send = findViewById(R.id.send);

        send_success = findViewById(R.id.send_success);
        send_fail = findViewById(R.id.send_fail);

        success_text = findViewById(R.id.success_text);
        fail_text = findViewById(R.id.fail_text);

        emailAddress = findViewById(R.id.emailAddress);

        btn_send = findViewById(R.id.btn_send);
        btn_back = findViewById(R.id.btn_back);
        btn_send_onemore = findViewById(R.id.btn_send_onemore);
        // Listeners and the download start only after every view is bound, because handler writes
        // to layout, mImageView, rl_sendEail and send.
        initListener();
        initData();
    }

    /**
     * Only reads values: an absent key leaves its field null, and a missing bundle leaves all of
     * them null.
     */
    private void getData() {
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {

            token = bundle.getString("token");
            version = bundle.getString("version");
            phone = bundle.getString("phone");
            idCard = bundle.getString("idCard");
            name = bundle.getString("name");
            version = bundle.getString("version");
        }
    }

    private void initListener() {
        btn_send.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        btn_send_onemore.setOnClickListener(this);

        titleBar.setBackClickEnable(true);
        titleBar.setOnBackButtonPressed(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
        // Unlike AgreementActivity, the token comes from the extras rather than from saved
        // preferences; a null token or version appears in the query as the text "null".
        url =  Global.SERVER_URL + "/download?token=" + token + "&version=" + version;

        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Bitmap bitmap = loadImageFromUrl(url);
                    Message message = new Message();
                    message.obj = bitmap;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    handler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    /**
     * Bound to the main looper because it is created with the activity on the main thread. A null
     * obj, whether from a failed load or from the empty message, shows the fallback layout and
     * hides the email section.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            dissProgressView();
            Bitmap bitmap = (Bitmap) msg.obj;
            if (bitmap != null) {
                layout.setVisibility(View.GONE);
                mImageView.setImageBitmap(bitmap);
                mImageView.zoomTo(2.8f);
                rl_sendEail.setVisibility(View.VISIBLE);
                send.setVisibility(View.VISIBLE);
            } else {
                layout.setVisibility(View.VISIBLE);
                rl_sendEail.setVisibility(View.GONE);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Same download as in AgreementActivity, with an explicit GET and a log line of the status. It
     * returns null on a non-200 status, on an exception or when the bytes do not decode, and it
     * always disconnects.
     */
    public Bitmap loadImageFromUrl(String url) {

        InputStream in;
        Bitmap bitmap = null;
        BitmapFactory.Options opts;
        HttpURLConnection connection = null;

        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(16000);
            connection.setRequestMethod("GET");
            connection.connect();
            Integer responseCode = connection.getResponseCode();
            String responseMessage = connection.getResponseMessage();
            Log.i("RN_CLIENT", "responseCOde" + responseCode + "responseMessage" + responseMessage);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                in = connection.getInputStream();
                if (in != null) {
                    byte[] data = readInputStream(in);
                    opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = false;
                    // Halves each dimension, so for example 1600x2400 decodes to 800x1200.
                    opts.inSampleSize = 2;
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
                    return bitmap;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        } finally {
            if (connection != null) connection.disconnect();
        }
        return bitmap;
    }

    //将服务器返回的输入流转换成字节数组
    public byte[] readInputStream(InputStream instream) throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        // Reads 1024 bytes at a time until -1 marks the end of the stream; the output array holds
        // exactly the bytes received.
        while ((len = instream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        byte[] data = outStream.toByteArray();
        outStream.close();
        instream.close();
        outStream.flush();
        return data;
    }

    /**
     * Back finishes with the default transition; the other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * btn_send_onemore goes back from the success or fail panel to the send panel so another
     * address can be tried; nothing here clears the email field.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case KeyEvent.KEYCODE_BACK:
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_send:
                sendEmail();
                break;
            case R.id.btn_send_onemore:
                rl_sendEail.setVisibility(View.VISIBLE);
                send.setVisibility(View.VISIBLE);
                send_fail.setVisibility(View.GONE);
                send_success.setVisibility(View.GONE);
                break;
        }
    }

    private void sendEmail() {
        String email = emailAddress.getText().toString();
        // The local part must start with a letter or digit, may have one '-', '|' or '.' next,
        // then needs at least one more letter or digit, and may add more separator-and-run groups.
        // After '@' come one or more labels, each ending in a dot, then at least two letters. A
        // local part of a single character is therefore rejected.
        String emailRegex = "^[a-z0-9A-Z][-|\\.]?[a-z0-9A-Z]+([-|\\.][a-z0-9A-Z]+)*@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";

        Pattern pattern = Pattern.compile(emailRegex);
        Matcher matcher = pattern.matcher(email);
        if (!matcher.matches()) {
            showToast(this, "请检查您邮箱格式是否正确");
        } else {
            showProgressView(this);
            // Both callbacks close the progress view. The server's errorDescription replaces the
            // panel text only when it is non-empty; otherwise the layout's text stays.
            ServiceApi.requestSendEmail(this, phone, name, idCard, version, email, new OnResponseListener<SEResponse>() {
                @Override
                public void onSucceed(SEResponse object) {
                    // 发送成功
                    dissProgressView();
                    rl_sendEail.setVisibility(View.VISIBLE);
                    send_success.setVisibility(View.VISIBLE);
                    send_fail.setVisibility(View.GONE);
                    send.setVisibility(View.GONE);
                    if(!TextUtil.isEmptyOrNull(object.errorDescription)){
                        success_text.setText(object.errorDescription);
                    }

                }

                @Override
                public void onError(Response failure) {
                    // 发送失败
                    dissProgressView();
                    rl_sendEail.setVisibility(View.VISIBLE);
                    send_fail.setVisibility(View.VISIBLE);
                    send_success.setVisibility(View.GONE);
                    send.setVisibility(View.GONE);
                    if(!TextUtil.isEmptyOrNull(failure.errorDescription)){
                        fail_text.setText(failure.errorDescription);
                    }

                }
            });
        }

    }

}
