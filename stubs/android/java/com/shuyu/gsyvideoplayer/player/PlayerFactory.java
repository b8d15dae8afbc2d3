// Stand-in for GSYVideoPlayer's PlayerFactory (com.shuyu.gsyvideoplayer.player): the process-wide
// choice of media player class that managers instantiate.
package com.shuyu.gsyvideoplayer.player;

import android.media.MediaPlayer;

public class PlayerFactory {
    private static Class<? extends MediaPlayer> playManager = MediaPlayer.class;

    public static void setPlayManager(Class<? extends MediaPlayer> playManager) {
        PlayerFactory.playManager = playManager;
    }

    public static MediaPlayer getPlayManager() {
        try {
            return playManager.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
