/*
 * Tests that ScannerActivity reads a Code 128 barcode from a camera preview frame built in memory
 * and returns it as "result", and that SimCertificationActivity and JDActivity put that number
 * into their ICCID field. Frames go straight to onPreviewFrame, so no camera is involved.
 * openScanner must run before handBack, because it records in asked the request that handBack
 * answers.
 */
package com.ct.realname.ui.zbar;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ct.realname.AppTest;
import com.ct.realname.R;
import com.ct.realname.ui.kefu.JDActivity;
import com.ct.realname.ui.newuser.SimCertificationActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Issue 5: the SIM number's barcode read off a camera preview frame fills the ICCID field of the screen that asked. */
public class ScannerActivityTest extends AppTest {

    private static final int WIDTH = 640, HEIGHT = 480; // Robolectric's default preview size
    private static final String ICCID = "8986032501736867103";

    /** An NV21 frame, white, with the Code 128 barcode of text centred; turned, the bars run across the frame. */
    private static byte[] frame(String text, boolean turned) {
        // NV21 is a full-size Y plane of WIDTH * HEIGHT bytes followed by half-resolution
        // interleaved chroma, so 640 * 480 * 3 / 2 = 460800 bytes.
        byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
        // The Y plane at 255 makes every pixel white.
        Arrays.fill(frame, 0, WIDTH * HEIGHT, (byte) 255);
        // Chroma of 128 is neutral, so the frame has no colour.
        Arrays.fill(frame, WIDTH * HEIGHT, frame.length, (byte) 128);
        if (text != null) {
            // Upright the bars run along the 640-pixel width, so 560 fits; turned they run along
            // the 480-pixel height, so 440 is asked instead; height is 160 either way.
            BitMatrix code = new Code128Writer().encode(text, BarcodeFormat.CODE_128, turned ? 440 : 560, 160);
            // Turned swaps the sides: for a 440 by 160 matrix, w = 160 and h = 440.
            int w = turned ? code.getHeight() : code.getWidth(), h = turned ? code.getWidth() : code.getHeight();
            // Centres the code: upright with a 560 by 160 matrix, left = (640 - 560) / 2 = 40 and
            // top = (480 - 160) / 2 = 160.
            int left = (WIDTH - w) / 2, top = (HEIGHT - h) / 2;
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Turned reads the matrix transposed, so a frame row follows a matrix column;
                    // a set bit is a bar.
                    if (turned ? code.get(y, x) : code.get(x, y)) {
                        // Only Y bytes are written, set to 0 for black, at row times WIDTH plus
                        // column.
                        frame[(top + y) * WIDTH + left + x] = 0;
                    }
                }
            }
        }
        return frame;
    }

    /**
     * The request the caller made; handBack returns the result against it so the caller can match
     * it.
     */
    private Intent asked;

    /** Taps the scan button of caller: it asks for a ScannerActivity result; builds that scanner. */
    private ScannerActivity openScanner(Activity caller, int button) {
        caller.findViewById(button).performClick();
        asked = Shadows.shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(ScannerActivity.class.getName(), asked.getComponent().getClassName());
        // setup runs the scanner through create, start and resume, as a shown screen would be.
        return Robolectric.buildActivity(ScannerActivity.class, asked).setup().get();
    }

    /** The scanner has answered with the ICCID; its answer goes back to caller. */
    private void handBack(Activity caller, ScannerActivity scanner) {
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(scanner).getResultCode());
        assertEquals(ICCID, Shadows.shadowOf(scanner).getResultIntent().getStringExtra("result"));
        // Hands the scanner's result intent to the caller as if it came back from the request
        // recorded in asked.
        Shadows.shadowOf(caller).receiveResult(asked, Activity.RESULT_OK, Shadows.shadowOf(scanner).getResultIntent());
    }

    @Test
    public void scannedNumberFillsSimCheck() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimCertificationActivity.class)
                .putExtra("orderId", "RN2503000001").putExtra("simCardNo", ICCID).putExtra("isXiaoBai", "1");
        SimCertificationActivity sim = start(SimCertificationActivity.class, intent);

        // a frame without a barcode goes unanswered; the next one, holding it, is read
        ScannerActivity scanner = openScanner(sim, R.id.saoyisao);
        // A blank frame (no text) is read without result, so the scanner must keep running and not
        // finish.
        scanner.onPreviewFrame(frame(null, false), null);
        assertFalse(scanner.isFinishing());
        scanner.onPreviewFrame(frame(ICCID, false), null);
        handBack(sim, scanner);
        assertEquals(ICCID, ((EditText) sim.findViewById(R.id.et_input_iccid)).getText().toString());
    }

    @Test
    public void barcodeAcrossThePreviewFillsJdCard() {
        JDActivity jd = start(JDActivity.class, new Intent(RuntimeEnvironment.getApplication(), JDActivity.class));
        ScannerActivity scanner = openScanner(jd, R.id.jdsaoyisao);
        // The turned frame has its bars across the preview, so this test covers reading a barcode
        // in that orientation.
        scanner.onPreviewFrame(frame(ICCID, true), null);
        handBack(jd, scanner);
        assertEquals(ICCID, ((EditText) jd.findViewById(R.id.et_iccid)).getText().toString());
    }
}
