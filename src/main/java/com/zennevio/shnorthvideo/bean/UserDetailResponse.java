/*
 * BaseResponse subtype whose data holds one UserBean; data has no setter.
 */
package com.zennevio.shnorthvideo.bean;

public class UserDetailResponse extends BaseResponse {

    private UserBean data;

    public UserBean getData() {
        return data;
    }
}
