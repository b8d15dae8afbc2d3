// Stand-in for Qiniu short-video's save callbacks (com.qiniu.pili.droid.shortvideo): the outcome of
// a recording (PLShortVideoRecorder.stop) or a trim (PLShortVideoTrimmer.trim), on the main thread.
package com.qiniu.pili.droid.shortvideo;

public interface PLVideoSaveListener {
    void onSaveVideoSuccess(String path);

    void onSaveVideoFailed(String error);
}
