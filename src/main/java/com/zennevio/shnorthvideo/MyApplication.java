/*
 * Sets up the app process in two steps. attachBaseContext runs first; it starts the mobile
 * security SDK in a fixed mode and records that mode in a static field. onCreate then initialises
 * app constants, the short-video SDK and the image loader, and turns on debug logging.
 * isUseVpnMode and isUseSandboxMode read the recorded mode, and setAuthTimeout passes one timeout
 * value to the security SDK as JSON.
 */
package com.zennevio.shnorthvideo;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.qiniu.pili.droid.shortvideo.PLShortVideoEnv;
import com.garsadex.sdk.SFMobileSecuritySDK;
import com.garsadex.sdk.base.SFSDKMode;
import com.garsadex.sdk.base.SFSDKOptions;
import com.garsadex.sdk.utils.SFLogN;
import com.zennevio.atmos.image.AtmosImage;
import com.zennevio.atmos_util.LogUtils;
import com.zennevio.shnorthvideo.common.Constant;

import org.json.JSONObject;

public class MyApplication extends Application {
    private static final String TAG = "MyApplication";

    /**
     * Static so that the mode queries see the value set in attachBaseContext; it stays null if the
     * default branch returns early.
     */
    private static SFSDKMode mSDKMode;

    @Override
    public void onCreate() {
        super.onCreate();

        Constant.init(this);
        // 短视频 SDK 初始化
        PLShortVideoEnv.init(getApplicationContext());

        AtmosImage.getInstance().init(this);
        LogUtils.isDebug=true;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The mode is fixed to MODE_VPN, so only the first case runs; each other branch keeps its
        // own integer argument paired with its mode.
        SFSDKMode mode = SFSDKMode.MODE_VPN;
        switch (mode) {
            case MODE_VPN:
                SFMobileSecuritySDK.getInstance().initSDK(base,
                        SFSDKMode.MODE_VPN, 10, null);
                break;
            case MODE_SANDBOX:
                SFMobileSecuritySDK.getInstance().initSDK(base,
                        SFSDKMode.MODE_SANDBOX, 40, null);
                break;
            case MODE_VPN_SANDBOX:
                SFMobileSecuritySDK.getInstance().initSDK(base,
                        SFSDKMode.MODE_VPN_SANDBOX, 42, null);
                break;
            default:
            Toast.makeText(base, "SDK模式错误", Toast.LENGTH_LONG).show();
                return;
        }

        mSDKMode = mode;
    }

    public boolean isUseVpnMode(){
        // Both checks are negations, so the combined MODE_VPN_SANDBOX counts as both VPN and
        // sandbox, and a null mode makes both methods return true.
        return mSDKMode != SFSDKMode.MODE_SANDBOX;
    }

    public boolean isUseSandboxMode(){
        return mSDKMode != SFSDKMode.MODE_VPN;
    }

    /**
     * The same value is used for "timeOut" and "readTimeOut"; if building the JSON fails, the
     * error is logged and the SDK options are left unchanged.
     */
    void setAuthTimeout(int timeout) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("timeOut", timeout);
            jsonObject.put("readTimeOut", timeout);
        } catch (Exception e) {
            e.printStackTrace();
            SFLogN.error2(TAG, "make setAuthTimeout json failed!", e.toString());
            return;
        }
        SFLogN.info(TAG, jsonObject.toString());

        SFMobileSecuritySDK.getInstance().setSDKOptions(
                SFSDKOptions.OPTIONS_KEY_AUTH_TIMEOUT, jsonObject.toString());
    }
}
