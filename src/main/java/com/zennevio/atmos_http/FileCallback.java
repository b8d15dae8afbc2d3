package com.zennevio.atmos_http;

/**
 * Progress and result of an upload or download.
 */
public abstract class FileCallback {

    private String fileName;

    /**
     * Percent done, 0..100.
     */
    public abstract void onProgress(int percent);

    /**
     * Upload: the response body. Download: the saved file's name.
     */
    public abstract void onFinish(String result);

    public abstract void onError(String msg);

    /**
     * Download only: the name the file will be saved under. Returning false skips the download.
     */
    public abstract boolean onAutoFileNameGet(String fileName);

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }
}
