/*
 * Ties the camera to the activity's lifecycle. onResume opens the camera and registers this class
 * as the preview callback, surfaceCreated attaches the preview surface and starts the frames, and
 * onPause tears everything down. Each frame goes to onPreviewFrame, which tries one ZXing decode
 * and finishes on the first success; frames without a code are dropped. The camera field and the
 * reader are shared by these callbacks.
 */
package com.evleRex.MyVodka.SCODE;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evleRex.MyVodka.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Barcode scanner: shows the camera's preview and decodes EAN-13, EAN-8 and UPC codes from its
 * frames. The code comes back under ZBarConstants.SCAN_RESULT; a camera that can't be opened
 * cancels with ERROR_INFO.
 */
public class Activity_Cam extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {
    /**
     * Null before onResume, after onPause and when opening failed; every use of the field checks
     * for that.
     */
    private Camera camera;
    /**
     * Kept for the activity's whole life, so the hints set once in onCreate apply to every frame.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_cam);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Limiting the formats keeps each per-frame decode to these four product-code families
        // instead of trying every format.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
                BarcodeFormat.UPC_A, BarcodeFormat.UPC_E));
        // Spends more time on each frame in order to find codes that are harder to read.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
        ((SurfaceView) findViewById(R.id.preview)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // With no argument, Camera.open opens the first back-facing camera and returns null
            // when there is none. A camera already in use throws instead, and that is caught here.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            setResult(RESULT_CANCELED, new Intent().putExtra(ZBarConstants.ERROR_INFO, "Не удалось открыть камеру"));
            finish();
            return;
        }
        // The callback is in place before the preview starts, so the first frame already reaches
        // onPreviewFrame.
        camera.setPreviewCallback(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is cleared first, so no frame is delivered for a camera that is being
            // released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The default NV21 preview data starts with a full-resolution Y plane, which is all
        // PlanarYUVLuminanceSource reads; the crop covers the whole frame.
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            // decodeWithState keeps the hints set in onCreate, whereas the plain decode call would
            // reset them.
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            setResult(RESULT_OK, new Intent().putExtra(ZBarConstants.SCAN_RESULT, result.getText())
                    .putExtra(ZBarConstants.SCAN_RESULT_TYPE, result.getBarcodeFormat().toString()));
            finish();
        } catch (Exception notFound) {
            // в этом кадре кода нет - ждём следующий
        } finally {
            // Runs on every path, so the next frame starts without state left over from this
            // decode.
            reader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Starts the preview only if onResume managed to open the camera; an I/O failure here
        // means no preview and no frames.
        try {
            if (camera != null) {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            }
        } catch (java.io.IOException e) {
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
