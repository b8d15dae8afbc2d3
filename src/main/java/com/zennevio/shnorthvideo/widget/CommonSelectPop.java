/*
 * Bottom sheet offering a list of text options and a cancel row. Each option string becomes one
 * row through a SimpleAdapter. Tapping a row passes its index to the selection listener and closes
 * the sheet; tapping cancel calls the cancel listener and closes it. Height is capped at half the
 * window.
 */
package com.zennevio.shnorthvideo.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.zennevio.shnorthvideo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonSelectPop extends BottomPopupView {
    private String[] itemNames;
    private OnItemSelectedListener onItemSelectedListener;
    private RelativeLayout rlCancel;
    private ListView lvItem;
    /**
     * One map per item, each with the single key "label" that the adapter binds to tvLabel.
     */
    private List<Map<String, String>> datalist = new ArrayList<>();
    private SimpleAdapter adapter;
    private Context context;
    private OnCancelClickListener onCancelClickListener;

    public CommonSelectPop(Context context, String[] itemNames, OnItemSelectedListener onItemSelectedListener, OnCancelClickListener onCancelClickListener) {
        super(context);
        this.onCancelClickListener = onCancelClickListener;
        this.onItemSelectedListener = onItemSelectedListener;
        this.itemNames = itemNames;
        this.context = context;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        rlCancel = findViewById(R.id.rlCancel);
        lvItem = findViewById(R.id.lvItem);
        // Rows follow array order, so a row's position equals its index in itemNames; an empty
        // array gives an empty list.
        for (int i = 0; i < itemNames.length; i++) {
            Map<String, String> map = new HashMap<>();
            map.put("label", itemNames[i]);
            datalist.add(map);
        }
        adapter = new SimpleAdapter(context, datalist, R.layout.item_common_select_pop, new String[]{"label"}, new int[]{R.id.tvLabel});
        lvItem.setAdapter(adapter);
        rlCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each listener runs before dismiss and is called without a null check, so both
                // listeners must be non-null.
                onCancelClickListener.onCancel();
                dismiss();
            }
        });
        //点击回调
        lvItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the row index: tapping the second row of {"A","B"} reports 1.
                onItemSelectedListener.onItemSelect(position);
                dismiss();
            }
        });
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
        return R.layout.layout_common_select_pop;
    }

    @Override
    protected int getMaxHeight() {
        return (int) (XPopupUtils.getWindowHeight(getContext()) * 0.5f);
    }

    public interface OnItemSelectedListener {
        void onItemSelect(int position);
    }

    public interface OnCancelClickListener {
        void onCancel();
    }
}
