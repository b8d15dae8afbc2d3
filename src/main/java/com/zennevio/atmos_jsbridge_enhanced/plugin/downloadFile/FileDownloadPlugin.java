/*
 * Downloads a URL named by the page into the app's Download folder on external storage, after
 * write-storage permission is granted. handler stores the params and the target folder. The
 * permission callback for request 256 parses the url, the progress function name and optional
 * headers, then calls startDownload. When the HTTP library proposes a file name, the plugin
 * accepts it only if it lands directly in the folder and is new. Otherwise it starts a fresh
 * download with a stripped or numbered name. Progress goes to the named JS function, and the
 * finish and error results go through the base callbacks.
 */
package com.zennevio.atmos_jsbridge_enhanced.plugin.downloadFile;

import android.Manifest;
import android.os.Environment;

import com.zennevio.atmos.http.AtmosHttp;
import com.zennevio.atmos_http.FileCallback;
import com.zennevio.atmos_jsbridge_enhanced.AtmosJsBridgeActivity;
import com.zennevio.atmos_jsbridge_enhanced.BasePlugin;
import com.zennevio.atmos_jsbridge_enhanced.CallBackFunction;
import com.zennevio.atmos_util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：下载文件
 */
public class FileDownloadPlugin extends BasePlugin {

    /**
     * Holds the params between handler and onPermissionGranted; a second call before the grant
     * arrives overwrites them.
     */
    private String params;
    private String downloadDir;

    public FileDownloadPlugin(AtmosJsBridgeActivity activity) {
        super(activity);
    }

    @Override
    public void handler(String params, CallBackFunction callBackFunction) {
        super.handler(params, callBackFunction);
        this.params = params;
        downloadDir = Environment.getExternalStorageDirectory().getPath() + File.separator + activity.getApplicationContext().getPackageName() + File.separator + "Download" + File.separator;
        // The parsing happens only after the permission result, matched by this request code 256.
        checkPermissions(256, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        super.onPermissionGranted(requestCode);
        // Only request code 256 is handled; any other code does nothing here.
        switch (requestCode) {
            case 256:
                try {
                    // Null params are treated as "{}", which then fails the required getString
                    // calls and reports "入参格式有误".
                    JSONObject object = new JSONObject(params == null ? "{}" : params);
                    // url and progressCallBack are required. getString throws JSONException when
                    // either is absent, and then no download starts and the page is told.
                    String url = object.getString("url");
                    String progressCallBack = object.getString("progressCallBack");

                    File dir = new File(downloadDir);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    Map<String, String> headers = new HashMap<>();
                    if (object.has("headers")) {
                        // org.json's getString returns a non-string value as its JSON text. So
                        // headers may be a nested object or a string holding JSON, and each header
                        // value is likewise read as a string.
                        String headerStr = object.getString("headers");
                        JSONObject headersObj = new JSONObject(headerStr);
                        Iterator<String> keys = headersObj.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            LogUtils.v("headers key:" + key);
                            headers.put(key, headersObj.getString(key));
                        }
                    }
                    // A null fileName lets the library pick the name, which it then offers through
                    // onAutoFileNameGet.
                    startDownload(url, null, progressCallBack, headers);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBackFailed("入参格式有误");
                }
        }
    }

