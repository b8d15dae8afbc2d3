/*
 * Binds full-screen video rows: cover, creator avatar and name, date, caption, like and comment
 * counts, like icon and follow button. A bind with no payloads fills the whole row and attaches
 * eight click callbacks. Each callback receives only the row position and looks up nothing else. A
 * bind with a payload only refreshes the like and follow state and the counts, and plays the like
 * animation when the video is liked. setRatioContainer must run before binding for the cover scale
 * rule to use the container's value. removeData and addList change the shared list and notify
 * RecyclerView.
 */
package com.zennevio.shnorthvideo.adapter;

import android.animation.Animator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.Gson;
import com.zennevio.atmos.image.AtmosImage;
import com.zennevio.atmos_util.LogUtils;
import com.zennevio.shnorthvideo.R;
import com.zennevio.shnorthvideo.bean.VideoBean;
import com.zennevio.shnorthvideo.common.Constant;
import com.zennevio.shnorthvideo.util.DateUtils;
import com.zennevio.shnorthvideo.view.AutoLinkHerfManager;
import com.zennevio.shnorthvideo.view.LikeView;
import com.zennevio.shnorthvideo.view.MarqueeTextView;
import com.zennevio.shnorthvideo.view.autolinktextview.AutoLinkTextView;

import java.util.Calendar;
import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.MyHolder> {
    private Context context;
    /**
     * Held by reference. addList and removeData change this same list, and positions index it
     * directly.
     */
    private List<VideoBean> videoBeans;
    private OnNameClickListener onNameClickListener;
    private OnHeadClickListener onHeadClickListener;
    private OnFollowClickListener onFollowClickListener;
    private OnLikeClickListener onLikeClickListener;
    private OnCommentClickListener onCommentClickListener;
    private OnShareClickListener onShareClickListener;
    private OnCrazyLikeClickListener onCrazyLikeClickListener;
    private OnLikeViewPlayPauseListener onLikeViewPlayPauseListener;
    /**
     * This stays 0 until setRatioContainer is called. While it is 0, any video ratio that is not
     * negative falls to CENTER_CROP.
     */
    private float ratioContainer;

    public VideoAdapter(Context context, List<VideoBean> videoBeans,
                        OnNameClickListener onNameClickListener, OnHeadClickListener onHeadClickListener,
                        OnFollowClickListener onFollowClickListener, OnLikeClickListener onLikeClickListener,
                        OnCommentClickListener onCommentClickListener, OnShareClickListener onShareClickListener,
                        OnCrazyLikeClickListener onCrazyLikeClickListener, OnLikeViewPlayPauseListener onLikeViewPlayPauseListener
    ) {
        this.context = context;
        this.videoBeans = videoBeans;
        this.onNameClickListener = onNameClickListener;
        this.onHeadClickListener = onHeadClickListener;
        this.onFollowClickListener = onFollowClickListener;
        this.onLikeClickListener = onLikeClickListener;
        this.onCommentClickListener = onCommentClickListener;
        this.onShareClickListener = onShareClickListener;
        this.onCrazyLikeClickListener = onCrazyLikeClickListener;
        this.onLikeViewPlayPauseListener = onLikeViewPlayPauseListener;
    }

    @Override
    public int getItemCount() {
        return videoBeans.size();
    }

    /**
     * RecyclerView calls the payload overload below, which does all the binding here, so this body
     * stays empty.
     */
    @Override
    public void onBindViewHolder(@NonNull VideoAdapter.MyHolder holder, int position) {
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder myHolder, int position, @NonNull List<Object> payloads) {
        VideoBean videoBean = videoBeans.get(position);
        // A null entry leaves the holder as it was, including views and listeners from the last
        // video bound to it.
        if (videoBean == null) {
            return;
        }
        // A payload, as from notifyItemChanged(position, payload), takes the light path. The
        // cover, texts and listeners from the last full bind are left alone.
        if (payloads.isEmpty()) {
            //没有payloads 首次创建 绑定
            bindViewData(position, myHolder, videoBean);
        } else {
            //给局部控件赋值
            setPraiseState(position, myHolder, videoBean);
        }

    }

    @NonNull
    @Override
    public VideoAdapter.MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_video, parent, false);
        return new MyHolder(view);
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        AutoLinkTextView tvExplain;
        LikeView likeView;
        TextView tvName, tvDate, tvCommentNum, tvLoveNum;
        ImageView ivHead, ivCover, ivFollow, ivLove, ivComment, ivShare;
        LottieAnimationView lottieAnimationView;
        MarqueeTextView tvMusicDesc; //描述文字


        public MyHolder(View itemView) {
            super(itemView);
            ivCover = itemView.findViewById(R.id.ivCover);
            ivFollow = itemView.findViewById(R.id.ivFollow);
            ivHead = itemView.findViewById(R.id.ivHead);
            ivLove = itemView.findViewById(R.id.ivLove);
            ivComment = itemView.findViewById(R.id.ivComment);
            ivShare = itemView.findViewById(R.id.ivShare);
            tvLoveNum = itemView.findViewById(R.id.tvLoveNum);
            tvCommentNum = itemView.findViewById(R.id.tvCommentNum);
            tvName = itemView.findViewById(R.id.tvName);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvExplain = itemView.findViewById(R.id.tvExplain);
            likeView = itemView.findViewById(R.id.likeView);
            tvMusicDesc=itemView.findViewById(R.id.tvMusicDesc);

            // The like animation is loaded once per holder, not on each bind. The listener hides
            // the view when the animation ends or is cancelled, so it is only visible while
            // playing.
            lottieAnimationView = itemView.findViewById(R.id.lottieAnimationView);
            lottieAnimationView.setAnimation("like.json");
            lottieAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    lottieAnimationView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    lottieAnimationView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

        }
    }

    /**
     * A null argument returns null with no notify. Otherwise the videos are appended, all rows are
     * redrawn, and the adapter's own list is returned.
     */
    public List<VideoBean> addList(List<VideoBean> videoBeans) {
        if (videoBeans == null) {
            return null;
        }
        this.videoBeans.addAll(videoBeans);
        notifyDataSetChanged();
        return this.videoBeans;
    }

    public interface OnNameClickListener {
        void onNameClick(int position);
    }

    public interface OnHeadClickListener {
        void onHeadClick(int position);
    }

    public interface OnFollowClickListener {
        void onFollowClick(int position);
    }

    public interface OnLikeClickListener {
        void onLikeClick(int position);
    }

    public interface OnCommentClickListener {
        void onCommentClick(int position);
    }

    public interface OnShareClickListener {
        void onShareClick(int position);
    }

    public interface OnCrazyLikeClickListener {
        void onCrazyLikeClick(int position);
    }

    public interface OnLikeViewPlayPauseListener {
        void onLikeViewPlayPause(int position);
    }

    /**
     * Full bind. It sets the cover scale, loads the images, then writes the like, follow and text
     * state. The click callbacks are attached last.
     */
    private void bindViewData(int position, MyHolder myHolder, VideoBean videoBean) {
        // Example: if the container value is 0.6 and the video ratio is 0.5, the cover uses
        // FIT_CENTER. A ratio of 0.6 or more uses CENTER_CROP.
        if (videoBean.getRatio() < ratioContainer) {
            myHolder.ivCover.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            myHolder.ivCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        AtmosImage.getInstance().display(videoBean.getCoverImageUrl(), myHolder.ivCover,
                R.drawable.default_home_video, R.drawable.default_home_video);
        AtmosImage.getInstance().display(videoBean.getCreator().getAvatarUrl(), myHolder.ivHead,
                R.drawable.ic_default_img, R.drawable.ic_default_img);
        if (videoBean.isLiked()) {
            myHolder.ivLove.setImageResource(R.drawable.ic_love_red);
        } else {
            myHolder.ivLove.setImageResource(R.drawable.ic_love_white);
        }

        // The follow button shows only when the creator is not followed and is not the user in
        // Constant.USER_ID. Otherwise it is GONE and takes up no space.
        if (!videoBean.getCreator().isFollowed() && videoBean.getCreator().getId() != Constant.USER_ID) { //作者没有被关注&&作者不是自己
            myHolder.ivFollow.setVisibility(View.VISIBLE);
        } else {
            myHolder.ivFollow.setVisibility(View.GONE);
        }

        myHolder.tvName.setText("@" + videoBean.getCreator().getUsername());
        myHolder.tvDate.setText(setDateStr(videoBean.getCreateTime()));

        // The same creator credit is written twice with a run of spaces between the copies.
        myHolder.tvMusicDesc.setText("@" + videoBean.getCreator().getUsername()+" - 翼秀原声合成       "
                +"@" + videoBean.getCreator().getUsername()+" - 翼秀原声合成");
        // A null title becomes the word for untitled, a null category becomes the tag for
        // uncategorized, and a null source adds nothing.
        String realTitle = videoBean.getTitle() == null ? "无标题" : (videoBean.getTitle());
        String realCategory = videoBean.getCategory() == null ? " #未分类" : (" #" + videoBean.getCategory().getName());
        String realSource = videoBean.getSourceName() == null ? "" : ("\n来自：" + (videoBean.getSourceName()));
        LogUtils.e("视频分类："+new Gson().toJson(videoBean.getCategory()));
        LogUtils.e("视频来源："+new Gson().toJson(videoBean.getSourceName()));
        // Example: title "abc", category name "dance" and no source give "abc #dance". A source
        // "x" appends a new line starting with "from:" followed by x.
        AutoLinkHerfManager.setContent(realTitle + realCategory + realSource, myHolder.tvExplain);
        myHolder.tvLoveNum.setText(String.valueOf(videoBean.getCollectionCount()));
        myHolder.tvCommentNum.setText(String.valueOf(videoBean.getReplyCount()));

        // Each callback keeps the position from this bind. removeData rebinds the rows below the
        // removed one so these indexes are renewed.
        myHolder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onNameClickListener.onNameClick(position);
            }
        });
        myHolder.ivHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHeadClickListener.onHeadClick(position);
            }
        });
        myHolder.ivFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFollowClickListener.onFollowClick(position);
            }
        });
        myHolder.ivLove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLikeClickListener.onLikeClick(position);
            }
        });
        myHolder.ivComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCommentClickListener.onCommentClick(position);
            }
        });
        myHolder.ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareClickListener.onShareClick(position);
            }
        });
        myHolder.likeView.setOnLikeListener(new LikeView.OnLikeListener() {
            @Override
            public void onLikeListener() {
                onCrazyLikeClickListener.onCrazyLikeClick(position);
            }
        });
        myHolder.likeView.setOnPlayPauseListener(new LikeView.OnPlayPauseListener() {
            @Override
            public void onPlayOrPause() {
                onLikeViewPlayPauseListener.onLikeViewPlayPause(position);
            }
        });
    }

    /**
     * Partial bind. It repeats the like icon and follow button rules from bindViewData and
     * rewrites both counts. It does not touch the cover, the texts or the listeners.
     */
    private void setPraiseState(int position, MyHolder myHolder, VideoBean videoBean) {
        if (videoBean.isLiked()) {
            myHolder.ivLove.setImageResource(R.drawable.ic_love_red);
        } else {
            myHolder.ivLove.setImageResource(R.drawable.ic_love_white);
        }
        if (!videoBean.getCreator().isFollowed() && videoBean.getCreator().getId() != Constant.USER_ID) {
            myHolder.ivFollow.setVisibility(View.VISIBLE);
        } else {
            myHolder.ivFollow.setVisibility(View.GONE);
        }
        myHolder.tvLoveNum.setText(String.valueOf(videoBean.getCollectionCount()));
        myHolder.tvCommentNum.setText(String.valueOf(videoBean.getReplyCount()));

        // This runs on every partial bind of a liked video, so the animation replays even when the
        // payload was sent for a follow or count change.
        likeAnimate(myHolder, videoBean.isLiked());
    }

    /**
     * Hiding the view when the video is not liked covers a holder that was left visible from an
     * earlier play on this row.
     */
    private void likeAnimate(MyHolder myHolder, boolean isLiked) {
        if (isLiked) {
            myHolder.lottieAnimationView.setVisibility(View.VISIBLE);
            myHolder.lottieAnimationView.playAnimation();
        } else {
            myHolder.lottieAnimationView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * An out-of-range position throws from List.remove before any notify. Every row from the slot
     * to the end moves up one and is rebound. It gets a full bind with empty payloads, so its
     * listeners pick up the new position.
     */
    public void removeData(int position) {
        videoBeans.remove(position);
        //删除动画
        notifyItemRemoved(position);
        // Example: with five videos, removing index 1 leaves four, so the range is 1 to 3 and each
        // of those rows gets a full bind.
        notifyItemRangeChanged(position, videoBeans.size() - position);
    }

    /**
     * Rows already bound keep their scale type until their next full bind.
     */
    public void setRatioContainer(float ratioContainer) {
        this.ratioContainer=ratioContainer;
    }

    /**
     * The date pattern gives eleven characters: four year digits, the year sign, month, month
     * sign, day and day sign. Characters 5 to 10 are the month-and-day part.
     */
    private String setDateStr(String createTime) {
        String dateStr = "";
        dateStr = DateUtils.dealDateFormat(createTime, "yyyy年MM月dd日");
        int theYear = Calendar.getInstance().get(Calendar.YEAR);
        // Example: for a date in the current year, substring(5, 11) drops the year and keeps
        // "MM月dd日". Dates from other years stay in full.
        if (dateStr.substring(0, 4).equals(String.valueOf(theYear))) {
            dateStr = dateStr.substring(5, 11);
        }
        return dateStr;
    }
}
