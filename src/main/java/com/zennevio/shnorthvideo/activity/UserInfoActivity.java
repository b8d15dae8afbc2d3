/*
 * Shows the signed-in user's profile from the shared values in Constant and lets each row be
 * edited. Name, sex and birthday edits open a popup or a date picker whose result goes to
 * changeUserDetail. That method posts a one-field update and, on a successful response with data,
 * copies the returned profile back into Constant and the views and posts a UserEvent. An avatar
 * change runs through the camera-and-crop or album flow in onActivityResult, then uploadAvatar,
 * whose returned string is saved as the avatarUrl field through the same update call. Area and
 * description are edited in other activities and are re-read from Constant when those return OK.
 */
package com.zennevio.shnorthvideo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.lxj.xpopup.XPopup;
import com.zennevio.atmos.http.AtmosHttp;
import com.zennevio.atmos.image.AtmosImage;
import com.zennevio.atmos_http.FileCallback;
import com.zennevio.atmos_http.HttpCallback;
import com.zennevio.atmos_util.LogUtils;
import com.zennevio.atmos_util.StringUtils;
import com.zennevio.atmos_util.ToastUtils;
import com.zennevio.shnorthvideo.R;
import com.zennevio.shnorthvideo.base.BaseActivity;
import com.zennevio.shnorthvideo.bean.UploadImageResponse;
import com.zennevio.shnorthvideo.bean.UserDetailResponse;
import com.zennevio.shnorthvideo.common.Api;
import com.zennevio.shnorthvideo.common.Constant;
import com.zennevio.shnorthvideo.common.SPKey;
import com.zennevio.shnorthvideo.event.UserEvent;
import com.zennevio.shnorthvideo.util.AppUtil;
import com.zennevio.shnorthvideo.util.ImageUtils;
import com.zennevio.atmos_util.SPUtils;
import com.zennevio.shnorthvideo.widget.CommonSelectPop;
import com.zennevio.shnorthvideo.widget.ModifyInfoPopup;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rlName;
    private RelativeLayout rlID;
    private RelativeLayout rlSex;
    private RelativeLayout rlArea;
    private RelativeLayout rlDesc;
    private RelativeLayout rlBirth;
    private TextView tvName;
    private TextView tvID;
    private TextView tvSex;
    private TextView tvBirth;
    private TextView tvArea;
    private TextView tvDesc;
    private CircleImageView civHead;
    private LinearLayout llBack;
    private TextView tvExit;
    /**
     * Request codes for startActivityForResult, which onActivityResult dispatches on. The camera
     * flow uses two in sequence: TAKE_PHOTO_TAKE_CROP after the shot, then TAKE_PHOTO_CROP after
     * cropping.
     */
    private static final int CHOOSE_IMAGE = 22002;
    private static final int TAKE_PHOTO_TAKE_CROP = 22004;
    private static final int TAKE_PHOTO_CROP = 22005;
    private static final int REQUEST_MODIFY_DESC = 3;
    private static final int REQUEST_MODIFY_AREA = 4;
    private TimePickerView pvDate;
    /**
     * Query-parameter names that changeUserDetail puts into the update URL.
     */
    private static final String USERNAME_KEY = "username";
    private static final String SEX_KEY = "gender";
    private static final String BIRTH_KEY = "birthday";
    private static final String AVATAR_KEY = "avatarUrl";

    @Override
    protected String titleText() {
        return null;
    }

    @Override
    protected boolean useToolbar() {
        return false;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        ImmersionBar.with(this)
                .statusBarColor(R.color.colorWhite)
                .titleBar(R.id.rlTop)
                .statusBarDarkFont(true)
                .init();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same bundle is handed to ImageUtils here and in onSaveInstanceState, so whatever
        // ImageUtils stores in it comes back when the activity is recreated, before the camera
        // result reads ImageUtils.getPhoto().
        ImageUtils.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ImageUtils.onSaveInstanceState(outState);
    }


    @Override
    protected int getContentView() {
        return R.layout.activity_user_info;
    }

    @Override
    protected void findViews() {
        rlName = findViewById(R.id.rlName);
        rlID = findViewById(R.id.rlID);
        rlSex = findViewById(R.id.rlSex);
        rlArea = findViewById(R.id.rlArea);
        rlDesc = findViewById(R.id.rlDesc);
        rlBirth = findViewById(R.id.rlBirth);

        tvName = findViewById(R.id.tvName);
        tvID = findViewById(R.id.tvID);
        tvSex = findViewById(R.id.tvSex);
        tvBirth = findViewById(R.id.tvBirth);
        tvArea = findViewById(R.id.tvArea);
        tvDesc = findViewById(R.id.tvDesc);
        tvExit = findViewById(R.id.tvExit);
        llBack = findViewById(R.id.llBack);
        civHead = findViewById(R.id.civHead);

        // Initial values come from the shared Constant fields, not from a request. A USER_SEX of 1
        // shows 男 and any other value shows 女.
        tvSex.setText(Constant.USER_SEX == 1 ? "男" : "女");
        tvName.setText(Constant.USER_NAME);
        tvArea.setText(Constant.CITY_LABEL);
        tvDesc.setText(Constant.USER_PROFILE);
        tvBirth.setText(Constant.USER_BIRTH);
        tvID.setText(String.valueOf(Constant.USER_ID));
        AtmosImage.getInstance().display(Constant.AVATAR_URL, civHead, R.drawable.ic_default_img, R.drawable.ic_default_img);
        // Every row, the back area and the avatar route to onClick below; the exit text has its
        // own listener in setListeners.
        rlName.setOnClickListener(this);
        rlID.setOnClickListener(this);
        rlSex.setOnClickListener(this);
        rlArea.setOnClickListener(this);
        rlDesc.setOnClickListener(this);
        rlBirth.setOnClickListener(this);
        llBack.setOnClickListener(this);
        civHead.setOnClickListener(this);
    }

    @Override
    protected void setListeners() {
        tvExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logging out only clears these three stored keys and returns RESULT_OK; the
                // in-memory Constant fields are not touched here.
                SPUtils.remove(UserInfoActivity.this, SPKey.AUTO_LOGIN);
                SPUtils.remove(UserInfoActivity.this, SPKey.USER_ID);
                SPUtils.remove(UserInfoActivity.this, SPKey.PHONE);
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void initData(Intent intent) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            if (CHOOSE_IMAGE == requestCode) {
                // Album pick: the returned image path is uploaded directly.
                uploadAvatar(AtmosImage.getInstance().getSingle(data).getPath());
            } else if (TAKE_PHOTO_TAKE_CROP == requestCode) {
                // Camera step one crops the captured photo in place, using the same file URI as
                // source and output, and the crop comes back under TAKE_PHOTO_CROP. With no photo
                // or no path, nothing happens.
                BaseMedia photo = ImageUtils.getPhoto();
                if (photo != null && photo.getPath() != null) {
                    Uri uri = Uri.fromFile(new File(photo.getPath()));
                    ImageUtils.cropPhoto(this, uri, uri, TAKE_PHOTO_CROP);
                }
            } else if (TAKE_PHOTO_CROP == requestCode) {
                //更改头像
                uploadAvatar(AtmosImage.getInstance().getCrop(data).getPath());
            } else if (REQUEST_MODIFY_DESC == requestCode) {
                // Nothing is read from the returned Intent; the view is refreshed from the shared
                // value.
                tvDesc.setText(Constant.USER_PROFILE);
            } else if (REQUEST_MODIFY_AREA == requestCode) {
                tvArea.setText(Constant.CITY_LABEL);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.rlName:
                // The popup is prefilled with the currently shown name, and its confirmed value is
                // sent as the username field.
                new XPopup.Builder(this).dismissOnBackPressed(false).autoOpenSoftInput(true)
                        .autoFocusEditText(false).isRequestFocus(false)
                        .asCustom(new ModifyInfoPopup(this, "用户昵称", tvName.getText().toString(), new ModifyInfoPopup.OnConfirmClickListener() {
                            @Override
                            public void onConfirm(String value) {
                                changeUserDetail(USERNAME_KEY, value, 60005);
                            }
                        }))
                        .show();
                break;
            case R.id.rlID:
                // The ID row only shows a notice; it is never edited.
                ToastUtils.toast(this, "用户ID不支持修改");
                break;
            case R.id.rlSex:
                new XPopup.Builder(getActivity())
                        .offsetY(-AppUtil.getNavigationBarHeightIfRoom(this))
                        .isDestroyOnDismiss(true) //对于只使用一次的弹窗，推荐设置这个
                        .moveUpToKeyboard(false)
                        .enableDrag(true)
                        .asCustom(new CommonSelectPop(this, new String[]{"男", "女"}, new CommonSelectPop.OnItemSelectedListener() {
                            @Override
                            public void onItemSelect(int position) {
                                // List position maps to the stored code: 0 (男) sends gender 1 and
                                // 1 (女) sends 2, which matches 1 being displayed as 男.
                                switch (position) {
                                    case 0:
                                        changeUserDetail(SEX_KEY, "1", 60001);
                                        break;
                                    case 1:
                                        changeUserDetail(SEX_KEY, "2", 60001);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }, new CommonSelectPop.OnCancelClickListener() {
                            @Override
                            public void onCancel() {

                            }
                        }))
                        .show();

                break;
            case R.id.rlBirth:

                // A new picker is built on each tap and kept in pvDate so that onDestroy can
                // dismiss it.
                pvDate = new TimePickerBuilder(this, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        // The pattern gives a zero-padded year-month-day string, so month 3 and
                        // day 5 become "03" and "05". It formats with the device's default locale.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        String birthday = simpleDateFormat.format(date);
                        changeUserDetail(BIRTH_KEY, birthday, 60016);
                    }
                })
                        .setContentTextSize(18)
                        .setTitleSize(18)
                        .setLineSpacingMultiplier(2)
                        .setSubmitColor(Color.parseColor("#3587FF"))
                        .setCancelColor(Color.parseColor("#3587FF"))
                        .build();
                pvDate.show();
                break;
            case R.id.rlArea:
                // The current text goes under the extra key "area", and the result returns as
                // REQUEST_MODIFY_AREA.
                Intent intent = new Intent(this, AreaActivity.class);
                intent.putExtra("area", tvArea.getText());
                startActivityForResult(intent, REQUEST_MODIFY_AREA);
                break;
            case R.id.rlDesc:
                Intent descIntent = new Intent(this, ProFileActivity.class);
                descIntent.putExtra("desc", tvDesc.getText());
                startActivityForResult(descIntent, REQUEST_MODIFY_DESC);
                break;
            case R.id.llBack:
                finish();
                break;
            case R.id.civHead:
                new XPopup.Builder(getActivity())
                        .offsetY(-AppUtil.getNavigationBarHeightIfRoom(this))
                        .isDestroyOnDismiss(true) //对于只使用一次的弹窗，推荐设置这个
                        .moveUpToKeyboard(false)
                        .enableDrag(true)
                        .asCustom(new CommonSelectPop(this, new String[]{"拍摄", "从相册中选择"}, new CommonSelectPop.OnItemSelectedListener() {
                            @Override
                            public void onItemSelect(int position) {
                                // Position 0 starts the camera, whose result passes through the
                                // crop step. Position 1 opens the album picker, whose result is
                                // uploaded as returned.
                                switch (position) {
                                    case 0:
                                        ImageUtils.takePhoto(UserInfoActivity.this, TAKE_PHOTO_TAKE_CROP);
                                        break;
                                    case 1:
                                        ImageUtils.chooseSingleImageCrop(UserInfoActivity.this, CHOOSE_IMAGE);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }, new CommonSelectPop.OnCancelClickListener() {
                            @Override
                            public void onCancel() {

                            }
                        }))
                        .show();
                break;
        }
    }


    /**
     * Updates one field through the query string. For example, USER_ID 42, key "gender" and value
     * "2" give USER_DETAIL + "42/update?gender=2", with no request body. The value is URL-encoded.
     */
    private void changeUserDetail(String key, String value, int eventKey) {
        AtmosHttp.getInstance().post(Api.USER_DETAIL + Constant.USER_ID + "/update?" + key + "=" + Uri.encode(value), null, UserDetailResponse.class, new HttpCallback<UserDetailResponse>() {
            @Override
            public void onSuccess(UserDetailResponse userDetailResponse) {
                // A code of 0 with null data changes nothing and shows no message; any other code
                // shows a failure toast.
                if (userDetailResponse.getCode() == 0) {
                    if (userDetailResponse.getData() != null) {
                        // All of these fields are overwritten from the response, not just the
                        // edited key. USER_AGE is stored but not displayed, and area and
                        // description are not refreshed here.
                        Constant.AVATAR_URL = userDetailResponse.getData().getAvatarUrl();
                        Constant.USER_NAME = userDetailResponse.getData().getUsername();
                        Constant.USER_SEX = userDetailResponse.getData().getGender();
                        Constant.USER_AGE = userDetailResponse.getData().getAge();
                        Constant.USER_BIRTH = userDetailResponse.getData().getBirthday();
                        tvName.setText(userDetailResponse.getData().getUsername());
                        tvBirth.setText(userDetailResponse.getData().getBirthday());
                        tvSex.setText(userDetailResponse.getData().getGender() == 1 ? "男" : "女");
                        AtmosImage.getInstance().display(Constant.AVATAR_URL, civHead, R.drawable.ic_default_img, R.drawable.ic_default_img);
                        // The caller's eventKey is forwarded unchanged, so subscribers can tell
                        // which field changed.
                        EventBus.getDefault().post(new UserEvent(eventKey));
                    }
                } else {
                    ToastUtils.toast(getActivity(), "更改信息失败");
                }
            }

            @Override
            public void onFailed() {
                ToastUtils.toast(getActivity(), "网络连接失败");
            }
        }, null);
    }

    /**
     * Uploads the image file and, when the server returns a non-blank string, stores that string
     * as the avatarUrl field through changeUserDetail. The waiting dialog is dismissed both on
     * finish and on error.
     */
    private void uploadAvatar(String imagePath) {
        showWaiting("正在上传，请稍候...");
        // No extra form parameters are sent with the file.
        HashMap<String, Object> map = new HashMap<>();
        AtmosHttp.getInstance().upload(Api.UPLOAD_AVATAR, imagePath, "avatar", map, new FileCallback() {
            @Override
            public void onFinish(String response) {
                dismissWaiting();
                LogUtils.e("onFinish" + response);
                // The raw response is parsed here because this callback receives only a string.
                UploadImageResponse uploadImageResponse = new Gson().fromJson(response, UploadImageResponse.class);
                if (uploadImageResponse.getCode() == 0) {
                    ToastUtils.toast(UserInfoActivity.this, "上传成功！");
                    // The success toast is shown even when the returned string is blank, and in
                    // that case the avatar is not changed.
                    if (!StringUtils.isBlank(uploadImageResponse.getData())) {
                        changeUserDetail(AVATAR_KEY, uploadImageResponse.getData(), 60000);
                    }

                } else {
                    ToastUtils.toast(UserInfoActivity.this, "上传失败！");
                }
            }

            @Override
            public void onError(String error) {
                // Errors are only logged; the user sees no message beyond the waiting dialog
                // closing.
                LogUtils.e("onError:" + error);
                dismissWaiting();
            }

            @Override
            public void onProgress(int progress) {
                LogUtils.e("onProgress:" + progress);
            }

            @Override
            public boolean onAutoFileNameGet(String filename) {
                return false;
            }
        }, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The last date picker, if one was built, is dismissed together with the activity.
        if (pvDate != null)
            pvDate.dismiss();
    }
}
