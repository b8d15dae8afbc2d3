/*
 * A scanner screen where the camera and the preview surface can arrive in either order. onResume
 * opens the camera and surfaceCreated stores the holder, and whichever comes second calls
 * startPreview. Every preview frame goes through onPreviewFrame, which decodes the whole frame and
 * finishes on the first hit. onPause detaches the callback and releases the camera, so each resume
 * opens it again.
 */
package com.zennevio.atmos_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.zennevio.atmos_util.ToastUtils;

import java.io.IOException;

/**
 * 扫码页：相机预览帧（NV21）交给 zxing 解码，识别成功后以 RESULT_OK 返回 extra "barCode"
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * A single reader serves every frame, so onPreviewFrame resets it after each attempt.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private Camera camera;
    private SurfaceHolder holder;
    private int previewWidth;
    private int previewHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView surfaceView = new SurfaceView(this);
        setContentView(surfaceView);
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open() throws a RuntimeException when the camera is busy or blocked. It
            // returns null when the device has no back-facing camera. The null check below handles
            // both cases.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            ToastUtils.toast(this, "无法打开相机");
            finish();
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        // The mode is set only when the camera lists it, because setParameters throws on an
        // unsupported value.
        if (parameters.getSupportedFocusModes() != null
                && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        // Frames arrive as raw bytes with no size attached, so the preview size is stored here for
        // decoding.
        Camera.Size size = parameters.getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        camera.setPreviewCallback(this);
        // The holder stays null until surfaceCreated runs. If the surface is not ready yet,
        // surfaceCreated starts the preview later instead.
        if (holder != null) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            // The callback is removed before the preview stops and the camera is released, so no
            // frame reaches onPreviewFrame with a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        holder = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // After finish(), frames keep coming until onPause. This guard stops them from decoding
        // again and resetting the result.
        if (isFinishing()) {
            return;
        }
        // The first width*height bytes of an NV21 frame are the luminance plane. For a 640x480
        // preview that is the first 307200 bytes. The crop covers the full frame and the image is
        // not mirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewWidth, previewHeight,
                0, 0, previewWidth, previewHeight, false);
        try {
            String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            setResult(RESULT_OK, new Intent().putExtra("barCode", text));
            finish();
        } catch (NotFoundException e) {
            // 本帧未识别到条码，等待下一帧
        } finally {
            // Reset clears what the reader kept from this attempt, whether it succeeded or not,
            // before the next frame.
            reader.reset();
        }
    }
}
