/*
 * Lets the user publish a recorded or picked video, or save it as a draft and later resume or
 * delete that draft. A nonzero "fromTemp" extra makes findViews and initData restore title, path,
 * category and origin from the draft store. Otherwise initData takes the path from the intent and
 * defaults the category from the cached category list. Publishing first reads duration, size and a
 * first-frame cover from the file, then chains three requests: the video file upload, the cover
 * upload, and a final post of the metadata with both returned URLs. Success clears the draft
 * store, posts MineRefreshEvent, deletes the working files and finishes with RESULT_OK.
 */
package com.zennevio.shnorthvideo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.zennevio.atmos.http.AtmosHttp;
import com.zennevio.atmos_http.FileCallback;
import com.zennevio.atmos_http.HttpCallback;
import com.zennevio.atmos_util.FileUtils;
import com.zennevio.atmos_util.LogUtils;
import com.zennevio.atmos_util.ToastUtils;
import com.zennevio.shnorthvideo.R;
import com.zennevio.shnorthvideo.base.BaseActivity;
import com.zennevio.shnorthvideo.bean.BaseResponse;
import com.zennevio.shnorthvideo.bean.CategoryBean;
import com.zennevio.shnorthvideo.bean.UploadImageResponse;
import com.zennevio.shnorthvideo.bean.UploadVideoInfoRequest;
import com.zennevio.shnorthvideo.bean.UploadVideoResponse;
import com.zennevio.shnorthvideo.bean.VideoUploadTemp;
import com.zennevio.shnorthvideo.common.Api;
import com.zennevio.shnorthvideo.common.Constant;
import com.zennevio.shnorthvideo.common.SPKey;
import com.zennevio.shnorthvideo.event.MineRefreshEvent;
import com.zennevio.shnorthvideo.record.util.Config;
import com.zennevio.shnorthvideo.util.AppUtil;
import com.zennevio.shnorthvideo.util.BitmapUtil;
import com.zennevio.shnorthvideo.util.DataSave;
import com.zennevio.shnorthvideo.widget.RoundImageView;
import com.zennevio.shnorthvideo.widget.SelectLabelPop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class VideoUploadActivity extends BaseActivity {

    private EditText etTitle;
    private LinearLayout llBack, llLabel;
    private TextView tvBack,tvLabel;
    /**
     * 0 means a new post whose path comes from the intent; any other value means the screen was
     * opened to resume a saved draft, which also turns the second button into a delete-draft
     * button.
     */
    private int fromTemp = 0;
    /**
     * Replaced in initData by getLabelTemp's default and, for drafts, by the draft's value; after
     * that only picking a label changes it.
     */
    private int categoryId = 1;
    /**
     * 0 is sent to the server as origin "camera", any other value as "album".
     */
    private int originType = 0;
    private String videoPath;
    private List<CategoryBean> categoryBeans = new ArrayList<>();
    private RoundImageView ivCover;
    /**
     * Set by getAllVideoInfo to the extracted first-frame file, or "" when that file could not be
     * found; read by the cover upload and deleted after publishing.
     */
    private String coverPath = "";
    /**
     * Filled from the cover upload's response before uploadVideoInfo runs.
     */
    private String coverUrl = "";
    private int videoDuration = 0; //单位：s
    private int videoWidth;
    private int videoHeight;
    /**
     * Filled from the video upload's response and sent twice in the final metadata request.
     */
    private String videoUrl;
    private Button btnUpload, btnTemp;
    /**
     * Preference store that holds the single draft under SPKey.TEMP_VIDEO_UPLOAD; clearData wipes
     * the whole store, which is how a draft is deleted and how publishing discards it.
     */
    public static final String SP_EDITOR_VIDEO_TEMP = "video_temp_data";
    public static final int TYPE_UPLOAD_VIDEO = 20011;
    public static final int TYPE_UPLOAD_IMAGE = 20021;

    @Override
    protected int getContentView() {
        return R.layout.activity_video_upload;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // titleBar(R.id.rlTop) pads the top bar by the status-bar height, so it sits below a white
        // status bar drawn with dark icons.
        ImmersionBar.with(this).statusBarColor(R.color.white).titleBar(R.id.rlTop).statusBarDarkFont(true).init();
    }

    @Override
    protected boolean useToolbar() {
        return false;
    }

    @Override
    protected String titleText() {
        return "发布";
    }

    @Override
    protected void findViews() {
            btnUpload = findViewById(R.id.btnUpload);
            btnTemp = findViewById(R.id.btnTemp);
            ivCover = findViewById(R.id.ivCover);
            etTitle = findViewById(R.id.etTitle);
            llBack = findViewById(R.id.llBack);
            llLabel = findViewById(R.id.llLabel);
            tvBack = findViewById(R.id.tvBack);
            tvLabel = findViewById(R.id.tvLabel);
            // Read here rather than in initData because initData branches on it and runs after
            // this method.
            fromTemp = getIntent().getIntExtra("fromTemp",0);
        if (fromTemp == 0){
            btnTemp.setText("保存草稿");
            tvBack.setVisibility(View.VISIBLE);
        }else {
            btnTemp.setText("删除草稿");
            tvBack.setVisibility(View.INVISIBLE);
            recoverTemp();
        }
    }

    @Override
    protected void setListeners() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoUploadActivity.this.finish();
            }
        });
        llLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup gets the same list object held in categoryBeans, so the position it
                // reports indexes straight into that list; the negative Y offset lifts it above
                // the navigation bar when one takes screen room.
                new XPopup.Builder(VideoUploadActivity.this)
                        .offsetY(-AppUtil.getNavigationBarHeightIfRoom(VideoUploadActivity.this))
                        .isDarkTheme(true)
                        .isDestroyOnDismiss(true)
                        .asCustom(new SelectLabelPop(VideoUploadActivity.this, categoryBeans, new SelectLabelPop.OnLabelItemClickListener() {
                            @Override
                            public void onLabelItemClick(int position) {
                                tvLabel.setText("#" + categoryBeans.get(position).getName());
                                categoryId = categoryBeans.get(position).getId();
                            }
                        })).show();
            }
        });
        btnTemp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches show a confirm dialog only when the video file still exists; the
                // dialog's back-key callback returns true, so the back key cannot close it and the
                // user must choose a button.
                if (fromTemp == 0) {
                    if (new File(videoPath).exists()){
                        ConfirmPopupView view = new XPopup.Builder(VideoUploadActivity.this)
                                .setPopupCallback(new SimpleCallback() {
                                    @Override
                                    public boolean onBackPressed(BasePopupView popupView) {
                                        LogUtils.e("拦截返回按键");
                                        return true;
                                    }
                                })
                                .asConfirm("温馨提示", "您是否确定将该条发布存为草稿？", "取消", "确定",
                                        new OnConfirmListener() {
                                            @Override
                                            public void onConfirm() {
                                                saveUploadTemp();
                                            }
                                        }, null, false);
                        view.getContentTextView().setTextColor(Color.BLACK);
                        view.getTitleTextView().setTextColor(getResources().getColor(R.color.tag_unselected_text_color));
                        view.show();
                    }else {
                        ToastUtils.toast(VideoUploadActivity.this,"该视频不存在");
                    }
                }else{
                    if (new File(videoPath).exists()) {
                        ConfirmPopupView view = new XPopup.Builder(VideoUploadActivity.this)
                                .setPopupCallback(new SimpleCallback() {
                                    @Override
                                    public boolean onBackPressed(BasePopupView popupView) {
                                        LogUtils.e("拦截返回按键");
                                        return true;
                                    }
                                })
                                .asConfirm("温馨提示", "您是否确定删除此视频草稿？", "取消", "确定",
                                        new OnConfirmListener() {
                                            @Override
                                            public void onConfirm() {
                                                deleteUploadTemp();
                                            }
                                        }, null, false);
                        view.getContentTextView().setTextColor(Color.BLACK);
                        view.getTitleTextView().setTextColor(getResources().getColor(R.color.tag_unselected_text_color));
                        view.show();
                    }else{
                        ToastUtils.toast(VideoUploadActivity.this,"该视频不存在");
                        // A draft whose video is gone is of no use, so it is deleted all the same.
                        deleteUploadTemp();
                    }
                }
            }
        });

        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must run before uploadVideo, because it fills the duration, width, height and
                // coverPath that the later stages send.
                boolean videoInfoComplete = getAllVideoInfo(videoPath);
                if (videoInfoComplete){
                    uploadVideo(videoPath);
                }else{
                    ToastUtils.toast(VideoUploadActivity.this,"视频信息未获取完整");
                }
            }
        });
    }

    @Override
    protected void initData(Intent intent) {
        // A missing extra gives 0, which is sent as the camera origin.
        if (intent != null){
            originType = intent.getIntExtra("originType",0);
        }
        categoryBeans = getLabelTemp();
        if (fromTemp == 0){
            videoPath = getIntent().getStringExtra("videoPath");
        } else {
            recoverTemp(); // the defaults above replaced the draft's origin and category
            // Matches the restored id against the cached categories to relabel; if no id matches,
            // the label keeps getLabelTemp's default text while categoryId keeps the draft's
            // value.
            for (CategoryBean bean : categoryBeans) {
                if (bean.getId() == categoryId) tvLabel.setText("#" + bean.getName());
            }
        }
        // Uses whichever path was settled above, so when resuming the preview shows the draft's
        // video.
        BitmapUtil.loadVideoCoverUncached(this, ivCover, videoPath);
    }

    /**
     * Last stage of the chain, reached only after both file uploads have filled videoUrl and
     * coverUrl; the waiting dialog stays up until the response or a failure arrives.
     */
    private void uploadVideoInfo() { //视频参数上传
        LogUtils.e("***** originType *****", String.valueOf(originType));
        showWaiting("正在上传视频参数");
        UploadVideoInfoRequest request = new UploadVideoInfoRequest
                (categoryId, Constant.USER_ID, originType == 0 ? "camera" : "album",
                        "测试描述", etTitle.getText().toString().trim(), videoUrl, videoUrl, coverUrl, videoDuration, videoWidth, videoHeight);

        AtmosHttp.getInstance().post(Api.UPLOAD_VIDEO_INFO, request, BaseResponse.class, new HttpCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                dismissWaiting();
                // A nonzero code leaves the screen open with its state, so pressing publish again
                // restarts from the video upload.
                if (response.getCode() == 0) {
                    ToastUtils.toast(VideoUploadActivity.this, "视频发布成功！");
                    DataSave dataSave = new DataSave(VideoUploadActivity.this, SP_EDITOR_VIDEO_TEMP);
                    dataSave.clearData();
                    EventBus.getDefault().post(new MineRefreshEvent());
                    // The draft store was cleared just above, so no saved draft is left pointing
                    // at these deleted edited, recorded and cover files.
                    FileUtils.deleteFile(Config.EDITED_FILE_PATH);
                    FileUtils.deleteFile(Config.RECORD_FILE_PATH);
                    FileUtils.deleteFile(coverPath);
                    VideoUploadActivity.this.setResult(RESULT_OK);
                    VideoUploadActivity.this.finish();
                } else {
                    ToastUtils.toast(VideoUploadActivity.this, "视频发布失败！");
                }
            }

            @Override
            public void onFailed() {
                dismissWaiting();
                ToastUtils.toast(VideoUploadActivity.this, "网路连接失败");
            }
        }, null);
    }

    /**
     * Single-request variant that sends the file and the form fields together and parses the reply
     * as UploadVideoResponse; its originType parameter shadows the field of the same name.
     */
    private void uploadVideo(String videoPath,int originType) { //合并接口上传
        LogUtils.e("***** originType *****", String.valueOf(originType));
        showWaiting("正在上传，请稍候...");
        Map<String, Object> params = new HashMap<>();
        params.put("categoryId", categoryId);
        params.put("desc", "测试描述");
        params.put("origin", originType == 0 ? "camera" : "album");
        params.put("createUserId", String.valueOf(Constant.USER_ID));
        params.put("title", etTitle.getText().toString().trim());

        AtmosHttp.getInstance().upload(Api.UPLOAD_VIDEO, videoPath, "video", params, new FileCallback() {
            @Override
            public void onFinish(String response) {
                dismissWaiting();
                LogUtils.e("onFinish" + response);
                UploadVideoResponse uploadVideoResponse = new Gson().fromJson(response, UploadVideoResponse.class);
                if (uploadVideoResponse.getCode() == 0) {
                    ToastUtils.toast(VideoUploadActivity.this, "上传成功！");
                    DataSave dataSave = new DataSave(VideoUploadActivity.this, SP_EDITOR_VIDEO_TEMP);
                    dataSave.clearData();
                    EventBus.getDefault().post(new MineRefreshEvent());
                    FileUtils.deleteFile(Config.EDITED_FILE_PATH);
                    FileUtils.deleteFile(Config.RECORD_FILE_PATH);
                    VideoUploadActivity.this.setResult(RESULT_OK);
                    VideoUploadActivity.this.finish();
                } else {
                    ToastUtils.toast(VideoUploadActivity.this, "上传失败！");
                }
            }

            @Override
            public void onError(String error) {
                LogUtils.e("onError:" + error);
                dismissWaiting();
            }

            @Override
            public void onProgress(int progress) {
                LogUtils.e("onProgress:" + progress);
            }

            @Override
            public boolean onAutoFileNameGet(String autoFileName) {
                return false;
            }
        }, null);
    }

    /**
     * Stores only category, title, path and origin, with an empty second field; duration, size and
     * cover are recomputed from the file when publishing. RESULT_OK is set before finishing.
     */
    private void saveUploadTemp() {
        DataSave dataSave = new DataSave(VideoUploadActivity.this, SP_EDITOR_VIDEO_TEMP);
        VideoUploadTemp videoUploadTemp = new VideoUploadTemp(categoryId, "", etTitle.getText().toString().trim(), videoPath, originType);
        dataSave.setData(SPKey.TEMP_VIDEO_UPLOAD, videoUploadTemp);
        ToastUtils.toast(this, "草稿保存成功");
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Clears the whole draft store and finishes without setting a result, so the caller receives
     * the default cancelled result code.
     */
    private void deleteUploadTemp() {
        DataSave dataSave = new DataSave(VideoUploadActivity.this, SP_EDITOR_VIDEO_TEMP);
        dataSave.clearData();
        ToastUtils.toast(this, "草稿删除成功");
        finish();
    }

    /**
     * Called from findViews after the views are found, since it writes into etTitle, and again
     * from initData to restore values that initData overwrote.
     */
    private void recoverTemp() {
        DataSave dataSave = new DataSave(VideoUploadActivity.this, SP_EDITOR_VIDEO_TEMP);
        VideoUploadTemp tempBean = dataSave.getData(SPKey.TEMP_VIDEO_UPLOAD, VideoUploadTemp.class);
        etTitle.setText(tempBean.getTitle());
        videoPath = tempBean.getPath();
        categoryId = tempBean.getCategoryId();
        originType = tempBean.getOriginType();
    }

    /**
     * Loads the categories cached under MainActivity.SP_EDITOR_CATEGORY and preselects the first;
     * for example a cached list with ids 3 then 7 makes categoryId 3. With an empty list it shows
     * a fixed fallback label and uses id 10001.
     */
    private List<CategoryBean> getLabelTemp() {
        categoryBeans = new ArrayList<>();
        DataSave dataSave = new DataSave(VideoUploadActivity.this, MainActivity.SP_EDITOR_CATEGORY);
        categoryBeans = dataSave.getDataList(SPKey.TEMP_CATEGORY, CategoryBean.class);
        if (categoryBeans.size()!=0){
            tvLabel.setText("#" + categoryBeans.get(0).getName());
            categoryId = categoryBeans.get(0).getId();
        }else{
            tvLabel.setText("#电信5G");
            categoryId = 10001;
        }
        return categoryBeans;
    }

    /**
     * First stage of the split upload: posts the file under the "avatar" form field to
     * Api.UPLOAD_AVATAR and, on code 0, keeps the returned data as videoUrl and starts the cover
     * upload. The waiting dialog is dismissed here only on failure, so it stays up into the next
     * stage.
     */
    private void uploadVideo(String videoPath) { //分开上传
        showWaiting("正在上传视频中");
        Map<String, Object> params = new HashMap<>();
        AtmosHttp.getInstance().upload(Api.UPLOAD_AVATAR, videoPath, "avatar", params, new FileCallback() {
            @Override
            public void onFinish(String response) {
                LogUtils.e("onFinish" + response);
                UploadImageResponse uploadImageResponse = new Gson().fromJson(response, UploadImageResponse.class);
                if (uploadImageResponse.getCode() == 0) {
                    ToastUtils.toast(VideoUploadActivity.this, "视频上传成功！");
                    videoUrl = uploadImageResponse.getData();
                    uploadVideoCover(coverPath);
                } else {
                    dismissWaiting();
                    ToastUtils.toast(VideoUploadActivity.this, "视频上传失败！");
                }
            }

            // A transport error only logs and hides the dialog; no later stage runs and no toast
            // is shown.
            @Override
            public void onError(String error) {
                LogUtils.e("onError:" + error);
                dismissWaiting();
            }

            @Override
            public void onProgress(int progress) {
                LogUtils.e("视频上传中:" + progress + "%");
            }

            @Override
            public boolean onAutoFileNameGet(String autoFileName) {
                return false;
            }
        }, null);
    }

    /**
     * Second stage: same endpoint and form field as the video, keeping the returned data as
     * coverUrl before the metadata post.
     */
    private void uploadVideoCover(String coverPath) {
        showWaiting("正在上传封面中");
        Map<String, Object> params = new HashMap<>();
        AtmosHttp.getInstance().upload(Api.UPLOAD_AVATAR, coverPath, "avatar", params, new FileCallback() {
            @Override
            public void onFinish(String response) {
                LogUtils.e("onFinish" + response);
                UploadImageResponse uploadImageResponse = new Gson().fromJson(response, UploadImageResponse.class);
                if (uploadImageResponse.getCode() == 0) {
                    ToastUtils.toast(VideoUploadActivity.this, "封面上传成功！");
                    coverUrl = uploadImageResponse.getData();
                    uploadVideoInfo();
                } else {
                    dismissWaiting();
                    ToastUtils.toast(VideoUploadActivity.this, "封面上传失败！");
                }
            }

            @Override
            public void onError(String error) {
                LogUtils.e("onError:" + error);
                dismissWaiting();
            }

            @Override
            public void onProgress(int progress) {
                LogUtils.e("封面上传中:" + progress + "%");
            }

            @Override
            public boolean onAutoFileNameGet(String autoFileName) {
                return false;
            }
        }, null);
    }

    /**
     * Saves the first frame as coverTemp.jpg and then checks for that file under
     * Config.COVER_TEMP_PATH, returning "" when it is not there.
     */
    private String getCoverTempPath(String videoPath) { //获取第一帧图片用于封面
        Bitmap coverTemp = BitmapUtil.getBitmapFromVideo(videoPath);
        BitmapUtil.saveBitmap(coverTemp, "coverTemp.jpg");
        boolean coverTempFileExist = FileUtils.isFileExist(Config.COVER_TEMP_PATH + "coverTemp.jpg");
        if (coverTempFileExist) {
            return Config.COVER_TEMP_PATH + "coverTemp.jpg";
        } else {
            return "";
        }
    }

    /**
     * Returns true only when every value was read and duration, width and height are all nonzero;
     * any exception, such as parsing a missing metadata value, yields false.
     */
    private boolean getAllVideoInfo(String videoPath) { //获取视频相关信息并判断
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);// 播放时长单位为毫秒
            // Metadata duration is in milliseconds and integer division truncates: 2500 ms gives 2
            // s, and any clip under 1000 ms gives 0, which fails the check below.
            videoDuration = Integer.parseInt(time) / 1000;
            videoWidth = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            coverPath = getCoverTempPath(videoPath);
            LogUtils.e("获取视频信息：","时长："+videoDuration+"  宽："+videoWidth+"  高："+videoHeight);
            if (!"".equals(videoPath) &&
                    videoDuration != 0 &&
                    videoHeight != 0 &&
                    videoWidth != 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                // Releases the retriever on every path, including after an exception or an early
                // return.
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
