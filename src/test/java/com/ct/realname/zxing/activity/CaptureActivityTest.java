package com.ct.realname.zxing.activity;

import android.content.Intent;

import com.ct.realname.AppTest;
import com.ct.realname.MainActivity;
import com.ct.realname.R;
import com.ct.realname.ui.idcard.CertificationActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The QR scan of the 实名认证 tab: a preview frame holding a link resolves the order like the deep link. */
public class CaptureActivityTest extends AppTest {

    private static final int W = 640, H = 480;

    /** An NV21 frame of the default preview size: white, with the QR code of the text in the middle (none for null). */
    static byte[] frame(String text) throws Exception {
        byte[] frame = new byte[W * H * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        Arrays.fill(frame, 0, W * H, (byte) 255);
        if (text != null) {
            BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            int left = (W - qr.getWidth()) / 2, top = (H - qr.getHeight()) / 2;
            for (int y = 0; y < qr.getHeight(); y++) {
                for (int x = 0; x < qr.getWidth(); x++) {
                    if (qr.get(x, y)) frame[(top + y) * W + left + x] = 0;
                }
            }
        }
        return frame;
    }

    @Test
    public void qrLinkOpensCertificationWithTheOrder() throws Exception {
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        capture.onPreviewFrame(frame("https://capp.example/qr?LinkType=23&Link=RNQR23A7K2"), null);
        assertTrue(capture.isFinishing());

        Intent next = waitStarted(capture);
        assertEquals(CertificationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("RN2503000034", next.getStringExtra("orderId"));
        assertEquals("田建设", next.getStringExtra("name"));
        assertEquals("440106197708141333", next.getStringExtra("idCard"));
        assertEquals("23", next.getStringExtra("type"));
    }

    @Test
    public void frameWithoutLinkTypeToastsAndFinishes() throws Exception {
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        capture.onPreviewFrame(frame(null), null);
        assertFalse(capture.isFinishing());

        capture.onPreviewFrame(frame("https://capp.example/qr?Link=RNQR23A7K2"), null);
        assertEquals("平台数据异常:未知的链接类型", waitToast());
        assertTrue(capture.isFinishing());
        assertNull(Shadows.shadowOf(capture).getNextStartedActivity());
    }

    @Test
    public void scanIconOfTheTabStartsCapture() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.scan).performClick();
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), next.getComponent().getClassName());
    }
}
