/*
 * Downloads an agreement for one order as an image and shows it in a zoomable view. initViews
 * shows the progress view, reads "orderId" from the extras and builds the request URL from the
 * server base, the channel id, the token saved under "Last_Token" and the order id, then starts a
 * background thread. That thread calls loadImageFromUrl and posts the bitmap, or null, to handler.
 * handler runs on the main thread, closes the progress view and either shows the image or reveals
 * the fallback layout.
 */
package com.ct.realname.ui.newuser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.ct.realname.constants.Global;
import com.ct.realname.R;
import com.ct.realname.SharePreferencePersistance;
import com.ct.realname.ui.common.BaseActivity;
import com.ct.realname.util.AppUtil;
import com.ct.realname.widget.ZoomableImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/*
 * 用途：预览电子协议
 */
public class AgreementActivity extends BaseActivity {

    private String url;
    private ZoomableImageView mImageView;

    private String orderId;

    private LinearLayout layout;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_agreement);
        showProgressView(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            orderId =  bundle.getString("orderId");
        }

        mImageView = findViewById(R.id.iv_agreement);
        layout = findViewById(R.id.layout_defal);

        // When there are no extras, orderId stays null and string concatenation puts the text
        // "null" into the query.
        url = Global.SERVER_URL + "/agreement/pdf?channel="+AppUtil.getChannelId(this)+"&accessToken="+SharePreferencePersistance.readConfig(this, "Last_Token", "")+"&orderId="+orderId;

        new Thread(){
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
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * it is bound to the main looper and may touch views. A message whose obj is null selects the
     * fallback layout, and so does the empty message sent when the thread catches an exception.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            dissProgressView();
            Bitmap bitmap = (Bitmap) msg.obj;
            if(bitmap!=null){
                layout.setVisibility(View.GONE);
                mImageView.setImageBitmap(bitmap);
                mImageView.zoomTo(2.8f);
            }else{
                layout.setVisibility(View.VISIBLE);
            }


            super.handleMessage(msg);

        }
    };

    /**
     * Returns null on a non-200 status, on any exception or when the bytes do not decode; the
     * finally block disconnects the connection in every case.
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
            connection.connect();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                in = connection.getInputStream();
                if (in != null) {
                    byte[] data = readInputStream(in);
                    opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = false;
                    // A sample size of 2 halves both dimensions, so a 2000x2800 page decodes to
                    // 1000x1400, a quarter of the pixels.
                    opts.inSampleSize = 2;
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
                    return bitmap;
                }
            }
        } catch (Exception e) {
            bitmap = null;
        } finally {
            if (connection != null) connection.disconnect();
        }
        return bitmap;
    }

    //将服务器返回的输入流转换成字节数组
    public  byte[] readInputStream(InputStream instream) throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        // Copies in 1024-byte chunks until read returns -1 at end of stream, so the result holds
        // exactly the bytes received; for example, 2500 bytes take reads of 1024, 1024 and 452.
        while ((len = instream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        byte[] data = outStream.toByteArray();
        outStream.close();
        instream.close();
        outStream.flush();
        return data;
    }
}
