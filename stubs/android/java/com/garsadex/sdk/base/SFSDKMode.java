// Stand-in for the VPN / security SDK's modes (com.garsadex.sdk.base.SFSDKMode).
package com.garsadex.sdk.base;

public enum SFSDKMode {
    MODE_VPN, MODE_SANDBOX, MODE_VPN_SANDBOX
}
