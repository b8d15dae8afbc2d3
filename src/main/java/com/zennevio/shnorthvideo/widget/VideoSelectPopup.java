/*
 * A bottom sheet for choosing how to start a video: record, pick from the album, reopen a saved
 * draft, or cancel. The three choice listeners come in through the constructor, and onClick calls
 * the matching one before the sheet dismisses itself. The draft row is shown or hidden in
 * onCreate, depending on whether a non-blank value is stored under SPKey.TEMP_VIDEO_UPLOAD in the
 * video_temp_data store, so it reflects the stored state when the view is created.
 */
package com.zennevio.shnorthvideo.widget;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.zennevio.atmos_util.StringUtils;
import com.zennevio.shnorthvideo.R;
import com.zennevio.shnorthvideo.common.SPKey;
import com.zennevio.shnorthvideo.util.DataSave;

public class VideoSelectPopup extends BottomPopupView implements View.OnClickListener {

    private RelativeLayout rlRecord;
    private RelativeLayout rlAlbum;
    private RelativeLayout rlTemp;
    private RelativeLayout rlCancel;
    private Context context;

    public interface OnRecordClickListener {
        void onRecordVideo();
    }

    public interface OnAlbumClickListener {
        void onOpenAlbum();
    }

    public interface OnTempClickListener {
        void onOpenTemp();
    }

    private OnRecordClickListener onRecordClickListener;
    private OnAlbumClickListener onAlbumClickListener;
    private OnTempClickListener onTempClickListener;

    /**
     * All three listeners are called without null checks, so a null one throws when its row is
     * tapped.
     */
    public VideoSelectPopup(Context context, OnRecordClickListener onRecordClickListener, OnAlbumClickListener onAlbumClickListener, OnTempClickListener onTempClickListener) {
        super(context);
        this.onRecordClickListener = onRecordClickListener;
        this.onAlbumClickListener = onAlbumClickListener;
        this.onTempClickListener = onTempClickListener;
        this.context = context;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        rlRecord = findViewById(R.id.rlRecord);
        rlAlbum = findViewById(R.id.rlAlbum);
        rlCancel = findViewById(R.id.rlCancel);
        rlTemp = findViewById(R.id.rlTemp);

        rlRecord.setOnClickListener(this);
        rlAlbum.setOnClickListener(this);
        rlTemp.setOnClickListener(this);
        rlCancel.setOnClickListener(this);

        // Show the draft entry only when a saved upload draft exists
        if (!StringUtils.isBlank(new DataSave(context, "video_temp_data").getStrData(SPKey.TEMP_VIDEO_UPLOAD))){
            rlTemp.setVisibility(View.VISIBLE);
        }else {
            // GONE rather than INVISIBLE, so the row takes no space when there is no draft.
            rlTemp.setVisibility(View.GONE);
        }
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
        return R.layout.layout_video_select_pop;
    }
    @Override
    protected int getMaxHeight() {
        // Caps height at half the window, e.g. 960 px on a 1,920 px window.
        return (int) (XPopupUtils.getWindowHeight(getContext()) * .5f);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rlRecord:
                // The listener runs before dismiss, so the caller acts while the sheet is still
                // attached.
                onRecordClickListener.onRecordVideo();
                dismiss();
                break;
            case R.id.rlAlbum:
                onAlbumClickListener.onOpenAlbum();
                dismiss();
                break;
            case R.id.rlTemp:
                onTempClickListener.onOpenTemp();
                dismiss();
                break;
            // Cancel only closes the sheet; no listener is told.
            case R.id.rlCancel:
                dismiss();

                break;
            default:
                break;
        }
    }
}
