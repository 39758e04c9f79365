/*
 * Runs a one-shot QR scan. onCreate preloads the abort result, surfaceCreated opens the default
 * camera and feeds preview frames to onPreviewFrame, and the first frame that decodes replaces the
 * result and finishes. The done flag ignores frames that arrive after a hit. releaseCamera,
 * reached from onPause, surfaceDestroyed or a failed open, clears the frame callback before
 * stopping and releasing, so no frame is delivered for a freed camera.
 */
package com.dallatro.smarthomecellphone.capture;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * QR scanner (AddElectricActivity, request 10666): shows the camera preview, decodes each preview
 * frame as a QR code and returns the text as extra "result". Leaving without a code returns
 * result code 10667, which the caller treats as "abort adding".
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final int RESULT_ABORT = 10667;

    private Camera camera;
    private final QRCodeReader reader = new QRCodeReader();
    private boolean done = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView preview = new SurfaceView(this);
        setContentView(preview);
        preview.getHolder().addCallback(this);
        // Set before anything else so that any exit other than a decode reports abort.
        setResult(RESULT_ABORT, new Intent());
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            releaseCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    /** Decodes one NV21 preview frame; the first readable QR code ends the scan. */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (done || data == null || cam == null) {
            return;
        }
        // The luminance source needs the frame's width and height to find the Y plane, so they are
        // read from the camera's current preview size.
        Camera.Size size = cam.getParameters().getPreviewSize();
        String text = decode(data, size.width, size.height);
        if (text != null) {
            done = true;
            Intent intent = new Intent();
            intent.putExtra("result", text);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /** Returns the QR text found in the luminance plane of the frame, or null. */
    private String decode(byte[] yuv, int width, int height) {
        try {
            // In an NV21 frame the first width*height bytes are the Y plane. Cropping at 0,0 to
            // the full size decodes the whole frame, not mirrored.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv, width, height, 0, 0,
                    width, height, false);
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (Exception e) {
            return null;
        } finally {
            // Clears the reader's state after every frame, whether the decode succeeded or threw.
            reader.reset();
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_ABORT, new Intent());
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
