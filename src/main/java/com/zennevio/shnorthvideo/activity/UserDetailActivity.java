/*
 * Shows another user's profile: name, id, avatar, like, follow and follower counts, a follow
 * toggle, and two tabs of that user's works and favourites. initData first fills name, id and
 * avatar from the "user" CreatorBean extra. It then starts two independent GETs, one for user
 * detail and one for follow status. The detail response sets userBean, refreshes the header and
 * builds the pager; follow and avatar taps do nothing until then. Follow state lives only in
 * tvFollow's text, which the follow POST reads to decide which label and FollowEvent come next.
 */
package com.zennevio.shnorthvideo.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zennevio.atmos.base.AtmosFragment;
import com.zennevio.atmos.base.AtmosFragmentPagerAdapter;
import com.zennevio.atmos.http.AtmosHttp;
import com.zennevio.atmos.image.AtmosImage;
import com.zennevio.atmos_http.HttpCallback;
import com.zennevio.atmos_util.StringUtils;
import com.zennevio.shnorthvideo.R;
import com.zennevio.shnorthvideo.base.BaseActivity;
import com.zennevio.shnorthvideo.bean.BaseResponse;
import com.zennevio.shnorthvideo.bean.CreatorBean;
import com.zennevio.shnorthvideo.bean.UserBean;
import com.zennevio.shnorthvideo.bean.UserDetailResponse;
import com.zennevio.shnorthvideo.bean.UserIsFollowedResponse;
import com.zennevio.shnorthvideo.common.Api;
import com.zennevio.shnorthvideo.common.Constant;
import com.zennevio.shnorthvideo.event.FollowEvent;
import com.zennevio.shnorthvideo.fragment.MineChildFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * onClick is empty, so the listeners set on the follow and follower counts in findViews have no
 * effect.
 */
public class UserDetailActivity extends BaseActivity implements View.OnClickListener {
    private TabLayout tl;
    private ViewPager vp;
    private TextView tvName;
    private ImageView ivHead;
    private TextView tvID;
    private TextView tvLikeCount;
    private TextView tvFollowCount;
    private TextView tvFriendCount;
    private TextView tvFollow;

    private CreatorBean user;
    /**
     * Null until the detail request succeeds; setupViewPager and both tap handlers depend on it.
     */
    private UserBean userBean;

