/*
 * One comment as shown in a list: its text, author name, creation time as text, and avatar URL.
 * Unlike the reply beans, it has a constructor for all four fields, so a comment can be built
 * locally as well as parsed.
 */
package com.zennevio.shnorthvideo.bean;

public class CommentBean {

    private String content;
    private String username;
    private String createTime;
    private String avatarUrl;

    public CommentBean(String content, String username, String createTime, String avatarUrl) {
        this.content = content;
        this.username = username;
        this.createTime = createTime;
        this.avatarUrl = avatarUrl;
    }

    public String getContent() {
        return content;
    }

    public String getUsername() {
        return username;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
