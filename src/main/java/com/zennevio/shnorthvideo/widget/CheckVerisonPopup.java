/*
 * Centered popup announcing an available app update from a version-check response. onCreate binds
 * the views and fills them from the response. Tapping the update button hands the response's
 * download URL to the supplied listener and closes the popup. Its height is capped at 70% of the
 * window.
 */
package com.zennevio.shnorthvideo.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.zennevio.shnorthvideo.R;
import com.zennevio.shnorthvideo.bean.CheckVersionResponse;
import com.zennevio.shnorthvideo.bean.VersionBean;

import java.util.ArrayList;
import java.util.List;

public class CheckVerisonPopup extends CenterPopupView implements View.OnClickListener {
    private CheckVersionResponse versionData;
    private List<VersionBean.ContentBean> contents = new ArrayList<>();
    private TextView tvContent, tvTip;
    private ImageView ivCancel;
    private Button btnUpdate;
    private OnUpdateClickListener onUpdateClickListener;

    public CheckVerisonPopup(Context context, CheckVersionResponse versionData, OnUpdateClickListener onUpdateClickListener) {
        super(context);
        this.versionData = versionData;
        this.onUpdateClickListener = onUpdateClickListener;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        btnUpdate = findViewById(R.id.btnUpdate);
        tvContent = findViewById(R.id.tvContent);
        tvTip = findViewById(R.id.tvTip);
        btnUpdate.setOnClickListener(CheckVerisonPopup.this);
        initData();
    }

    /**
     * The title is the fixed prefix plus the version name. The body is a placeholder when the log
     * list is null or empty, otherwise the log entries one per line.
     */
    private void initData() {
        //解析后台返回的版本数据内容
        tvTip.setText("发现新版本" + versionData.getData().getVersionName());
        if (versionData.getData().getVersionLogList() == null || versionData.getData().getVersionLogList().size() == 0) {
            tvContent.setText("暂无重要更新日志");
        } else {
            contents = versionData.getData().getVersionLogList();
            for (int i = 0; i < contents.size(); i++) {
                // A newline follows every entry but the last, so entries a, b, c produce "a\nb\nc"
                // with no trailing blank line; append adds to whatever text the view already
                // holds.
                tvContent.append(contents.get(i).getContent() + (i == contents.size() - 1 ? "" : "\n"));
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnUpdate) {
            // The listener is called before dismiss and is used without a null check, so one must
            // be supplied.
            onUpdateClickListener.onUpdate(versionData.getData().getDownloadUrl());
            dismiss();
        }
    }

    public interface OnUpdateClickListener {
        void onUpdate(String downloadUrl);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_check_version;
    }

    @Override
    protected void onShow() {
        super.onShow();
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
    }

    @Override
    protected int getMaxHeight() {
        // A 2000px window yields a 1400px maximum height.
        return (int) (XPopupUtils.getWindowHeight(getContext()) * 0.7f);
    }
}
