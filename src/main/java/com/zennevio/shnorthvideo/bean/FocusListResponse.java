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

    public static class FocusUserBean {

        private int id;
        private String username;
        private String avatarUrl;
        private boolean followed;

        public int getId() {
            return id;
        }

        public String getUsername() {
            return username;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public boolean isFollowed() {
            return followed;
        }

        public void setFollowed(boolean followed) {
            this.followed = followed;
        }
    }
}
