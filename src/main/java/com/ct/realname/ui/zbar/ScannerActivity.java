/*
 * Scans barcodes from the live camera preview until one decodes, then reports it through onCode.
 * The camera is opened in onResume and released in onPause. The preview starts only once both the
 * camera and the drawing surface exist. Every frame is tried upright, then rotated. getLayoutId,
 * getFormats and onCode are the points a subclass can change.
 */
package com.ct.realname.ui.zbar;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.widget.Toast;

import com.ct.realname.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * 扫描SIM卡条形码(SN/ICCID)。Started for result; the first code read comes back as RESULT_OK
 * with its text under the extra "result". Back cancels.
 * Each NV21 preview frame of the camera's preview size goes to onPreviewFrame; only its Y plane
 * (width*height bytes) is read, as it is and turned by 90 degrees.
 * CaptureActivity scans QR codes the same way and hands the text on through onCode.
 */
public class ScannerActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera camera;
    private SurfaceHolder holder;
    private boolean hasSurface;
    /**
     * Set after the first successful decode, so frames still queued before finish cannot report a
     * second result.
     */
    private boolean done;
    /**
     * One reader is reused for every frame, and its hints are set once in onCreate.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId());
        holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        holder.addCallback(this);

        // The hints limit decoding to the formats from getFormats, read text as UTF-8 and let the
        // reader spend more effort on each frame.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, getFormats());
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
    }

    protected int getLayoutId() {
        return R.layout.activity_scanner;
    }

    protected Set<BarcodeFormat> getFormats() {
        return EnumSet.of(BarcodeFormat.CODE_128, BarcodeFormat.CODE_39,
                BarcodeFormat.CODE_93, BarcodeFormat.CODABAR, BarcodeFormat.ITF, BarcodeFormat.EAN_13,
                BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.QR_CODE);
    }

    /** The first code read: answered to the caller under "result". */
    protected void onCode(String text) {
        Intent intent = new Intent();
        intent.putExtra("result", text);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open with no argument opens the first back-facing camera and returns null
            // when the device has none, which the null check below handles. A RuntimeException
            // means the camera is busy or access was refused.
            camera = Camera.open();
        } catch (RuntimeException e) {
            Toast.makeText(this, "无法打开相机,请检查相机权限", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if (camera == null) {
            finish();
            return;
        }
        // Turns only the on-screen preview for portrait. The frames passed to onPreviewFrame keep
        // the sensor layout, which is why a rotated copy is also tried.
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(this);
        startPreview();
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            // The callback is cleared before release, so no frame arrives for a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    private void startPreview() {
        // Called from both onResume and surfaceCreated. Whichever of the two comes second actually
        // starts the preview, since it needs both the camera and the surface.
        if (camera != null && hasSurface) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (done || camera == null || data == null) {
            return;
        }
        // The preview size is read on every frame, so the buffer is sliced with the dimensions it
        // was captured at.
        Camera.Size size = camera.getParameters().getPreviewSize();
        String text = decode(data, size.width, size.height);
        if (text == null) {
            // 竖屏持机时条码在预览帧里是竖的,转90度再试一次
            byte[] rotated = new byte[size.width * size.height];
            for (int y = 0; y < size.height; y++) {
                for (int x = 0; x < size.width; x++) {
                    // Worked example with width 4 and height 3: pixel (0,0) goes to index 2, the
                    // end of the first row of a 3-wide, 4-tall image, so the frame is turned 90
                    // degrees clockwise.
                    rotated[x * size.height + size.height - 1 - y] = data[y * size.width + x];
                }
            }
            // Width and height are swapped to match the rotated buffer.
            text = decode(rotated, size.height, size.width);
        }
        if (text != null) {
            done = true;
            onCode(text);
        }
    }

    private String decode(byte[] yuv, int width, int height) {
        try {
            // Reads only the first width*height bytes, the luminance plane, over the whole frame
            // with no crop and no mirroring.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false);
            // decodeWithState keeps the hints set in onCreate instead of replacing them as a plain
            // decode call would.
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            // ReaderException covers frames with no readable code, which is the usual case.
            // Returning null makes the caller try the rotated frame or wait for the next one.
            return null;
        } finally {
            // Reset after every attempt, whether or not a code was found, so nothing from one
            // frame carries into the next.
            reader.reset();
        }
    }
}
