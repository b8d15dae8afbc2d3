/*
 * A reply whose data is a list of comments, beside code and msg.
 */
package com.zennevio.shnorthvideo.bean;

import java.util.List;

public class CommentListResponse extends BaseResponse {

    private List<CommentBean> data;

    public List<CommentBean> getData() {
        return data;
    }
}
