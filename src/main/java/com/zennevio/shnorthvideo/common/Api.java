package com.zennevio.shnorthvideo.common;

import android.os.Environment;

public class Api {

    public static String SEND_CODE = "http://10.141.146.132:28818/user/bambooSMS?";//发送验证码
    public static String LOGIN = "http://10.141.146.132:28818/user/verfiySMS?";//登录
    public static String ADD_PLAY_RECORD = "http://10.141.146.132:28818/record/addPlayRecord?";//上传多个视频播放记录
    public static String UPLOAD_VIDEO = "http://10.141.146.132:28818/upload/video?";//上传视频文件
    public static String UPLOAD_VIDEO_INFO = "http://10.141.146.132:28818/video/create";//上传视频信息
    public static String QUERY_VIDEO_LIST = "http://10.141.146.132:28818/daily/list?";//获取视频分页列表
    public static String GET_VIDEO_DETAIL = "http://10.141.146.132:28818/video/";//获取视频信息
    public static String USER_DETAIL = "http://10.141.146.132:28818/user/";//获取用户详情
    public static String USER_FOLLOW = "http://10.141.146.132:28818/user/follow?";//关注用户
    public static String USER_IS_FOLLOWED = "http://10.141.146.132:28818/user/isFollowed?";//用户是否关注
    public static String QUERY_FOCUS_LIST = "http://10.141.146.132:28818/user/followList?";//查询关注列表
    public static String QUERY_FOLLOW_VIDEO_LIST = "http://10.141.146.132:28818/daily/follow/video/list?";//查询关注列表下的视频列表
    public static String QUERY_CATEGORY_LIST = "http://10.141.146.132:28818/category/list?";//获取选题列表
    public static String LIKE_VIDEO = "http://10.141.146.132:28818/video/like?";//点赞
    public static String COMMENT_LIST = "http://10.141.146.132:28818/comment/list?";//获取评论列表
    public static String COMMENT_ADD = "http://10.141.146.132:28818/comment/add?";//发布评论
    public static String QUERY_FANS_LIST = "http://10.141.146.132:28818/user/fansList?";//查询粉丝列表
    public static String UPLOAD_AVATAR = "http://10.141.146.132:28818//upload/avatar?";//上传头像
    public static String COMMENT_COUNT = "http://10.141.146.132:28818/comment/count?";//获取评论数量
    public static String CHECK_VERSION = "http://10.141.146.132:28818/version/latest?";//检查新版本
    public static String DELETE_VIDEO = "http://10.141.146.132:28818/video/delete?";//删除视频
    public static String GET_NOTICE = "http://10.141.146.132:28818/notification/list?";//查看我的通知
    public static String READ_NOTICE = "http://10.141.146.132:28818/notification/";//已读消息

    public static String PATH_DOWNLOAD = Environment.getExternalStorageDirectory() + "/download";

}
