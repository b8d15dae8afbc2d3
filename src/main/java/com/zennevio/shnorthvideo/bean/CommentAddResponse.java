/*
 * A reply with only the common code and msg and no data.
 */
package com.zennevio.shnorthvideo.bean;

public class CommentAddResponse extends BaseResponse {
}
