/*
 * Shows the current user's profile page, filling the header from the static values in Constant and
 * hosting two MineChildFragment tabs in a ViewPager. The header is filled once in findViews. Later
 * changes arrive as UserEvent posts on EventBus, which refresh single views from Constant again.
 * Registration happens in initData and is undone in onDestroy. Taps open the follow/fans list, the
 * profile editor or an avatar preview. A RESULT_OK reply from the editor closes the host activity.
 */
package com.zennevio.shnorthvideo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.zennevio.atmos.base.AtmosFragment;
import com.zennevio.atmos.base.AtmosFragmentPagerAdapter;
import com.zennevio.atmos.image.AtmosImage;
import com.zennevio.shnorthvideo.R;
import com.zennevio.shnorthvideo.activity.FocusActivity;
import com.zennevio.shnorthvideo.activity.ShowImageActivity;
import com.zennevio.shnorthvideo.activity.UserInfoActivity;
import com.zennevio.shnorthvideo.base.BaseFragment;
import com.zennevio.shnorthvideo.bean.AreaBean;
import com.zennevio.shnorthvideo.common.Constant;
import com.zennevio.shnorthvideo.event.UserEvent;
import com.zennevio.shnorthvideo.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 我的
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "MineFragment";
    //跳转请求ID
    private static final int REQUEST_CODE_EXIT = 99;
    private TabLayout tlMine;
    private ViewPager vpMine;
    private AtmosFragmentPagerAdapter pagerAdapter;
    private TextView tvName;
    private ImageView ivHead;
    private ImageView ivSex;
    private TextView tvID;
    private TextView tvAge;
    private TextView tvArea;
    private TextView tvLikeCount;
    private TextView tvFocusCount;
    private TextView tvFansCount;
    private TextView tvFocusTip;
    private TextView tvFansTip;
    private TextView tvEditInfo;
    private TextView tvAddFriend;

    /**
     * Binds every view and fills it in one pass, so the displayed values are a snapshot of
     * Constant at creation time; only onUserEvent updates them afterwards.
     */
    @Override
    protected void findViews(View view) {
        tlMine = (TabLayout) view.findViewById(R.id.tlMine);
        vpMine = (ViewPager) view.findViewById(R.id.vpMine);
        tvName = (TextView) view.findViewById(R.id.tvName);
        ivHead = (ImageView) view.findViewById(R.id.ivHead);
        ivSex = (ImageView) view.findViewById(R.id.ivSex);
        tvID = (TextView) view.findViewById(R.id.tvID);
        tvAge = (TextView) view.findViewById(R.id.tvAge);
        tvArea = (TextView) view.findViewById(R.id.tvArea);
        tvLikeCount = (TextView) view.findViewById(R.id.tvLikeCount);
        tvFocusCount = (TextView) view.findViewById(R.id.tvFocusCount);
        tvFansCount = (TextView) view.findViewById(R.id.tvFansCount);
        tvFocusTip = (TextView) view.findViewById(R.id.tvFocusTip);
        tvFansTip = (TextView) view.findViewById(R.id.tvFansTip);
        tvEditInfo = (TextView) view.findViewById(R.id.tvEditInfo);
        tvAddFriend = (TextView) view.findViewById(R.id.tvAddFriend);
        tvName.setText(Constant.USER_NAME);
        tvID.setText("用户ID：" + Constant.USER_ID + "");
        tvAge.setText(Constant.USER_AGE + "岁");
        //设置地址
        List<AreaBean> areaData = JsonUtils.parseJson(JsonUtils.getJson(getActivity(), "area.json"), AreaBean.class);
        // Finds the province whose value equals PROVINCE_CODE as text, then the child whose value
        // equals CITY_CODE, and writes its label back into Constant.CITY_LABEL so other screens
        // can read it; for example a city code of 12 is compared as "12", and with no match
        // CITY_LABEL keeps whatever it held before.
        for (int i = 0; i < areaData.size(); i++) {
            if (String.valueOf(Constant.PROVINCE_CODE).equals(areaData.get(i).getValue())) {
                for (int j = 0; j < areaData.get(i).getChildren().size(); j++) {
                    if (String.valueOf(Constant.CITY_CODE).equals(areaData.get(i).getChildren().get(j).getValue())) {
                        Constant.CITY_LABEL = areaData.get(i).getChildren().get(j).getLabel();
                    }
                }
            }
        }
        tvArea.setText(Constant.CITY_LABEL);
        // Only a USER_SEX of 1 picks the male icon; every other value, including 0, shows the
        // female icon.
        ivSex.setImageResource(Constant.USER_SEX == 1 ? R.drawable.ic_sex_man : R.drawable.ic_sex_woman);
        AtmosImage.getInstance().display(Constant.AVATAR_URL, ivHead, R.drawable.ic_default_img, R.drawable.ic_default_img);
        // The font is loaded from assets on every findViews call and shared by the three count
        // views.
        Typeface number = Typeface.createFromAsset(getActivity().getAssets(), "number.ttf");
        tvLikeCount.setTypeface(number);
        tvFocusCount.setTypeface(number);
        tvFansCount.setTypeface(number);
        // Each count and its tip label are routed to the same onClick, which maps them to the same
        // page.
        tvFocusCount.setOnClickListener(this);
        tvFansCount.setOnClickListener(this);
        tvFocusTip.setOnClickListener(this);
        tvFansTip.setOnClickListener(this);
        // The empty-string concatenation turns the int into text; passing a bare int to setText
        // would be taken as a string resource id.
        tvLikeCount.setText(Constant.BELIKE_COUNT + "");
        tvFocusCount.setText(Constant.FOCUS_COUNT + "");
        tvFansCount.setText(Constant.FANS_COUNT + "");
        setupViewPager();
    }

    @Override
    protected void setListeners() {
        // The editor is started for a result with REQUEST_CODE_EXIT, which onActivityResult uses
        // to decide whether to close the host activity.
        tvEditInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                startActivityForResult(intent, REQUEST_CODE_EXIT);
            }
        });
        ivHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the avatar full screen, animating from the head view.
                transitionAnim(ivHead, Constant.AVATAR_URL);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code together with RESULT_OK finishes the host activity; a cancelled
        // editor or any other request leaves it open.
        if (requestCode == REQUEST_CODE_EXIT && resultCode == Activity.RESULT_OK) {
            getActivity().finish();
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Without this registration onUserEvent never fires; it is balanced by the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public String getTitle() {
        return "我的";
    }

    @Subscribe
    public void onUserEvent(UserEvent userEvent) {
        // Each case reads the new value from Constant rather than from the event, so Constant must
        // already hold the change when the event is posted.
        switch (userEvent.getType()) {
            //个人资料头像
            case 60000:
                AtmosImage.getInstance()
                        .display(Constant.AVATAR_URL, ivHead, R.drawable.ic_default_img, R.drawable.ic_default_img);
                break;
            //个人资料性别
            case 60001:
                ivSex.setImageResource(Constant.USER_SEX == 1 ? R.drawable.ic_sex_man : R.drawable.ic_sex_woman);

                break;
            //个人资料地区
            case 60004:
                tvArea.setText(Constant.CITY_LABEL);

                break;
            //个人资料昵称
            case 60005:
                tvName.setText(Constant.USER_NAME);

                break;
            //个人资料年龄
            case 60016:
                tvAge.setText(Constant.USER_AGE + "岁");
                break;
            // Any other event type is ignored.
            default:
        }
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Applied on each visibility change so the status bar uses light text whenever this page
        // is shown.
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
    }

    /**
     * Shared by both child tabs; a title change makes the adapter re-read its titles, and the null
     * check covers a call that arrives before setupViewPager has assigned the adapter.
     */
    private MineChildFragment.OnTitleChangeListener onTitleChangeListener = new MineChildFragment.OnTitleChangeListener() {
        @Override
        public void onTitleChange() {
            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
            }
        }
    };

    private void setupViewPager() {
        List<AtmosFragment> fragmentLists = new ArrayList<>();
        // Page 0 lists the user's own works with VIDEO_COUNT and page 1 the favorites with
        // LIKE_COUNT, both for the current USER_ID.
        fragmentLists.add(new MineChildFragment("作品", 0, onTitleChangeListener, Constant.USER_ID, Constant.VIDEO_COUNT));
        fragmentLists.add(new MineChildFragment("收藏", 1, onTitleChangeListener, Constant.USER_ID, Constant.LIKE_COUNT));
        pagerAdapter = new AtmosFragmentPagerAdapter(getChildFragmentManager(), fragmentLists);
        vpMine.setAdapter(pagerAdapter);
        // With the limit equal to the page count (2), neither tab is destroyed when the other is
        // shown.
        vpMine.setOffscreenPageLimit(fragmentLists.size());
        // The TabLayout builds its tabs from the adapter's titles and follows page swipes.
        tlMine.setupWithViewPager(vpMine);
    }

    /**
     * The view is paired with the name "trans", which the preview screen must use for the
     * shared-element animation to connect.
     */
    public void transitionAnim(View v, String url) {
        ActivityOptionsCompat activityOptionsCompat =
                ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), v, "trans");
        Intent intent = new Intent(getActivity(), ShowImageActivity.class);
        intent.putExtra("url", url);
        ActivityCompat.startActivity(getActivity(), intent, activityOptionsCompat.toBundle());
    }

    @Override
    public void onClick(View v) {
        // Follow count and label open FocusActivity at pageIndex 0; fans count and label open it
        // at pageIndex 1.
        switch (v.getId()) {
            case R.id.tvFocusCount:
                Intent intent1 = new Intent(getActivity(), FocusActivity.class);
                intent1.putExtra("pageIndex", 0);
                startActivity(intent1);
                break;
            case R.id.tvFocusTip:
                Intent intent2 = new Intent(getActivity(), FocusActivity.class);
                intent2.putExtra("pageIndex", 0);
                startActivity(intent2);
                break;
            case R.id.tvFansCount:
                Intent intent3 = new Intent(getActivity(), FocusActivity.class);
                intent3.putExtra("pageIndex", 1);
                startActivity(intent3);
                break;
            case R.id.tvFansTip:
                Intent intent4 = new Intent(getActivity(), FocusActivity.class);
                intent4.putExtra("pageIndex", 1);
                startActivity(intent4);
                break;
            default:
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here stops EventBus from delivering events to this fragment after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }
}
