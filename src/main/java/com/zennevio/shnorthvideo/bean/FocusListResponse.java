package com.zennevio.shnorthvideo.bean;

import java.util.List;

public class FocusListResponse extends BaseResponse {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private int totalCount;
        private List<FocusUserBean> pageData;

        public int getTotalCount() {
            return totalCount;
        }

        public List<FocusUserBean> getPageData() {
            return pageData;
        }
    }

    /** A row of the follow and fans lists: the same fields as a video's creator. */
    public static class FocusUserBean extends CreatorBean {
    }
}
