// Stand-in for the VPN / security SDK's option keys (com.garsadex.sdk.base.SFSDKOptions).
package com.garsadex.sdk.base;

public class SFSDKOptions {
    /** JSON value, e.g. {"timeOut":10,"readTimeOut":10}. */
    public static final String OPTIONS_KEY_AUTH_TIMEOUT = "auth_timeout";
}
