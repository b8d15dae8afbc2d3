/*
 * Hosts the main screen: a four-page ViewPager driven by a bottom bar, where the home page uses a
 * dark bar style and the other pages a light one. initData sends two requests. One fetches the
 * category list, passes it to the shared ChannelFragment and caches it through DataSave. The other
 * compares the server's version code with the installed one and may chain a version popup into an
 * update popup. The add button opens a VideoSelectPopup whose three listeners launch recording,
 * album selection or the temp upload screen. The update outcome comes back through onDataResult,
 * which starts the APK install and closes this activity.
 */
package com.zennevio.shnorthvideo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lxj.xpopup.XPopup;
import com.zennevio.atmos.base.AtmosFragment;
import com.zennevio.atmos.base.AtmosFragmentPagerAdapter;
import com.zennevio.atmos.http.AtmosHttp;
import com.zennevio.atmos.image.AtmosImage;
import com.zennevio.atmos_http.HttpCallback;
import com.zennevio.atmos_util.AppUtils;
import com.zennevio.atmos_util.LogUtils;
import com.zennevio.atmos_util.ToastUtils;
import com.zennevio.shnorthvideo.R;
import com.zennevio.shnorthvideo.base.BaseActivity;
import com.zennevio.shnorthvideo.bean.CategoryBean;
import com.zennevio.shnorthvideo.bean.CategoryListResponse;
import com.zennevio.shnorthvideo.bean.CheckVersionResponse;
import com.zennevio.shnorthvideo.common.Api;
import com.zennevio.shnorthvideo.common.SPKey;
import com.zennevio.shnorthvideo.fragment.ChannelFragment;
import com.zennevio.shnorthvideo.fragment.HomeFragment;
import com.zennevio.shnorthvideo.fragment.MessageFragment;
import com.zennevio.shnorthvideo.fragment.MineFragment;
import com.zennevio.shnorthvideo.record.ConfigActivity;
import com.zennevio.shnorthvideo.record.RecordActivity;
import com.zennevio.shnorthvideo.record.util.PermissionChecker;
import com.zennevio.shnorthvideo.select.MediaSelectActivity;
import com.zennevio.shnorthvideo.util.AppUtil;
import com.zennevio.shnorthvideo.util.DataSave;
import com.zennevio.shnorthvideo.widget.CheckVerisonPopup;
import com.zennevio.shnorthvideo.widget.UpdateCallback;
import com.zennevio.shnorthvideo.widget.UpdateCallbackResult;
import com.zennevio.shnorthvideo.widget.UpdatePop;
import com.zennevio.shnorthvideo.widget.VideoSelectPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity implements UpdateCallback {

    public static final String SP_EDITOR_USER = "user_temp_data";

    /**
     * Request code handed to the library's video chooser; onActivityResult gets it back but does
     * not branch on it.
     */
    private final int CHOOSE_VIDEO_REQUEST_CODE = 6;

    private ViewPager vp;
    private LinearLayout llBottom;
    private TextView tvHome;
    private TextView tvChannel;
    private TextView tvMessage;
    private TextView tvMine;
    private ImageView ivAdd;
    /**
     * Created eagerly as a field, unlike the other pages, so the category callback updates the
     * same instance the pager displays.
     */
    private ChannelFragment channelFragment = new ChannelFragment();
    /**
     * Starts empty and is replaced as a whole, never appended to, by each successful category
     * response.
     */
    private List<CategoryBean> categoryBeans = new ArrayList<>();
    /**
     * Installed version code, read in findViews and compared against the server's value in
     * getLastVersion's success callback.
     */
    private int versionCode;
    @Override
    protected int getContentView() {
        return R.layout.activity_main;
    }

    @Override
    protected boolean useToolbar() {
        return false;
    }

    @Override
    protected String titleText() {
        return null;
    }

    @Override
    protected void findViews() {
        vp = findViewById(R.id.vp);
        llBottom = findViewById(R.id.llBottom);
        tvHome = findViewById(R.id.tvHome);
        tvChannel = findViewById(R.id.tvChannel);
        tvMessage = findViewById(R.id.tvMessage);
        tvMine = findViewById(R.id.tvMine);
        ivAdd = findViewById(R.id.ivAdd);
        versionCode= AppUtils.getVersionCode(this);
    }

    @Override
    protected void setListeners() {
        // Adapter and swipe listener are attached here, before the tab taps below can call
        // setCurrentItem.
        setupViewPager();
        // Returning true consumes the long press, so the ordinary click popup does not open as
        // well.
        ivAdd.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent(MainActivity.this, ConfigActivity.class);
                startActivity(intent);
                return true;
            }
        });
        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shifted up by the navigation bar height so the popup sits above it;
                // isDestroyOnDismiss makes each tap build a fresh popup with the three listeners.
                new XPopup.Builder(getActivity())
                        .offsetY(-AppUtil.getNavigationBarHeightIfRoom(MainActivity.this))
                        .moveUpToKeyboard(false)
                        .enableDrag(true)
                        .isDestroyOnDismiss(true)
                        .asCustom(new VideoSelectPopup(MainActivity.this,onRecordClickListener,onAlbumClickListener,onTempClickListener))
                        .show();
            }
        });
        tvHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home is the only tab using the dark style; each index here must match the page's
                // position in setupViewPager's list.
                setDarkVpSelected(0);
                vp.setCurrentItem(0);
            }
        });
        tvChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setVpSelected(1);
                vp.setCurrentItem(1);
            }
        });
        tvMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setVpSelected(2);
                vp.setCurrentItem(2);
            }
        });
        tvMine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setVpSelected(3);
                vp.setCurrentItem(3);
            }
        });
    }

    @Override
    protected void initData(Intent intent) {
        requestCategoryList();
        getLastVersion();
    }

    /**
     * Opens the library's video chooser; its result would arrive in onActivityResult under request
     * code 6.
     */
    private void choiceVideo() {
        AtmosImage.getInstance().chooseVideo(MainActivity.this, CHOOSE_VIDEO_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only non-OK results are logged; an OK result gets no further handling here.
        if (resultCode != Activity.RESULT_OK) {
            LogUtils.e("测试");
        }
    }

    /***********************************************************************************************
     * ViewPager
     */

    private void setupViewPager() {
        // Insertion order fixes the page indices 0 to 3 that the tab handlers and onPageSelected
        // rely on.
        List<AtmosFragment> list = new ArrayList<>();
        list.add(new HomeFragment());
        list.add(channelFragment);
        list.add(new MessageFragment());
        list.add(new MineFragment());

        AtmosFragmentPagerAdapter adapter = new AtmosFragmentPagerAdapter(getSupportFragmentManager(), list);
        vp.setAdapter(adapter);
        // With four pages, a limit of 3 keeps every page attached, so switching tabs does not
        // recreate channelFragment and drop its categories.
        vp.setOffscreenPageLimit(3);
        // A swipe selects the tab as a tap on it does.
        vp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Mirrors the tab taps: page 0 gets the dark bar, every other page the light one.
                if (position == 0) {
                    setDarkVpSelected(0);
                } else {
                    setVpSelected(position);
                }
            }
        });
    }

    /**
     * Light-style coloring; setDarkTabSelected below is the same with the dark color pair.
     */
    private void setTabSelected(TextView tv, boolean selected) {
        tv.setTextColor(getResources().getColor(selected ? R.color.text_tab_selected : R.color.text_tab_normal));
    }
    private void setDarkTabSelected(TextView tv,boolean selected) {
        tv.setTextColor(getResources().getColor(selected ? R.color.text_tab_selected_dark : R.color.text_tab_normal_dark));
    }

    /**
     * Matches only the light-style selected color, so a tab colored by setDarkTabSelected never
     * counts as selected here.
     */
    private boolean getTabSelected(TextView tv) {
        return tv.getCurrentTextColor() == getResources().getColor(R.color.text_tab_selected);
    }

    /**
     * All four tabs are recolored on every call; an index outside 0 to 3 leaves none selected but
     * still applies the light background and icon.
     */
    private void setVpSelected(int tabIndex) {
        llBottom.setBackgroundResource(R.color.colorWhite);
        ivAdd.setImageResource(R.drawable.ic_video_record_white);
        setTabSelected(tvHome, tabIndex == 0);
        setTabSelected(tvChannel, tabIndex == 1);
        setTabSelected(tvMessage, tabIndex == 2);
        setTabSelected(tvMine, tabIndex == 3);
    }

    private void setDarkVpSelected(int tabIndex) {
        llBottom.setBackgroundResource(R.color.colorBlack);
        ivAdd.setImageResource(R.drawable.ic_video_record_dark);
        setDarkTabSelected(tvHome, tabIndex == 0);
        setDarkTabSelected(tvChannel, tabIndex == 1);
        setDarkTabSelected(tvMessage, tabIndex == 2);
        setDarkTabSelected(tvMine, tabIndex == 3);
    }

    /**
     * Returns the first tab showing the light selected color, else 0. Example: on the home page
     * all tabs carry dark colors, so every check fails and the fallback 0 is returned.
     */
    private int getVpSelected() {
        if (getTabSelected(tvHome)) {
            return 0;
        } else if (getTabSelected(tvChannel)) {
            return 1;
        } else if (getTabSelected(tvMessage)) {
            return 2;
        } else if (getTabSelected(tvMine)) {
            return 3;
        }
        return 0;
    }

    /***********************************************************************************************
     * 网络部分
     */

    private void requestCategoryList() {
        // Only one query parameter is sent, tab set to 1.
        Map<String, String> map = new HashMap<>();
        map.put("tab", "1");
        AtmosHttp.getInstance().get(Api.QUERY_CATEGORY_LIST, map, CategoryListResponse.class, new HttpCallback<CategoryListResponse>() {
            @Override
            public void onSuccess(CategoryListResponse response) {
                // A non-zero code or null data leaves the field, the fragment and the cache
                // untouched; onFailed is empty, so failures pass silently.
                if (response.getCode() == 0 && response.getData() != null) {
                    categoryBeans = response.getData();
                    vp.post(() -> channelFragment.refreshCategoryData(categoryBeans)); // after the pager has added the fragment
                    saveCategoryData(categoryBeans);
                }
            }

            @Override
            public void onFailed() {

            }
        }, null);
    }

    public final static String SP_EDITOR_CATEGORY = "category_temp_data";

    /**
     * 将栏目缓存到本地
     */
    private void saveCategoryData(List<CategoryBean> channelBeans) {
        // Clearing first leaves the store holding only the newest list, with nothing kept from
        // earlier writes.
        DataSave dataSave = new DataSave(this, SP_EDITOR_CATEGORY);
        dataSave.clearData();
        dataSave.setDataList(SPKey.TEMP_CATEGORY, channelBeans);
    }
    private VideoSelectPopup.OnRecordClickListener onRecordClickListener =new VideoSelectPopup.OnRecordClickListener() {
        @Override
        public void onRecordVideo() {
            // Stops here if permissions are missing; isPermissionOK has already shown the toast.
            if (!isPermissionOK()) {
                return;
            }
            Intent intent = new Intent(MainActivity.this, RecordActivity.class);
            // Each extra copies one of ConfigActivity's static position fields as it stands at the
            // moment of the tap.
            intent.putExtra("PreviewSizeRatio", ConfigActivity.PREVIEW_SIZE_RATIO_POS);
            intent.putExtra("PreviewSizeLevel", ConfigActivity.PREVIEW_SIZE_LEVEL_POS);
            intent.putExtra("EncodingMode", ConfigActivity.ENCODING_MODE_LEVEL_POS);
            intent.putExtra("EncodingSizeLevel", ConfigActivity.ENCODING_SIZE_LEVEL_POS);
            intent.putExtra("EncodingBitrateLevel", ConfigActivity.ENCODING_BITRATE_LEVEL_POS);
            intent.putExtra("AudioChannelNum", ConfigActivity.AUDIO_CHANNEL_NUM_POS);
            startActivity(intent);
        }
    };
    private VideoSelectPopup.OnAlbumClickListener onAlbumClickListener=new VideoSelectPopup.OnAlbumClickListener() {
        @Override
        public void onOpenAlbum() {
            if (!isPermissionOK()) {
                return;
            }
            Intent intent = new Intent(MainActivity.this, MediaSelectActivity.class);
            intent.putExtra("operation_type", 1);
            startActivity(intent);

        }
    };
    private VideoSelectPopup.OnTempClickListener onTempClickListener=new VideoSelectPopup.OnTempClickListener() {
        @Override
        public void onOpenTemp() {
            // Unlike the record and album paths, this one runs no permission check before
            // starting.
            Intent intent = new Intent(MainActivity.this, VideoUploadActivity.class);
            intent.putExtra("fromTemp",1);
            startActivity(intent);

        }
    };
    private void getLastVersion(){

        // Sent without query parameters; the answer decides whether any update popup appears.
        AtmosHttp.getInstance().get(Api.CHECK_VERSION, null, CheckVersionResponse.class, new HttpCallback<CheckVersionResponse>() {
            @Override
            public void onSuccess(CheckVersionResponse response) {
                if (response.getCode() == 0 && response.getData() != null) {
                    LogUtils.e("当前版本号："+versionCode, "   最新版本号："+response.getData().getVersionCode());
                    // The server's version code arrives as a string and is parsed here; only a
                    // strictly larger value continues. Example: server "12" against installed 12
                    // returns, "13" shows the popup.
                    if(Integer.valueOf(response.getData().getVersionCode())<=versionCode){
                        return;
                    }
                    new XPopup.Builder(MainActivity.this)
                            .offsetY(-AppUtil.getNavigationBarHeightIfRoom(MainActivity.this))
                            .isDestroyOnDismiss(true)
                            .asCustom(new CheckVerisonPopup(MainActivity.this,response,new CheckVerisonPopup.OnUpdateClickListener(){
                                @Override
                                public void onUpdate(String downloadUrl) {
                                    // Back and outside touches are disabled, so this popup can
                                    // close only through its own handling, which reports back via
                                    // onDataResult.
                                    new XPopup.Builder(MainActivity.this)
                                            .offsetY(-AppUtil.getNavigationBarHeightIfRoom(MainActivity.this))
                                            .dismissOnBackPressed(false)
                                            .dismissOnTouchOutside(false)
                                            .isDestroyOnDismiss(true)
                                            .asCustom(new UpdatePop(MainActivity.this,downloadUrl))
                                            .show();
                                }
                            }))
                            .show();
                }
            }

            @Override
            public void onFailed() {

            }
        }, null);
    }

    @Override
    public void onDataResult(UpdateCallbackResult result, Object data) {
        switch (result){
            case SUCCESS:
                Map<String,String> updateResult=(Map<String, String>) data;
                AppUtils.installApk(MainActivity.this,updateResult.get("path"),updateResult.get("name"));
                finish();
                break;
            case FAILED:
                ToastUtils.toast(MainActivity.this,"更新失败");
                break;
        }

    }

    /**
     * Below API 23 this always returns true; from API 23 on it returns the PermissionChecker
     * result, and a false result also shows a toast.
     */
    private boolean isPermissionOK(){
        boolean judgePermissions = true;
        // Android 6.0 及以上需检查运行时权限
        PermissionChecker permissionChecker = new PermissionChecker(MainActivity.this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !permissionChecker.checkPermission()) {
            judgePermissions = false;
        } else {
            judgePermissions = true;
        }
        if(judgePermissions==false){
            ToastUtils.toast(MainActivity.this,"必要权限未开启！！！");
        }
        return judgePermissions;
    }
}
