/*
 * Edits the signed-in user's profile description. initData fills the emoji text field from the
 * "desc" extra. Save trims the text and, if it is non-empty, posts it as the "profile" query value
 * to the update endpoint for Constant.USER_ID while a wait dialog is shown. On a code-0 response
 * with data, the returned profile goes into the shared Constant.USER_PROFILE, and a UserEvent with
 * key 60002 is posted. The activity then sets RESULT_OK and closes.
 */
package com.zennevio.shnorthvideo.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.zennevio.atmos.http.AtmosHttp;
import com.zennevio.atmos_http.HttpCallback;
import com.zennevio.atmos_util.ToastUtils;
import com.zennevio.shnorthvideo.R;
import com.zennevio.shnorthvideo.base.BaseActivity;
import com.zennevio.shnorthvideo.bean.UserDetailResponse;
import com.zennevio.shnorthvideo.common.Api;
import com.zennevio.shnorthvideo.common.Constant;
import com.zennevio.shnorthvideo.event.UserEvent;

import io.github.rockerhieu.emojicon.EmojiconEditText;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.greenrobot.eventbus.EventBus;

/**
 * findViews registers this activity as the listener for both back and save, which is why
 * setListeners is empty.
 */
public class ProFileActivity extends BaseActivity implements View.OnClickListener {
    private static final String PROFILE_KEY = "profile";

    private EmojiconEditText etDesc;
    private LinearLayout llBack;
    private TextView tvSave;

    /**
     * Overwritten in initData; becomes null when the launching intent has no "desc" extra.
     */
    private String desc = "";

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        ImmersionBar.with(this).statusBarColor(R.color.theme_gray).titleBar(R.id.rlTop).statusBarDarkFont(true).init();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_remark;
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
        etDesc = findViewById(R.id.etDesc);
        llBack = findViewById(R.id.llBack);
        tvSave = findViewById(R.id.tvSave);

        llBack.setOnClickListener(this);
        tvSave.setOnClickListener(this);
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void initData(Intent intent) {
        desc = intent.getStringExtra("desc");
        etDesc.setText(desc);
    }

    /**
     * Both key and value are URL-encoded. Example: key "profile" and value "hi there" append
     * /update?profile=hi+there after the user id. The wait dialog is dismissed in both callbacks
     * before anything else runs.
     */
    private void changeUserDetail(final String key, final String value, final int eventKey) {
        showWaiting("保存中，请稍候");
        String url = Api.USER_DETAIL + Constant.USER_ID + "/update?" + encodeQueryValue(key) + "=" + encodeQueryValue(value);
        AtmosHttp.getInstance().post(url, null, UserDetailResponse.class, new HttpCallback<UserDetailResponse>() {
            @Override
            public void onSuccess(UserDetailResponse userDetailResponse) {
                dismissWaiting();
                if (userDetailResponse.getCode() == 0) {
                    // A 0 code with null data does nothing further: the dialog is already gone, no
                    // toast appears and the screen stays open.
                    if (userDetailResponse.getData() != null) {
                        // The shared profile is updated before the event is posted, so subscribers
                        // reading Constant.USER_PROFILE see the new value.
                        Constant.USER_PROFILE = userDetailResponse.getData().getProfile();
                        EventBus.getDefault().post(new UserEvent(eventKey));
                        // The result is set before finish so the caller receives RESULT_OK.
                        setResult(RESULT_OK);
                        finish();
                    }
                } else ToastUtils.toast(getActivity(), "保存失败");
            }

            @Override
            public void onFailed() {
                dismissWaiting();
                ToastUtils.toast(getActivity(), "网络连接失败");
            }
        }, null);
    }

    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llBack:
                finish();
                break;
            case R.id.tvSave:
                // Trimming makes whitespace-only input count as empty, and the trimmed text is
                // what gets saved.
                String profile = etDesc.getText().toString().trim();
                // 60002 is handed unchanged to UserEvent for subscribers to match on.
                if (!profile.equals("")) changeUserDetail(PROFILE_KEY, profile, 60002);
                else {
                    ToastUtils.toast(this, "描述不能为空");
                }
                break;
        }
    }
}
