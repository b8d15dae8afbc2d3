/*
 * Shows the bundled policy page in a WebView inside a centered dialog with agree and disagree
 * buttons. Either button reports the choice to OnPolicyClickListener and then closes the dialog.
 */
package com.zennevio.shnorthvideo.widget;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.zennevio.shnorthvideo.R;

public class PolicyPopup extends CenterPopupView implements View.OnClickListener {

    private WebView wvPolicy;
    private TextView tvAgree, tvDisagree;
    private OnPolicyClickListener onPolicyClickListener;

    public PolicyPopup(Context context, OnPolicyClickListener onPolicyClickListener) {
        super(context);
        this.onPolicyClickListener = onPolicyClickListener;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        wvPolicy = (WebView) findViewById(R.id.wvPolicy);
        tvAgree = (TextView) findViewById(R.id.tvAgree);
        tvDisagree = (TextView) findViewById(R.id.tvDisagree);

        // Loads a local HTML file from the app's assets, so the text shows without network access.
        wvPolicy.loadUrl("file:///android_asset/policy.html");
        tvAgree.setOnClickListener(this);
        tvDisagree.setOnClickListener(this);
    }

    @Override
    protected void onShow() {
        super.onShow();
    }

    @Override
    protected void onDismiss() {

    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_policy;
    }

    @Override
    protected int getMaxHeight() {
        // Allows up to 60% of the window height, e.g. 1200 px on a 2000 px window, giving the web
        // text more room.
        return (int) (XPopupUtils.getWindowHeight(getContext()) * 0.6f);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvAgree:
                // The listener is called without a null check, so the constructor must receive
                // one; it runs before dismiss.
                onPolicyClickListener.onPolicyAgree();
                dismiss();
                break;
            case R.id.tvDisagree:
                onPolicyClickListener.onPolicyDisagree();
                dismiss();
                break;
        }
    }

    public interface OnPolicyClickListener {
        void onPolicyAgree();

        void onPolicyDisagree();
    }
}
