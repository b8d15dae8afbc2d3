/*
 * Holds two int values and a text label, all set once in the constructor and read-only afterwards.
 */
package com.zennevio.shnorthvideo.bean;

public class ShareBean {

    private int iconRes;
    private String text;
    private int bgColorRes;

    public ShareBean(int iconRes, String text, int bgColorRes) {
        this.iconRes = iconRes;
        this.text = text;
        this.bgColorRes = bgColorRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getText() {
        return text;
    }

    public int getBgColorRes() {
        return bgColorRes;
    }
}