    private void startDownload(final String url, final String fileName, final String progressCallBack, final Map<String, String> headers) {
        // Progress is sent as a fraction with two decimals: percent 37 gives "0.37", and 100 gives
        // "1.00".
        final DecimalFormat decimalFormat = new DecimalFormat("0.00");
        FileCallback callback = new FileCallback() {
            @Override
            public void onProgress(int percent) {
                if (progressCallBack != null && !progressCallBack.isEmpty() && activity != null) {
                    String checkedFileName = fileName;
                    if (checkedFileName == null) {
                        checkedFileName = getFileName();
                    }
                    try {
                        JSONObject resultObj = new JSONObject();
                        resultObj.put("fileName", checkedFileName);
                        double progressDouble = percent / 100.0;
                        resultObj.put("progress", decimalFormat.format(progressDouble));
                        // The page's function receives JSON such as
                        // {"fileName":"a.txt","progress":"0.37"}.
                        activity.callJs(progressCallBack, resultObj.toString(), null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinish(final String fileFullPath) {
                // The saved path is not passed to the page; only a plain success is sent.
                callBackSuccess();
            }

            @Override
            public boolean onAutoFileNameGet(String autoFileName) {
                String checkedName = autoFileName;
                // A name that escapes the folder is cut to its last segment, so "sub/x.txt"
                // becomes "x.txt". If even that fails, as with "..", the download is refused.
                if (!isDirectChild(downloadDir, checkedName)) {
                    checkedName = new File(autoFileName).getName();
                    if (!isDirectChild(downloadDir, checkedName)) {
                        callBackFailed("文件名无效");
                        return false;
                    }
                }
                File existFile = new File(downloadDir, checkedName);
                if (existFile.exists()) {
                    // Because the new call passes a non-null name, the retry saves under that
                    // unique name.
                    String newFileName = resolveUniqueFileName(downloadDir, checkedName);
                    startDownload(url, newFileName, progressCallBack, headers);
                    return false;
                } else if (!checkedName.equals(autoFileName)) {
                    startDownload(url, checkedName, progressCallBack, headers);
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public void onError(String error) {
                callBackFailed(error);
            }
        };
        AtmosHttp.getInstance().download(url, downloadDir, fileName, callback, headers);
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The name is accepted only if the resolved
     * file's parent is exactly the folder, so "../x" and "a/b" are rejected. Null, empty or
     * unresolvable names also return false.
     */
    private boolean isDirectChild(String dirPath, String name) {
        if (name == null || name.isEmpty()) {
            return false;
        }
        try {
            File base = new File(dirPath).getCanonicalFile();
            File parent = new File(base, name).getCanonicalFile().getParentFile();
            return parent != null && parent.equals(base);
        } catch (IOException e) {
            return false;
        }
    }

    private String resolveUniqueFileName(String savePath, String autoFileName) {
        File dir = new File(savePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String uniqueFileName = autoFileName;
        if (dir.exists()) {
            File[] files = dir.listFiles();
            Set<String> fileNameSet = new HashSet<>();
            for (File file : files) {
                // Only regular files count, so a subfolder with the same name does not force a
                // number.
                if (file.isFile()) {
                    fileNameSet.add(file.getName());
                }
            }
            // 重名时依次尝试 name(2).ext、name(3).ext ...
            String candidate = autoFileName;
            // The first pass tests the unnumbered name, so numbering starts at (2).
            int i = 1;
            while (true) {
                if (i != 1) {
                    int dotIndex = candidate.lastIndexOf(".");
                    // A name with no extension, or whose only dot is the first character, takes
                    // the number at its end: "notes" gives "notes(2)".
                    if (dotIndex <= 0) {
                        dotIndex = candidate.length();
                    }
                    String ext = candidate.substring(dotIndex);
                    String prefix = candidate.substring(0, dotIndex);
                    String numberedName = prefix + "(" + i + ")" + ext;
                    // The candidate changes only when the numbered name is free, and the check
                    // below then stops the loop. Otherwise the prefix stays the original name.
                    // Example with "a.txt" and "a(2).txt" taken: i=2 leaves "a.txt", and i=3
                    // returns "a(3).txt".
                    if (!fileNameSet.contains(numberedName)) {
                        candidate = numberedName;
                    }
                }
                if (!fileNameSet.contains(candidate)) {
                    uniqueFileName = candidate;
                    break;
                }
                i++;
            }
        }
        return uniqueFileName;
    }

    @Override
    public String getPluginName() {
        return "downloadFile";
    }

}
