/*
 * Endpoint URLs built by putting paths after the build-time server address, plus a local download
 * directory. Every field is a public static string, evaluated once when the class loads.
 */
package com.zennevio.shnorthvideo.common;

import android.os.Environment;
import com.zennevio.shnorthvideo.BuildConfig;

public class Api {

    /**
     * Entries that end in a question mark expect callers to append query parameters. The fields
     * are not final, so any code can reassign them.
     */
    public static String SEND_CODE = BuildConfig.SERVER + "user/bambooSMS?";//发送验证码
    public static String LOGIN = BuildConfig.SERVER + "user/verfiySMS?";//登录
    public static String ADD_PLAY_RECORD = BuildConfig.SERVER + "record/addPlayRecord?";//上传多个视频播放记录
    public static String UPLOAD_VIDEO = BuildConfig.SERVER + "upload/video?";//上传视频文件
    public static String UPLOAD_VIDEO_INFO = BuildConfig.SERVER + "video/create";//上传视频信息
    public static String QUERY_VIDEO_LIST = BuildConfig.SERVER + "daily/list?";//获取视频分页列表
    /**
     * Entries that end in a slash, such as this one, USER_DETAIL and READ_NOTICE, expect an
     * identifier appended to the path.
     */
    public static String GET_VIDEO_DETAIL = BuildConfig.SERVER + "video/";//获取视频信息
    public static String USER_DETAIL = BuildConfig.SERVER + "user/";//获取用户详情
    public static String USER_FOLLOW = BuildConfig.SERVER + "user/follow?";//关注用户
    public static String USER_IS_FOLLOWED = BuildConfig.SERVER + "user/isFollowed?";//用户是否关注
    public static String QUERY_FOCUS_LIST = BuildConfig.SERVER + "user/followList?";//查询关注列表
    public static String QUERY_FOLLOW_VIDEO_LIST = BuildConfig.SERVER + "daily/follow/video/list?";//查询关注列表下的视频列表
    public static String QUERY_CATEGORY_LIST = BuildConfig.SERVER + "category/list?";//获取选题列表
    public static String LIKE_VIDEO = BuildConfig.SERVER + "video/like?";//点赞
    public static String COMMENT_LIST = BuildConfig.SERVER + "comment/list?";//获取评论列表
    public static String COMMENT_ADD = BuildConfig.SERVER + "comment/add?";//发布评论
    public static String QUERY_FANS_LIST = BuildConfig.SERVER + "user/fansList?";//查询粉丝列表
    public static String UPLOAD_AVATAR = BuildConfig.SERVER + "/upload/avatar?";//上传头像
    public static String COMMENT_COUNT = BuildConfig.SERVER + "comment/count?";//获取评论数量
    public static String CHECK_VERSION = BuildConfig.SERVER + "version/latest?";//检查新版本
    public static String DELETE_VIDEO = BuildConfig.SERVER + "video/delete?";//删除视频
    public static String GET_NOTICE = BuildConfig.SERVER + "notification/list?";//查看我的通知
    public static String READ_NOTICE = BuildConfig.SERVER + "notification/";//已读消息

    /**
     * Resolved from the external storage directory when Api first loads, not on each access.
     */
    public static String PATH_DOWNLOAD = Environment.getExternalStorageDirectory() + "/download";

}
