// Stand-in for Qiniu short-video's recorder (com.qiniu.pili.droid.shortvideo): the back camera
// (android.hardware.Camera) previews on a SurfaceView, and android.media.MediaRecorder records
// H.264/AAC into an MP4 file.
// Use: prepare(surfaceView, outputPath) -> optional setVideoSize/setEncodingBitrate/setAudioChannels
// -> start() -> stop(listener) -> release().
package com.qiniu.pili.droid.shortvideo;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;

public class PLShortVideoRecorder implements SurfaceHolder.Callback {
    private static final String TAG = "PLShortVideoRecorder";
    private Camera camera;
    private MediaRecorder recorder;
    private SurfaceHolder holder;
    private String outputPath;
    private int videoWidth = 1280, videoHeight = 720, bitrate = 4_000_000, audioChannels = 1;

    /** Opens the back camera and previews it on {@code preview}; false when there is no camera. */
    public boolean prepare(SurfaceView preview, String outputPath) {
        this.outputPath = outputPath;
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            return false;
        }
        camera.setDisplayOrientation(orientation());
        holder = preview.getHolder();
        holder.addCallback(this);
        if (holder.getSurface() != null && holder.getSurface().isValid()) {
            surfaceCreated(holder);
        }
        return true;
    }

    /** Size of the encoded picture in the camera's (landscape) terms, e.g. 1280 x 720. */
    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    public void setEncodingBitrate(int bitsPerSecond) {
        bitrate = bitsPerSecond;
    }

    public void setAudioChannels(int channels) {
        audioChannels = channels;
    }

    /** Starts recording into the output path; false when the recorder can't start. */
    public boolean start() {
        if (camera == null || recorder != null) {
            return false;
        }
        new File(outputPath).getAbsoluteFile().getParentFile().mkdirs();
        camera.unlock();
        recorder = new MediaRecorder();
        recorder.setCamera(camera);
        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setVideoSize(videoWidth, videoHeight);
        recorder.setVideoEncodingBitRate(bitrate);
        recorder.setAudioChannels(audioChannels);
        recorder.setOrientationHint(orientation());
        recorder.setOutputFile(outputPath);
        recorder.setPreviewDisplay(holder.getSurface());
        try {
            recorder.prepare();
            recorder.start();
            return true;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "start failed", e);
            releaseRecorder();
            return false;
        }
    }

    /** Ends the recording; the listener gets the file, or a failure (the file is then deleted). */
    public void stop(PLVideoSaveListener listener) {
        if (recorder == null) {
            listener.onSaveVideoFailed("not recording");
            return;
        }
        String error = null;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stopping straight after start leaves no valid data
            error = "recording too short";
            new File(outputPath).delete();
        }
        releaseRecorder();
        if (error == null) {
            listener.onSaveVideoSuccess(outputPath);
        } else {
            listener.onSaveVideoFailed(error);
        }
    }

    /** Frees the recorder and the camera; call from the screen's onPause/onDestroy. */
    public void release() {
        releaseRecorder();
        if (holder != null) {
            holder.removeCallback(this);
        }
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "preview failed", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;
            camera.lock();
        }
    }

    /** Back camera sensors sit at 90 degrees; turn the picture against the display's rotation. */
    private static int orientation() {
        Context context = PLShortVideoEnv.context();
        int rotation = context == null ? Surface.ROTATION_0
                : ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        return (90 - rotation * 90 + 360) % 360;
    }
}
