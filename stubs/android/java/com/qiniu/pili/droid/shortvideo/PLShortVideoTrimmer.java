// Stand-in for Qiniu short-video's trimmer (com.qiniu.pili.droid.shortvideo): copies the audio and
// video samples of a time range of an MP4 into a new MP4 with android.media.MediaExtractor and
// MediaMuxer (no re-encoding: the copy starts at the key frame at or before startMs), on a worker
// thread.
// Use: new PLShortVideoTrimmer().trim(srcPath, dstPath, startMs, endMs, listener).
package com.qiniu.pili.droid.shortvideo;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The SDK's trimmer takes a context and both paths in its constructor and a trim mode in trim(),
 * and can re-encode for exact cuts. It also reports progress and allows cancelling. Here
 * everything goes to trim(), and only a key-frame-aligned copy is made.
 */
public class PLShortVideoTrimmer {

    /** The listener hears, on the main thread, dstPath or the error. */
    public void trim(String srcPath, String dstPath, long startMs, long endMs, PLVideoSaveListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String error = copyRange(srcPath, dstPath, startMs * 1000, endMs * 1000);
            main.post(() -> {
                if (error == null) {
                    listener.onSaveVideoSuccess(dstPath);
                } else {
                    listener.onSaveVideoFailed(error);
                }
            });
        }, "trimmer").start();
    }

    private static String copyRange(String srcPath, String dstPath, long startUs, long endUs) {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(srcPath);
            new File(dstPath).getAbsoluteFile().getParentFile().mkdirs();
            muxer = new MediaMuxer(dstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int[] outTrack = new int[extractor.getTrackCount()];
            int bufferSize = 1 << 20;
            for (int i = 0; i < outTrack.length; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                outTrack[i] = -1;
                if (mime != null && (mime.startsWith("video/") || mime.startsWith("audio/"))) {
                    extractor.selectTrack(i);
                    outTrack[i] = muxer.addTrack(format);
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    }
                    if (mime.startsWith("video/") && format.containsKey(MediaFormat.KEY_ROTATION)) {
                        muxer.setOrientationHint(format.getInteger(MediaFormat.KEY_ROTATION));
                    }
                }
            }
            muxer.start();
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long firstUs = -1;
            int size;
            while ((size = extractor.readSampleData(buffer, 0)) >= 0) {
                long timeUs = extractor.getSampleTime();
                if (timeUs > endUs) {
                    break;
                }
                if (firstUs < 0) {
                    firstUs = timeUs;
                }
                if (timeUs >= firstUs) {
                    boolean sync = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0;
                    info.set(0, size, timeUs - firstUs, sync ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                    muxer.writeSampleData(outTrack[extractor.getSampleTrackIndex()], buffer, info);
                }
                extractor.advance();
            }
            muxer.stop();
            return null;
        } catch (IOException | RuntimeException e) {
            new File(dstPath).delete();
            return "trim failed: " + e;
        } finally {
            extractor.release();
            if (muxer != null) {
                muxer.release();
            }
        }
    }
}
