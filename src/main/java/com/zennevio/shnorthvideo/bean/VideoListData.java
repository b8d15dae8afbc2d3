/*
 * One page of a video listing: the page's videos, a total count and a next-link string, each set
 * and read through plain accessors with no checks.
 */
package com.zennevio.shnorthvideo.bean;

import java.util.List;

public class VideoListData {

    private String nextLink;
    private int totalCount;
    private List<VideoBean> pageData;

    public String getNextLink() {
        return nextLink;
    }

    public void setNextLink(String nextLink) {
        this.nextLink = nextLink;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<VideoBean> getPageData() {
        return pageData;
    }

    public void setPageData(List<VideoBean> pageData) {
        this.pageData = pageData;
    }
}
