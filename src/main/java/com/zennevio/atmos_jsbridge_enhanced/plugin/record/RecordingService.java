/*
 * Runs as a started service that records the microphone to an AAC file in an MPEG-4 container,
 * inside the app's SoundRecord folder on external storage. Each start command reads the file name
 * extra. If a recording is already running, it is stopped first so that only one recorder exists.
 * The static running flag is true from the first startRecording until the service is destroyed.
 */
package com.zennevio.atmos_jsbridge_enhanced.plugin.record;

import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordingService extends Service {

    private String recordDir;
    private String filePath = null;

    private MediaRecorder recorder = null;

    private long startTime = 0;

    private String fileName = null;

    /**
     * This flag is public and static, and stays true after a failed prepare until stopSelf leads
     * to onDestroy.
     */
    public static boolean running = false;

    public void startRecording() {
        running = true;
        recordDir = Environment.getExternalStorageDirectory().getPath() + File.separator + getApplicationContext().getPackageName() + File.separator + "SoundRecord" + File.separator;
        File dirFile = new File(recordDir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        if (fileName == null || fileName.isEmpty()) {
            // To the second, so a recording started in the same minute keeps its own file.
            SimpleDateFormat df = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
            startTime = System.currentTimeMillis();
            fileName = df.format(new Date(startTime)) + ".mp3";
        } else {
            // The caller's name gets the extension: "a_b" becomes "a_b.mp3".
            fileName = fileName + ".mp3";
        }
        filePath = recordDir + fileName.trim();
        // The canonical check rejects names such as "../x" that would resolve outside the folder;
        // the service then stops without recording.
        if (!isInsideDir(recordDir, filePath)) {
            Log.e("RecordingService", "invalid file name");
            stopSelf();
            return;
        }
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setOutputFile(filePath);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setAudioChannels(1);
        // Records in mono, with an 8 kHz sample rate and an 8 kbps bit rate.
        recorder.setAudioSamplingRate(8000);
        recorder.setAudioEncodingBitRate(8000);

        try {
            // prepare must follow all the setters above, and start must follow prepare.
            recorder.prepare();
            recorder.start();
        } catch (IOException e) {
            Log.e("RecordingService", "prepare() failed");
            stopSelf();
        }
    }


    private static boolean isInsideDir(String dir, String path) {
        try {
            // The separator is added so that a sibling such as "SoundRecord2" cannot pass the
            // prefix test.
            String base = new File(dir).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }


    public void stopRecording() {
        if (recorder != null) {
            try {
                // This exception is ignored so that reset and release always run. stop() throws a
                // RuntimeException when no audio was captured yet.
                recorder.stop();
            } catch (RuntimeException e) {
            }
            // reset and release free the native recorder; setting recorder to null makes a later
            // stopRecording do nothing.
            recorder.reset();
            recorder.release();
        }
        recorder = null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }


    @Override
    public void onDestroy() {
        if (recorder != null) {
            stopRecording();
        }
        running = false;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            fileName = intent.getStringExtra("fileName");
        }
        // Stopping first finishes the current file before a new recorder opens on the new name.
        if (running) {
            stopRecording();
            startRecording();
        } else {
            startRecording();
        }
        // START_STICKY asks the system to restart the service after it is killed, possibly with a
        // null intent; fileName then keeps its old value.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
