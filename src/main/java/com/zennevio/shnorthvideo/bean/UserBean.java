/*
 * Read-mostly user profile: an id, a name, an avatar URL, four counters (likes, follows, BeFollow,
 * videos), gender, age, birthday, profile text and city code. Only username and avatarUrl have
 * setters, so these two are the only fields code can change through the class. Every other field
 * keeps whatever value it was given when the object was built.
 */
package com.zennevio.shnorthvideo.bean;

public class UserBean {

    private int id;
    private String username;
    private String avatarUrl;
    private int likeCount;
    private int followCount;
    private int beFollowCount;
    private int videoCount;
    private int gender;
    private int age;
    private String birthday;
    private String profile;
    private String cityCode;

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getFollowCount() {
        return followCount;
    }

    public int getBeFollowCount() {
        return beFollowCount;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public int getGender() {
        return gender;
    }

    public int getAge() {
        return age;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getProfile() {
        return profile;
    }

    public String getCityCode() {
        return cityCode;
    }
}
