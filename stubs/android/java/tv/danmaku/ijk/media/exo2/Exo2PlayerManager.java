// Stand-in for GSYVideoPlayer's ExoPlayer engine (tv.danmaku.ijk.media.exo2.Exo2PlayerManager):
// here the engine PlayerFactory hands out is the platform android.media.MediaPlayer itself.
package tv.danmaku.ijk.media.exo2;

import android.media.MediaPlayer;

public class Exo2PlayerManager extends MediaPlayer {
}
