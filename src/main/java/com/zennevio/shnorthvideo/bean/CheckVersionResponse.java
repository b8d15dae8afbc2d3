/*
 * A reply that carries a single VersionBean as its data, beside code and msg.
 */
package com.zennevio.shnorthvideo.bean;

public class CheckVersionResponse extends BaseResponse {

    private VersionBean data;

    public VersionBean getData() {
        return data;
    }
}
