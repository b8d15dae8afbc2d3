/*
 * Shows a centered dialog that lists the given categories in a vertical RecyclerView. Tapping a
 * row passes its position to OnLabelItemClickListener and closes the dialog.
 */
package com.zennevio.shnorthvideo.widget;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.zennevio.shnorthvideo.R;
import com.zennevio.shnorthvideo.adapter.LabelAdapter;
import com.zennevio.shnorthvideo.bean.CategoryBean;

import java.util.ArrayList;
import java.util.List;

public class SelectLabelPop extends CenterPopupView {

    private RecyclerView rvLabel;
    private LabelAdapter adapter;
    private OnLabelItemClickListener onLabelItemClickListener;
    /**
     * The empty default list is replaced by the constructor's argument, which onCreate hands to
     * the adapter.
     */
    private List<CategoryBean> categoryBeans = new ArrayList<>();
    private Activity activity;

    public SelectLabelPop(Activity activity, List<CategoryBean> categoryBeans, OnLabelItemClickListener onLabelItemClickListener) {
        super(activity);
        this.activity = activity;
        this.categoryBeans = categoryBeans;
        this.onLabelItemClickListener = onLabelItemClickListener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_label;
    }

    @Override
    protected int getMaxHeight() {
        // Allows up to 60% of the window height, e.g. 1200 px on a 2000 px window, before the list
        // scrolls.
        return (int) (XPopupUtils.getWindowHeight(getContext()) * 0.6f);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        rvLabel = (RecyclerView) findViewById(R.id.rvLabel);
        // onItemClickLitener is a field initializer, so it is already set by the time onCreate
        // builds the adapter.
        adapter = new LabelAdapter(activity, categoryBeans, onItemClickLitener);
        rvLabel.setHasFixedSize(true);
        rvLabel.setLayoutManager(new LinearLayoutManager(activity));
        rvLabel.setAdapter(adapter);
    }

    @Override
    protected void onShow() {
        super.onShow();
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
    }

    /**
     * The position is the row index in categoryBeans as the adapter reports it; the callback runs
     * before dismiss and needs a non-null listener.
     */
    private LabelAdapter.OnItemClickLitener onItemClickLitener = new LabelAdapter.OnItemClickLitener() {
        @Override
        public void onItemClick(View view, int position) {
            onLabelItemClickListener.onLabelItemClick(position);
            dismiss();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public interface OnLabelItemClickListener {
        void onLabelItemClick(int position);
    }
}
