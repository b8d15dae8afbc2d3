/*
 * A paged reply. data holds a totalCount and a pageData list of NoticeBean rows. Each notice has
 * an id, the videoId it refers to, and isRead and type values kept as ints, plus its content and
 * creation time as text. Unlike most beans here, every notice field has a setter, so a row can be
 * changed in place after parsing.
 */
package com.zennevio.shnorthvideo.bean;

import java.util.List;

public class GetNoticeResponse extends BaseResponse {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private int totalCount;
        private List<NoticeBean> pageData;

        public int getTotalCount() {
            return totalCount;
        }

        public List<NoticeBean> getPageData() {
            return pageData;
        }

        /**
         * This class is nested inside DataBean, so outside code refers to it as
         * GetNoticeResponse.DataBean.NoticeBean.
         */
        public static class NoticeBean {

            private int id;
            private int videoId;
            private int isRead;
            private int type;
            private String content;
            private String createTime;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getVideoId() {
                return videoId;
            }

            public void setVideoId(int videoId) {
                this.videoId = videoId;
            }

            public int getIsRead() {
                return isRead;
            }

            public void setIsRead(int isRead) {
                this.isRead = isRead;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getCreateTime() {
                return createTime;
            }

            public void setCreateTime(String createTime) {
                this.createTime = createTime;
            }
        }
    }
}
