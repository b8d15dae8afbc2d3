/*
 * Adds nothing to BaseResponse; it only gives that response shape its own type.
 */
package com.zennevio.shnorthvideo.bean;

public class readNoticeResponse extends BaseResponse {
}
