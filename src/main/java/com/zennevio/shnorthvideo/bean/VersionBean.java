/*
 * Version info with a code and a name, both Strings, a download URL, and a change log. The log is
 * a list of ContentBean, each wrapping one content string. There are no setters at either level.
 */
package com.zennevio.shnorthvideo.bean;

import java.util.List;

public class VersionBean {

    private String versionCode;
    private String versionName;
    private String downloadUrl;
    private List<ContentBean> versionLogList;

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public List<ContentBean> getVersionLogList() {
        return versionLogList;
    }

    public static class ContentBean {

        private String content;

        public String getContent() {
            return content;
        }
    }
}
