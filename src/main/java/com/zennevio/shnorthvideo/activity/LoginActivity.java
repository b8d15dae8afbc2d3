/*
 * Both ways in, the buttons on the form and the saved-login check in initData, end in
 * onLoginSuccess. That method copies the user into Constant's static fields, stores the user id,
 * phone and auto_login flag through SPUtils, starts MainActivity and finishes. Every request
 * reports through a HttpCallback; network failures are handled in onFailed.
 */
package com.zennevio.shnorthvideo.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zennevio.atmos.http.AtmosHttp;
import com.zennevio.atmos_http.HttpCallback;
import com.zennevio.atmos_util.SPUtils;
import com.zennevio.atmos_util.ToastUtils;
import com.zennevio.shnorthvideo.R;
import com.zennevio.shnorthvideo.base.BaseActivity;
import com.zennevio.shnorthvideo.bean.AreaBean;
import com.zennevio.shnorthvideo.bean.BaseResponse;
import com.zennevio.shnorthvideo.bean.UserBean;
import com.zennevio.shnorthvideo.bean.UserDetailResponse;
import com.zennevio.shnorthvideo.common.Api;
import com.zennevio.shnorthvideo.common.Constant;
import com.zennevio.shnorthvideo.common.SPKey;
import com.zennevio.shnorthvideo.util.JsonUtils;

import java.util.HashMap;
import java.util.List;

/**
 * SMS login: the phone number gets a code, and the code logs in. A saved login (auto_login) skips
 * the form and loads the saved user instead. Either way the user fills Constant and MainActivity
 * opens.
 */
public class LoginActivity extends BaseActivity {

    private EditText etPhone;
    private EditText etCode;
    private TextView tvSendCode;
    private Button btnLogin;

    @Override
    protected int getContentView() {
        return R.layout.activity_login;
    }

    @Override
    protected boolean useToolbar() {
        return false;
    }

    @Override
    protected String titleText() {
        return null;
    }

    @Override
    protected void findViews() {
        etPhone = findViewById(R.id.etPhone);
        etCode = findViewById(R.id.etCode);
        tvSendCode = findViewById(R.id.tvSendCode);
        btnLogin = findViewById(R.id.btnLogin);
    }

    @Override
    protected void setListeners() {
        // The input is only trimmed. An empty phone or code is still sent, and the server's reply
        // decides the outcome.
        tvSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSendCode(etPhone.getText().toString().trim());
            }
        });
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLogin(etPhone.getText().toString().trim(), etCode.getText().toString().trim());
            }
        });
    }

    @Override
    protected void initData(Intent intent) {
        // With the default false, a first launch shows the form. onLoginSuccess writes the id,
        // phone and flag together, so when the flag is true the id and phone were saved in the
        // same call.
        if (SPUtils.getBoolean(this, SPKey.AUTO_LOGIN, false)) {
            requestAutoLogin(SPUtils.getInt(this, SPKey.USER_ID, 0), SPUtils.getString(this, SPKey.PHONE, ""));
        }
    }

    private void requestSendCode(String phone) {
        AtmosHttp.getInstance().post(Api.SEND_CODE + "phone=" + phone, null, BaseResponse.class, new HttpCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                // Code 0 means the code was sent. Any other code shows the server's msg.
                ToastUtils.toast(LoginActivity.this, response.getCode() == 0 ? "验证码已发送" : response.getMsg());
            }

            @Override
            public void onFailed() {
            }
        }, null);
    }

    private void requestLogin(final String phone, String code) {
        // The phone is final so the callback can pass the typed number on to onLoginSuccess, which
        // saves it for later auto-login.
        AtmosHttp.getInstance().post(Api.LOGIN + "phone=" + phone + "&code=" + code, null, UserDetailResponse.class, new HttpCallback<UserDetailResponse>() {
            @Override
            public void onSuccess(UserDetailResponse response) {
                // Both a zero code and non-null data are needed. Otherwise the server's msg is
                // shown and the form stays.
                if (response.getCode() == 0 && response.getData() != null) {
                    onLoginSuccess(response.getData(), phone);
                } else {
                    ToastUtils.toast(LoginActivity.this, response.getMsg());
                }
            }

            @Override
            public void onFailed() {
            }
        }, null);
    }

    /**
     * The saved user is loaded by id. If that fails the form stays for a normal login.
     */
    private void requestAutoLogin(int userId, final String phone) {
        AtmosHttp.getInstance().get(Api.USER_DETAIL + userId, new HashMap<String, String>(), UserDetailResponse.class, new HttpCallback<UserDetailResponse>() {
            @Override
            public void onSuccess(UserDetailResponse response) {
                // There is no else branch here, so a rejected saved login shows no toast.
                if (response.getCode() == 0 && response.getData() != null) {
                    // The phone saved by the last login is passed on, so it is written again
                    // unchanged.
                    onLoginSuccess(response.getData(), phone);
                }
            }

            @Override
            public void onFailed() {
            }
        }, null);
    }

    private void onLoginSuccess(UserBean user, String phone) {
        Constant.USER_ID = user.getId();
        Constant.USER_NAME = user.getUsername();
        Constant.AVATAR_URL = user.getAvatarUrl();
        Constant.USER_SEX = user.getGender();
        Constant.USER_AGE = user.getAge();
        Constant.USER_BIRTH = user.getBirthday();
        Constant.USER_PROFILE = user.getProfile();
        // The province code and the city label are not part of the user, so they are set below.
        Constant.CITY_CODE = user.getCityCode();
        // The user holds only the city; MineFragment finds the city label under its province.
        // The last user's province and label are cleared, so a user without a city shows none.
        Constant.PROVINCE_CODE = null;
        Constant.CITY_LABEL = null;
        // area.json is parsed again on every login. Each entry is a province whose children are
        // cities.
        List<AreaBean> areas = JsonUtils.parseJson(JsonUtils.getJson(this, "area.json"), AreaBean.class);
        for (AreaBean area : areas) {
            for (AreaBean.AreaNext city : area.getChildren()) {
                // String.valueOf turns the city code into text, so it must equal the city's value
                // string exactly. The loop does not break, so if several cities match, the last
                // province wins.
                if (String.valueOf(Constant.CITY_CODE).equals(city.getValue())) {
                    Constant.PROVINCE_CODE = area.getValue();
                }
            }
        }
        // The same counts as UserDetailActivity shows for another user.
        Constant.BELIKE_COUNT = user.getLikeCount();
        Constant.LIKE_COUNT = user.getLikeCount();
        Constant.FOCUS_COUNT = user.getFollowCount();
        Constant.FANS_COUNT = user.getBeFollowCount();
        Constant.VIDEO_COUNT = user.getVideoCount();

        // These are saved before the screen changes, so the next launch can auto-login as this
        // user.
        SPUtils.put(this, SPKey.USER_ID, user.getId());
        SPUtils.put(this, SPKey.PHONE, phone);
        SPUtils.put(this, SPKey.AUTO_LOGIN, true);
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes the login screen, so back from MainActivity does not return to it.
        finish();
    }
}