    private AtmosFragmentPagerAdapter pagerAdapter;
    /**
     * A child fragment calls this when its title changes; notifyDataSetChanged lets the TabLayout
     * linked in setupWithViewPager reread the titles. The null check covers calls before
     * setupViewPager assigns the adapter.
     */
    private MineChildFragment.OnTitleChangeListener onTitleChangeListener = new MineChildFragment.OnTitleChangeListener() {
        @Override
        public void onTitleChange() {
            if (pagerAdapter != null)
                pagerAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void findViews() {
        tl = findViewById(R.id.tl);
        vp = findViewById(R.id.vp);
        tvName = findViewById(R.id.tvName);
        ivHead = findViewById(R.id.ivHead);
        tvID = findViewById(R.id.tvID);
        tvLikeCount = findViewById(R.id.tvLikeCount);
        tvFollowCount = findViewById(R.id.tvFollowCount);
        tvFriendCount = findViewById(R.id.tvFriendCount);
        tvFollow = findViewById(R.id.tvFollow);

        // Typeface.createFromAsset throws if number.ttf is not in the app's assets, so this asset
        // must ship with the app.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "number.ttf");
        tvLikeCount.setTypeface(typeface);
        tvFollowCount.setTypeface(typeface);
        tvFriendCount.setTypeface(typeface);

        tvFollowCount.setOnClickListener(this);
        tvFriendCount.setOnClickListener(this);
    }

    @Override
    protected void setListeners() {
        tvFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // user details are not loaded yet
                if (userBean == null) return;
                requestUserFollow(userBean.getId());
            }
        });
        ivHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps until the detail response has supplied the avatar URL.
                if (userBean == null) return;
                transitionAnim(ivHead, userBean.getAvatarUrl());
            }
        });
    }

    @Override
    protected void initData(Intent intent) {
        if (intent != null) {
            // The header is filled straight from the extra so something shows before either
            // request returns.
            user = (CreatorBean) intent.getSerializableExtra("user");
            tvName.setText(user.getUsername());
            tvID.setText("用户ID：" + user.getId());
            AtmosImage.getInstance().display(user.getAvatarUrl(), ivHead, R.drawable.ic_default_img, R.drawable.ic_default_img);
            // The two requests are independent and may finish in either order; each touches
            // different views.
            requestUserDetail(user.getId());
            requestUserIsFollowed(user.getId());
        }
    }

    /**
     * Requires userBean to be set and runs only from the detail success path. The works tab gets
     * videoCount, and the favourites tab gets likeCount, the same number shown in tvLikeCount.
     */
    private void setupViewPager() {
        List<AtmosFragment> fragments = new ArrayList<>();
        fragments.add(new MineChildFragment("作品", 0, onTitleChangeListener, userBean.getId(), userBean.getVideoCount()));
        fragments.add(new MineChildFragment("收藏", 1, onTitleChangeListener, userBean.getId(), userBean.getLikeCount()));

        pagerAdapter = new AtmosFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        vp.setAdapter(pagerAdapter);
        vp.setOffscreenPageLimit(2);
        tl.setupWithViewPager(vp);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * The shared element is named "trans"; the transition only links up if the target view in
     * ShowImageActivity has the same transition name.
     */
    public void transitionAnim(View view, String url) {
        ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), view, "trans");
        Intent intent = new Intent(getActivity(), ShowImageActivity.class);
        intent.putExtra("url", url);
        ActivityCompat.startActivity(getActivity(), intent, activityOptions.toBundle());
    }

    private void requestUserDetail(int userId) {
        Map<String, String> map = new HashMap<>();
        AtmosHttp.getInstance().get(Api.USER_DETAIL + userId, map, UserDetailResponse.class, new HttpCallback<UserDetailResponse>() {
            @Override
            public void onSuccess(UserDetailResponse userDetailResponse) {
                // On a non-zero code, null data or failure, the header keeps the values from the
                // intent and no tabs are built.
                if (userDetailResponse.getCode() == 0 && userDetailResponse.getData() != null) {
                    userBean = userDetailResponse.getData();
                    refreshUserDetail();
                    setupViewPager();
                }
            }

            @Override
            public void onFailed() {
            }
        }, null);
    }

    private void refreshUserDetail() {
        tvName.setText(userBean.getUsername());
        tvID.setText("用户ID：" + userBean.getId());
        AtmosImage.getInstance().display(userBean.getAvatarUrl(), ivHead, R.drawable.ic_default_img, R.drawable.ic_default_img);
        setTextValue(tvLikeCount, userBean.getLikeCount());
        setTextValue(tvFollowCount, userBean.getFollowCount());
        setTextValue(tvFriendCount, userBean.getBeFollowCount());
    }

    private void requestUserIsFollowed(int userId) {
        Map<String, String> map = new HashMap<>();
        map.put("beFollowUserId", String.valueOf(userId));
        map.put("userId", String.valueOf(Constant.USER_ID));
        AtmosHttp.getInstance().get(Api.USER_IS_FOLLOWED, map, UserIsFollowedResponse.class, new HttpCallback<UserIsFollowedResponse>() {
            @Override
            public void onSuccess(UserIsFollowedResponse userIsFollowedResponse) {
                // On a non-zero code the button keeps whatever text the layout gave it.
                if (userIsFollowedResponse.getCode() == 0) {
                    if (userIsFollowedResponse.isData()) {
                        tvFollow.setText("取消关注");
                    } else {
                        tvFollow.setText("关注");
                    }
                }
            }

            @Override
            public void onFailed() {
            }
        }, null);
    }

    private void requestUserFollow(final int userId) {
        // Both ids are ints, so no encoding is needed.
        String url = Api.USER_FOLLOW + "beFollowUserId=" + userId + "&userId=" + Constant.USER_ID;
        AtmosHttp.getInstance().post(url, null, BaseResponse.class, new HttpCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse followResponse) {
                if (followResponse.getCode() == 0) {
                    // The request carries no direction; the label alone decides the flip. Example:
                    // label "关注" plus a 0 response sets "取消关注" and posts FollowEvent(userId,
                    // true). Any other label sets "关注" and posts false.
                    if ("关注".equals(tvFollow.getText().toString().trim())) {
                        tvFollow.setText("取消关注");
                        EventBus.getDefault().post(new FollowEvent(userId, true));
                    } else {
                        tvFollow.setText("关注");
                        EventBus.getDefault().post(new FollowEvent(userId, false));
                    }
                }
            }

            @Override
            public void onFailed() {
            }
        }, null);
    }

    /**
     * An int always converts to a non-blank string such as "0" or "1234", so the number itself is
     * what is shown.
     */
    private void setTextValue(TextView textView, int value) {
        if (StringUtils.isBlank(String.valueOf(value))) {
            textView.setText("0");
        } else {
            textView.setText(String.valueOf(value));
        }
    }

    @Override
    protected String titleText() {
        return null;
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_user_detail;
    }

    @Override
    protected boolean useToolbar() {
        return false;
    }
}
