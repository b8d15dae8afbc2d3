/*
 * Adds no members to BaseResponse; only the type itself differs.
 */
package com.zennevio.shnorthvideo.bean;

public class UploadVideoResponse extends BaseResponse {
}
