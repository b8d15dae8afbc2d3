/*
 * BaseResponse subtype whose data is one boolean, read through isData.
 */
package com.zennevio.shnorthvideo.bean;

public class UserIsFollowedResponse extends BaseResponse {

    private boolean data;

    public boolean isData() {
        return data;
    }
}
