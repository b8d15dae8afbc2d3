/*
 * Shows a centered dialog for editing one text value. The caller gives a title and the current
 * value, and the input box is prefilled with that value. On confirm, the trimmed new text goes
 * back through OnConfirmClickListener. A blank entry keeps the dialog open and restores the old
 * value, and an unchanged entry closes it without calling back.
 */
package com.zennevio.shnorthvideo.widget;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.zennevio.atmos_util.StringUtils;
import com.zennevio.atmos_util.ToastUtils;
import com.zennevio.shnorthvideo.R;

public class ModifyInfoPopup extends CenterPopupView implements View.OnClickListener {

    /**
     * Called without a null check when a changed value is confirmed, so the constructor must
     * receive one.
     */
    private OnConfirmClickListener onConfirmClickListener;
    private TextView tvTitle, tvDesc, tvCancel, tvConfirm;
    private EditText etContent;
    private String title;
    private String content;
    private Context context;

    public ModifyInfoPopup(Context context, String title, String content, OnConfirmClickListener onConfirmClickListener) {
        super(context);
        this.onConfirmClickListener = onConfirmClickListener;
        this.context = context;
        this.title = title;
        this.content = content;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvDesc = (TextView) findViewById(R.id.tvDesc);
        tvCancel = (TextView) findViewById(R.id.tvCancel);
        tvConfirm = (TextView) findViewById(R.id.tvConfirm);
        etContent = (EditText) findViewById(R.id.etContent);

        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        etContent.setOnClickListener(this);

        tvTitle.setText(title);
        etContent.setText(content);
        // The title also builds the hint, a prompt to enter that field, which only shows once the
        // prefilled text is cleared.
        etContent.setHint("请输入" + title);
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
    protected int getImplLayoutId() {
        return R.layout.layout_info_modify_pop;
    }

    @Override
    protected int getMaxHeight() {
        // Caps the dialog at half the window height, e.g. 1000 px on a 2000 px window; the int
        // cast drops any fraction.
        return (int) (XPopupUtils.getWindowHeight(getContext()) * 0.5f);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCancel:
                dismiss();
                break;
            case R.id.tvConfirm:
                // Trimming first makes whitespace-only input count as blank, and surrounding
                // spaces never count as a change.
                String newValue = etContent.getText().toString().trim();
                if (StringUtils.isBlank(newValue)) {
                    ToastUtils.toast(context, title + "不能为空");
                    etContent.setText(content);
                    // Returning here skips dismiss, so the user stays in the dialog with the
                    // original value put back.
                    return;
                }
                if (newValue.equals(content)) {
                    ToastUtils.toast(context, "修改无变化");
                } else {
                    onConfirmClickListener.onConfirm(newValue);
                }
                dismiss();
                break;
        }
    }

    public interface OnConfirmClickListener {
        void onConfirm(String newValue);
    }
}
