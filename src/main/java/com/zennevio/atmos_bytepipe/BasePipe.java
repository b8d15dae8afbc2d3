package com.zennevio.atmos_bytepipe;

import com.zennevio.atmos_util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a byte stream into frames. Subclasses cut one frame with fetchFrame; fetchFrames repeats
 * it over the rest until no complete frame is left.
 */
public abstract class BasePipe {

    protected boolean debug;
    protected String TAG = "BasePipe";

    protected void log(String msg) {
        if (debug) {
            LogUtils.d(TAG, msg);
        }
    }

    /**
     * @return full = one complete frame or null, rest = the bytes after it; null for empty source
     */
    public abstract SingleFrame fetchFrame(byte[] source);

    /**
     * All complete frames in source, in order; rest holds the bytes of an unfinished frame
     * (empty array when none).
     */
    public MultiFrame fetchFrames(byte[] source) {
        MultiFrame multiFrame = new MultiFrame();
        List<byte[]> results = new ArrayList<>();
        byte[] rest = source == null ? new byte[0] : source;
        SingleFrame frame;
        while ((frame = fetchFrame(rest)) != null) {
            rest = frame.getRest();
            if (frame.getFull() == null || frame.getFull().length == 0) {
                break;
            }
            results.add(frame.getFull());
        }
        multiFrame.setResults(results);
        multiFrame.setRest(rest);
        return multiFrame;
    }
}
