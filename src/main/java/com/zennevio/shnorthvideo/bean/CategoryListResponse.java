/*
 * A reply whose data is a list of categories, beside the common code and msg.
 */
package com.zennevio.shnorthvideo.bean;

import java.util.List;

public class CategoryListResponse extends BaseResponse {

    private List<CategoryBean> data;

    public List<CategoryBean> getData() {
        return data;
    }
}
