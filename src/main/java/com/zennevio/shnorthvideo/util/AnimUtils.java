/*
 * Builds preconfigured view animations (scale, rotate, translate and fade) and returns each
 * unstarted for the caller to attach to a view. The methods are independent and share no state.
 */
package com.zennevio.shnorthvideo.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class AnimUtils {

    /**
     * 缩放动画
     * @param time
     */
    public static ScaleAnimation scaleAnim(long time,float startScale,float endScale,long offsetTime){
        // Passing the same start and end scale for both axes keeps the aspect ratio, and the 0.5
        // self-relative pivots scale about the view's centre. For example, 0 to 1 grows the view
        // outward from its middle. The offset delays the start, and the decelerate curve moves
        // fast first and then slows.
        ScaleAnimation scale = new ScaleAnimation(startScale, endScale, startScale, endScale, ScaleAnimation.RELATIVE_TO_SELF,
                0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scale.setStartOffset(offsetTime);
        scale.setInterpolator(new DecelerateInterpolator());
        scale.setDuration(time);
        return scale;
    }

    /**
     * 旋转动画
     * @param time
     * @param from
     * @param to
     */
    public static RotateAnimation rotateAnim(long time, int from, float to){
        // Pivots at the view's centre. No interpolator or start offset is set here, so the
        // rotation starts at once with the framework's default curve.
        RotateAnimation rotate = new RotateAnimation(from, to ,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(time);
        return rotate;
    }

    public static TranslateAnimation translationAnim(long time,float fromX,float toX,float fromY,float toY,long offsetTime){
        // This constructor takes absolute pixel deltas from the view's laid-out position, in the
        // order fromX, toX, fromY, toY. For example, 0, 0, 100, 0 slides up from 100 px below into
        // place.
        TranslateAnimation translateAnimation=new TranslateAnimation(fromX,toX,fromY,toY);
        translateAnimation.setDuration(time);
        translateAnimation.setInterpolator(new DecelerateInterpolator());
        translateAnimation.setStartOffset(offsetTime);
        return translateAnimation;
    }

    /**
     * 淡入淡出
     * @param from
     * @param to
     * @param duration
     */
    public static AlphaAnimation alphaAnim(float from,float to,long duration,long offsetTime){
        // Unlike the scale and translate builders, no interpolator is set, so the fade uses the
        // framework default.
        AlphaAnimation alpha = new AlphaAnimation(from, to);
        alpha.setDuration(duration);
        alpha.setStartOffset(offsetTime);
        return alpha;
    }
}
