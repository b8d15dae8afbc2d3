// Stand-in for the VPN / security SDK's entry point (com.garsadex.sdk.SFMobileSecuritySDK): it sets
// up no VPN and no sandbox; it keeps the mode, flags and options it is given and logs them.
package com.garsadex.sdk;

import android.content.Context;

import com.garsadex.sdk.base.SFSDKMode;
import com.garsadex.sdk.utils.SFLogN;

import java.util.HashMap;
import java.util.Map;

public class SFMobileSecuritySDK {
    private static final String TAG = "SFMobileSecuritySDK";
    private static final SFMobileSecuritySDK INSTANCE = new SFMobileSecuritySDK();

    private SFSDKMode mode;
    private int flags;
    private final Map<String, String> options = new HashMap<>();

    public static SFMobileSecuritySDK getInstance() {
        return INSTANCE;
    }

    /** extra: further options (key to value), or null. */
    public void initSDK(Context context, SFSDKMode mode, int flags, Map<String, String> extra) {
        this.mode = mode;
        this.flags = flags;
        if (extra != null) {
            options.putAll(extra);
        }
        SFLogN.info(TAG, "initSDK mode=" + this.mode + " flags=" + this.flags + " package=" + context.getPackageName());
    }

    public void setSDKOptions(String key, String value) {
        options.put(key, value);
        SFLogN.info(TAG, "setSDKOptions " + key + "=" + value + " (" + options.size() + " options kept)");
    }
}
